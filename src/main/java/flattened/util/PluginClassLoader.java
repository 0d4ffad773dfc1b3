package flattened.util;

import java.net.URL;
import java.net.URLClassLoader;

public class PluginClassLoader extends URLClassLoader {

	/**
	 * PluginClassLoader has to be extended to make the method findClass visible.
	 * 
	 * @param urls The URLs which includes the path to the classes, jars and so on.
	 */
	public PluginClassLoader(URL[] urls) {
		super(urls);
	}

	/**
	 * Exposes the protected findClass method.
	 * 
	 * @param searchFor the plugin search name.
	 * @return the plugin class.
	 * @throws ClassNotFoundException if the class was not found in the file path of the url
	 */
	public Class<?> findPluginClass(String searchFor) throws ClassNotFoundException {
		// findClass searches only this loader's URLs, without first asking the parent loader as
		// loadClass would.
		return findClass(searchFor);
	}
}
