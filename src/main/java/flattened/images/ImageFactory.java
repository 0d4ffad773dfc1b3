package flattened.images;

import java.util.BitSet;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

import flattened.icons.IconResources;

/**
 * Creates and caches the program's images. Images are made once per key and kept for the whole
 * run. The small state images are plain placeholder art: a square in the colour of the key.
 */
public class ImageFactory {

	private static Image background;
	private static final Map<String, Image> cache = new HashMap<String, Image>();

	/**
	 * @return the splash and about background image
	 */
	public static synchronized Image backgroundImage() {
		if (background == null) {
			background = new Image(DPWSExplorer3.display, IconResources.splashStream);
		}
		return background;
	}

	/**
	 * Images keyed by one bit: message validity (bit 0 unknown, 1 valid, 2 warning, 3 error), device
	 * files (bit 0 .jar, bit 1 other) and device instances (bit 3 running, bit 4 stopped).
	 */
	public static Image getImage(BitSet key) {
		// The key's string form, e.g. {3}, is part of the cache name, so equal BitSets share one
		// image.
		return image("state" + key, 16, key);
	}

	/**
	 * Images of schema rows: bit 3 element, bit 5 type, bit 6 attribute.
	 */
	public static Image getImage(boolean large, BitSet key) {
		// large is part of the name, so the 16 and 24 pixel images of one key are kept apart.
		return image("schema" + large + key, large ? 24 : 16, key);
	}

	/**
	 * Device images: bit 2 loaded or started, bit 3 not loaded.
	 */
	public static Image getDeviceImage(BitSet key) {
		return getDeviceImage(key, 16);
	}

	/**
	 * Device tree images of the given size: the key's bit selects the colour.
	 */
	public static Image getDeviceImage(BitSet key, int size) {
		return image("device" + size + key, size, key);
	}

	private static final int[][] palette = { { 160, 160, 160 }, { 0, 170, 0 }, { 230, 160, 0 }, { 210, 0, 0 },
			{ 0, 90, 200 }, { 120, 0, 160 }, { 0, 150, 150 }, { 90, 90, 90 } };

	private static synchronized Image image(String name, int size, BitSet key) {
		Image image = cache.get(name);
		if (image == null) {
			// The lowest set bit picks the colour; an empty key (nextSetBit gives -1) gets the
			// first one, and bit 8 wraps round to colour 0. Example: bit 3 gives palette[3].
			int[] rgb = palette[Math.max(0, key.nextSetBit(0)) % palette.length];
			image = new Image(DPWSExplorer3.display, size, size);
			GC gc = new GC(image);
			Color color = new Color(DPWSExplorer3.display, rgb[0], rgb[1], rgb[2]);
			gc.setBackground(color);
			// A two-pixel margin: at size 16 the square is 12 by 12, starting at (2,2).
			gc.fillRectangle(2, 2, size - 4, size - 4);
			gc.dispose();
			cache.put(name, image);
		}
		return image;
	}
}
