package org.minovel.jmeds.explorer3;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads the program's resources (icons, images, html pages) from the class path. Paths are
 * relative to the class path root, e.g. "icons/program/program16.png". A missing resource gives
 * null; nothing here throws.
 */
public class ResourceLoader {

	/**
	 * @param path root-relative resource path
	 * @return the resource's stream, or null if there is none
	 */
	public static InputStream getStream(String path) {
		// Class loader paths take no leading slash. "/icons/..." would not be found and gives
		// null.
		return ResourceLoader.class.getClassLoader().getResourceAsStream(path);
	}

	/**
	 * @param path root-relative resource path
	 * @return the resource's stream, or null if there is none
	 */
	public static InputStream load(String path) {
		// This behaves the same as getStream.
		return getStream(path);
	}

	/**
	 * @param path root-relative resource path
	 * @return the resource's URL (file: or jar:), or null if there is none
	 */
	public static URL loadResource(String path) {
		// The result is null when the resource is missing, like the stream loaders.
		return ResourceLoader.class.getClassLoader().getResource(path);
	}
}
