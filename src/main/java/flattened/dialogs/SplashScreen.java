package flattened.dialogs;

import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;

/**
 * Builds the startup splash on the shaped base window. It paints "Initializing..." in the expiry
 * slot and a subtitle line, and centers itself on the primary monitor rather than over a main
 * window.
 */
public class SplashScreen extends SplashBase {

	public SplashScreen(int SWTStyle) {
		super(SWTStyle);
	}

	@Override
	protected void createContents() {
		super.createContents();
		shell.setText("DPWS Explorer 3.3 Initializing...");

		contentPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				drawExpiryNotice(e.gc, fontRegistry.get("normal8"),
						"Initializing...", false);
				drawSubtitle(
						e.gc,
						fontRegistry.get("normal8"),
						"Based on Java Multi Edition DPWS Stack (JMEDS).");
			}
		});

		// Center the shell.
		Rectangle mainRect = display.getPrimaryMonitor().getBounds();
		Rectangle splashRect = shell.getBounds();
		// This uses the same centering formula as the about box, applied to the primary monitor's
		// bounds.
		int x = (mainRect.width - splashRect.width) / 2 + mainRect.x;
		int y = (mainRect.height - splashRect.height) / 2 + mainRect.y;
		shell.setLocation(x, y);
	}
}
