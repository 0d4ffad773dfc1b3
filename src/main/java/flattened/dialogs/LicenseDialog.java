package flattened.dialogs;

import flattened.util.FileUtils;

import java.io.File;
import java.net.URL;

import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Shell;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.ResourceLoader;
import org.minovel.jmeds.util.Log;
import flattened.icons.IconResources;
import flattened.config.ExplorerConfig;

/**
 * Opens a separate 800x600 window that shows the bundled license page in an embedded browser. The
 * constructor builds and opens the window at once. A resource with a file URL is loaded directly.
 * A resource inside a jar is first extracted through FileUtils, and the extracted file's path is
 * loaded.
 */
public class LicenseDialog {

    private Browser browser;
    private final Shell licenseShell;

    public LicenseDialog(int style) {
        licenseShell = new Shell(DPWSExplorer3.display, style);
        createContents();
    }

    private void createContents() {
        licenseShell.setLayout(new FillLayout());
        try {
            browser = new Browser(licenseShell, ExplorerConfig.browserStyle());
        } catch (SWTError e) {
            Log.printStackTrace(e);
            // Returning here skips setting the title, size and icons and skips open, so the shell
            // is never shown.
            return;
        }
        final URL url = ResourceLoader.loadResource(IconResources.licensePath);
        // For any protocol other than file or jar, no page is set and the window opens blank.
        if (url.getProtocol().equals("file")) {
            browser.setUrl(url.toString());
        } else if (url.getProtocol().equals("jar")) {
            File file = FileUtils.extractResource(IconResources.licensePath,
                IconResources.licensePath);
            // If extraction returns null, the browser stays blank but the window still opens.
            if (file != null) browser.setUrl(file.getAbsolutePath());
        }
        licenseShell.layout();
        licenseShell.setText("License Information");

        Image Image16 = new Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program16.png"));
        Image Image32 = new Image(DPWSExplorer3.display, ResourceLoader.load("icons/program/program32.png"));
        licenseShell.setImages(new Image[] {
            Image16, Image32
        });

        licenseShell.setSize(800, 600);
        licenseShell.open();
    }
}
