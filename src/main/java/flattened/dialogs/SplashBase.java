package flattened.dialogs;

import org.eclipse.jface.resource.FontRegistry;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.graphics.Region;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.explorer3.ResourceLoader;
import flattened.images.ImageFactory;
import flattened.config.ExplorerConfig;

/**
 * Serves as the common base for splash-style windows whose visible outline follows the opaque
 * pixels of the background image. createContents shapes the shell, sets the program icons and the
 * background, and registers a paint listener that draws the banner and release line on every
 * repaint. Subclasses override createContents, call super first, then add their own paint
 * listeners and position the shell. The draw helpers place text at fixed pixel positions on the
 * image. createContents runs from the constructor, so an override runs before the subclass's own
 * field initializers.
 */
abstract class SplashBase {
	protected Shell  shell;
	/**
	 * The panel has a null layout, so every child added to it needs an explicit location and size.
	 */
	Composite        contentPanel;
	protected Display       display;
	/**
	 * Holds the two fonts registered under the keys "bold8" and "normal8", which subclasses look
	 * up when painting.
	 */
	protected FontRegistry  fontRegistry;

	public SplashBase(int SWTStyle) {
		shell = new Shell(SWTStyle);
		display = DPWSExplorer3.display;
		createContents();
	}

	protected void createContents() {
		fontRegistry = new FontRegistry(display);
		fontRegistry.put("bold8", new FontData[] {new FontData("Arial", 8, SWT.BOLD)});
		fontRegistry.put("normal8", new FontData[] {new FontData("Arial", 8, SWT.NORMAL)});

		// shape the shell region from the image, leaving out non-opaque pixels
		Region region = new Region();
		final Rectangle rect = ImageFactory.backgroundImage().getBounds();
		region.add(rect);
		ImageData imagedata = ImageFactory.backgroundImage().getImageData();
		// Partly transparent pixels are removed too, not only fully clear ones. The region costs
		// one subtract per pixel, e.g. 120000 checks for a 600x200 image. An image without alpha
		// data reports 255 everywhere, so the whole rectangle is kept.
		for (int y = 0; y < imagedata.height; y++) {
			for (int x = 0; x < imagedata.width; x++) {
				int alpha = imagedata.getAlpha(x, y);
				if (alpha < 255) {
					region.subtract(new Rectangle(x, y, 1, 1));
				}
			}
		}
		shell.setRegion(region);

		shell.setLayout(new FillLayout());

		Image Image16 = new Image(display, ResourceLoader.load("icons/program/program16.png"));
		Image Image32 = new Image(display, ResourceLoader.load("icons/program/program32.png"));
		shell.setImages(new Image[] { Image16, Image32 });

		contentPanel = new Composite(shell, SWT.NONE);
		contentPanel.setLayout(null);

		// The panel gets its own copy of the image, which the dispose listener below frees.
		contentPanel
				.setBackgroundImage(new Image(DPWSExplorer3.display,
						ImageFactory.backgroundImage(), SWT.NONE));
		contentPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				drawBanner(e.gc, fontRegistry.get("bold8"),
						"\u00a9 2009, 2010 Example Software Ltd. JMEDS Framework "
								+ "\u00a9 2009, 2010 Example Software Ltd.");
				drawReleaseLine(e.gc, fontRegistry.get("normal8"), "Release: "
						+ ExplorerConfig.releaseVersion + " - Date: "
						+ ExplorerConfig.releaseDate);
			}
		});

		// The shell is sized to the image bounds. Subclasses move it after super.createContents
		// returns.
		shell.setBounds(rect);
		// The region, the icons and the background copy belong to this shell alone.
		shell.addDisposeListener(e -> {
			region.dispose();
			Image16.dispose();
			Image32.dispose();
			contentPanel.getBackgroundImage().dispose();
		});
	}

	public void close() {
		shell.close();
	}

	public void open() {
		shell.open();
	}

	/**
	 * A null color leaves the GC's current color in place. With transparency true, no background
	 * is filled behind the text.
	 */
	private void drawText(GC gc, Font font, String text, Color colorBG,
			Color colorFG, boolean transparency, int x, int y) {
		gc.setFont(font);
		gc.setAntialias(SWT.ON);

		if (colorBG != null) {
			gc.setBackground(colorBG);
		}

		if (colorFG != null) {
			gc.setForeground(colorFG);
		}
		gc.drawText(text, x, y, transparency);
	}

	protected void drawBanner(GC gc, Font font, String text) {
		drawText(gc, font, text, display.getSystemColor(SWT.COLOR_BLACK),
				display.getSystemColor(SWT.COLOR_WHITE), true, 20, 183);
	}

	protected void drawReleaseLine(GC gc, Font font, String text) {
		drawText(gc, font, text, null,
				display.getSystemColor(SWT.COLOR_BLACK), true, 140, 57);
	}

	protected void drawSubtitle(GC gc, Font font, String text) {
		drawText(gc, font, text, null,
				display.getSystemColor(SWT.COLOR_BLACK), true, 140, 72);
	}

	protected void drawDetailLine(GC gc, Font font, String text) {
		drawText(gc, font, text, null,
				display.getSystemColor(SWT.COLOR_BLACK), true, 140, 88);
	}

	protected void drawExpiryNotice(GC gc, Font font, String text,
			boolean isExpired) {
		drawText(gc, font, text, null,
				display.getSystemColor(isExpired ? SWT.COLOR_RED
						: SWT.COLOR_BLUE), true, 7, 135);
	}

	public Shell getShell() {
		return shell;
	}
}
