/*
 * Central store of resource locations and loaded icon data. Path constants are built by joining
 * directory strings, so each subfolder constant relies on its parent being declared above it,
 * because static fields initialise in textual order. Streams for the splash and transparent images
 * open when the class initialises, while the toolbar streams stay null until loadToolbarIcons
 * picks a size. loadProgramImages and overlayImage create SWT images on DPWSExplorer3.display, so
 * that display should be set up before either is called. The images created here hold native
 * resources that SWT requires to be disposed.
 */
package flattened.icons;

import java.io.File;
import java.io.InputStream;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.ResourceLoader;
import org.minovel.jmeds.types.URI;

public class IconResources {

	private static final String emptyPrefix = "";

	/**
	 * Every other icon directory below is derived from this root, so changing it moves all of
	 * them.
	 */
	public static final String iconsRoot = emptyPrefix + "icons/";
	private static final String toolbarIconsRoot = iconsRoot + "toolbar/";
	public static final String toolbarIcons16Dir = toolbarIconsRoot + "16x16/";
	private static final String toolbarIcons24Dir = toolbarIconsRoot + "24x24/";
	public static final String toolbarIcons32Dir = toolbarIconsRoot + "32x32/";
	public static final String parameterViewerIconsDir = iconsRoot + "parameterviewer/";
	private static final String programIconsDir = iconsRoot + "program/";
	public static final String schemaIconsDir = iconsRoot + "schema/";
	private static final String serviceViewerIconsRoot = iconsRoot + "serviceviewer/";
	public static final String serviceViewerIcons16Dir = serviceViewerIconsRoot + "16x16/";
	public static final String serviceViewerIcons24Dir = serviceViewerIconsRoot + "24x24/";
	public static final String serviceViewerIcons32Dir = serviceViewerIconsRoot + "32x32/";

	public static final String programIcon16Path = programIconsDir + "program16.png";
	public static final String programIcon32Path = programIconsDir + "program32.png";

	public static final String htmlDir = emptyPrefix + "html/";
	public static final String welcomeInfoPath = htmlDir + "welcome_info.htm";
	public static final String introductionHelpPath = htmlDir + "help/introduction.htm";

	/**
	 * Slash-separated form of the same package named in dotted form on the next line; the dotted
	 * form ends in a dot, so appending a simple class name gives a fully qualified name.
	 */
	public static final String filterItemsPackagePath = "org/minovel/jmeds/explorer3/view/main/filter/items/";
	public static final String filterItemsPackageName = "org.minovel.jmeds.explorer3.view.main.filter.items.";

	public static final String messageFilterItemsPackagePath = "org/minovel/jmeds/explorer3/view/main/filter/messagefilteritems";
	public static final String messageFilterItemsPackageName = "org.minovel.jmeds.explorer3.view.main.filter.messagefilteritems.";

	/**
	 * Unlike every other path string here, this one is not final and can be reassigned at run
	 * time.
	 */
	public static String licensePath = htmlDir + "license.htm";

	/**
	 * These are relative paths, so they resolve against the process working directory, the same
	 * directory recorded in workingDirectory.
	 */
	public static final String explorerSettingsPath = "./persistence/ExplorerSettings.dat";
	public static final String explorerPropertiesPath = "./persistence/ExplorerProperties.xml";
	public static final String frameworkPropertiesPath = "./persistence/framework.properites";

	public static final String passwordCachePath = "./persistence/PasswordCache.xml";
	
	public static final String pluginsDir = "./plugins/";
	public static final String pluginPropertiesFile = "explorerPlugin.properties";

	public static final URI releaseInfoUri = new URI("local:/release_infos.log");

	private static final String splashImagePath = "images/splash.png";

	public static final String logDir = "/log/";

	/**
	 * An empty relative File resolves to the JVM's current directory, and this captures it once,
	 * when the class initialises.
	 */
	public static final String workingDirectory = new File("").getAbsolutePath();
	
	/**
	 * Opened during class initialisation rather than on demand, and held as a single stream shared
	 * by everything that reads this field.
	 */
	public static final InputStream splashStream = ResourceLoader.getStream(splashImagePath);

	/**
	 * Toolbar icon streams. Each stays null until loadToolbarIcons is called with 16, 24 or 32,
	 * and each such call replaces all thirteen with new streams of that size.
	 */
	public static InputStream searchIconStream;
	public static InputStream filterIconStream;
	public static InputStream helloIconStream;
	public static InputStream helloDisabledIconStream;
	public static InputStream proxyIconStream;
	public static InputStream wsdlFileIconStream;
	public static InputStream wsdlUrlIconStream;
	public static InputStream filterManIconStream;
	public static InputStream searchManIconStream;
	public static InputStream certIconStream;
	public static InputStream comFilterIconStream;
	public static InputStream comFilterDisabledIconStream;
	public static InputStream treeFilterIconStream;
	public static final InputStream transparentIconStream = ResourceLoader.getStream(iconsRoot + "transparent.png");
	/**
	 * These start as null, and nothing in this class assigns them.
	 */
	public static Image treeFilterImage = null;
	public static Image searchManImage = null;
	public static Image wsdlFileImage = null;
	public static Image wsdlUrlImage = null;
	
	/**
	 * Filled by loadProgramImages and null before that call.
	 */
	public static Image program16Image = null;
	public static Image program32Image = null;
	
	// Draws the small image into the bottom right corner of the big one, merging the alpha channels
	public static Image overlayImage(InputStream imgBigSource, InputStream imgSmallSource) {
		ImageData imgBigData = new ImageData(imgBigSource);
		ImageData imgSmallData = new ImageData(imgSmallSource);
		// With a 32x32 big image and a 16x16 small one, the offset is 16, so alpha is merged into
		// big pixels 16 to 31 on each axis, where the small image is drawn.
		int xOffset = imgBigData.width - imgSmallData.width;
		int yOffset = imgBigData.height - imgSmallData.height;
		int xBig = 0;
		int yBig = 0;
		// The loop runs over the small image only, and adds the offsets to map each of its pixels
		// onto the big image.
		for (int y = 0; y < imgSmallData.height; y++) {
			for (int x = 0; x < imgSmallData.width; x++) {
				xBig = x + xOffset;
				yBig = y + yOffset;
				// Taking the larger alpha keeps a pixel visible wherever either image is opaque;
				// for example, big alpha 0 and small alpha 255 give 255.
				int maxAlpha = Math.max(imgBigData.getAlpha(xBig, yBig), imgSmallData.getAlpha(x, y));
				imgBigData.setAlpha(xBig, yBig, maxAlpha);
			}
		}
		// The returned big image belongs to the caller, who must dispose it; the small image and
		// the GC are disposed here once drawing is done.
		Image imgBig = new Image(DPWSExplorer3.display, imgBigData);
		Image imgSmall = new Image(DPWSExplorer3.display, imgSmallData);
		GC gcBig = new GC(imgBig);
		gcBig.setAntialias(SWT.ON);

		int w = imgSmall.getBounds().width;
		int h = imgSmall.getBounds().height;
		int wBig = imgBig.getBounds().width;
		int hBig = imgBig.getBounds().height;
		// Copies the whole small image unscaled into the bottom-right corner. For a smaller
		// overlay, Math.abs gives the same offset as above: 32 minus 16 places it at 16,16.
		gcBig.drawImage(imgSmall, 0, 0, w, h, Math.abs(wBig - w), Math.abs(hBig - h), w, h);
		gcBig.dispose();
		imgSmall.dispose();
		return imgBig;
	}

	/**
	 * Only sizes 16, 24 and 32 match a branch; any other size leaves every stream field as it was,
	 * or null if it was never loaded. File names carry the size as a suffix, so size 24 opens
	 * toolbar/24x24/search24.png.
	 */
	public static void loadToolbarIcons(int size) {
		if (size == 16) {
			searchIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "search16.png");
			filterIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "filter16.png");
			helloIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "hello16.png");
			helloDisabledIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "hello16_disable.png");
			proxyIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "proxy16.png");
			wsdlFileIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "wsdlfile16.png");
			wsdlUrlIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "wsdlurl16.png");
			filterManIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "filterman16.png");
			searchManIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "searchman16.png");
			certIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "cert16.png");

			comFilterIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "comFilter16.png");
			comFilterDisabledIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "comFilter16_disabled.png");
			treeFilterIconStream = ResourceLoader.getStream(toolbarIcons16Dir + "treeFilter16.png");
		}
		if (size == 24) {
			searchIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "search24.png");
			filterIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "filter24.png");
			helloIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "hello24.png");
			helloDisabledIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "hello24_disable.png");
			proxyIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "proxy24.png");
			wsdlFileIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "wsdlfile24.png");
			wsdlUrlIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "wsdlurl24.png");
			filterManIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "filterman24.png");
			searchManIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "searchman24.png");
			certIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "cert24.png");

			comFilterIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "comFilter24.png");
			comFilterDisabledIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "comFilter24_disabled.png");
			treeFilterIconStream = ResourceLoader.getStream(toolbarIcons24Dir + "treeFilter24.png");
		}
		if (size == 32) {
			searchIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "search32.png");
			filterIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "filter32.png");
			helloIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "hello32.png");
			helloDisabledIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "hello32_disable.png");
			proxyIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "proxy32.png");
			wsdlFileIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "wsdlfile32.png");
			wsdlUrlIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "wsdlurl32.png");
			filterManIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "filterman32.png");
			searchManIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "searchman32.png");
			certIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "cert32.png");
			
			comFilterIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "comFilter32.png");
			comFilterDisabledIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "comFilter32_disabled.png");
			treeFilterIconStream = ResourceLoader.getStream(toolbarIcons32Dir + "treeFilter32.png");
		}
	}
	
	/**
	 * Each call replaces both fields with newly created images.
	 */
	public static void loadProgramImages() {
		program16Image = new Image(DPWSExplorer3.display, ResourceLoader.getStream(programIcon16Path));
		program32Image = new Image(DPWSExplorer3.display, ResourceLoader.getStream(programIcon32Path));
	}

}
