/*
 * Extends the shared image-shaped splash window into a modal about box. After the base class
 * builds the shaped shell, it adds an F12 key handler, a paint pass for the expiry notice, an OK
 * button and a link, then centers itself over the main window. open disables the main window for
 * as long as the box is shown, and close re-enables, raises and activates it before closing the
 * box, so every open must be paired with a close. createContents runs from the SplashBase
 * constructor, before any field initializer of this class, so fields added here would still be
 * unset while it runs.
 */
package flattened.dialogs;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Link;
import org.minovel.jmeds.communication.DPWSProtocolVersion;
import org.minovel.jmeds.configuration.DPWSProperties;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.util.Log;
import flattened.gui.MainWindow;
import flattened.config.ExplorerConfig;
import flattened.links.HyperlinkListeners;

public class AboutDialog extends SplashBase {

	public AboutDialog(int SWTStyle) {
		super(SWTStyle);
	}

	@Override
	protected void createContents() {
		super.createContents();
		shell.setText("DPWS Explorer 3.3 About");

		contentPanel.addKeyListener(new KeyListener() {
			public void keyReleased(KeyEvent k) {
			}

			public void keyPressed(KeyEvent k) {
				// F12 toggles the 2011 DPWS protocol version in the stack. useDpws12 is kept
				// in step, and it decides which way the next press goes.
				if (k.keyCode == SWT.F12) {

					// The current flag value picks the direction. With it true, a press
					// deactivates the version; with it false, a press activates it.
					if (ExplorerConfig.useDpws12) {
						DPWSProperties.getInstance()
								.deactivateDPWSVersion(
										DPWSProtocolVersion.DPWS_VERSION_2011);
						ExplorerConfig.useDpws12 = false;
						Log.info("DPWS 1.2 disabled");
					} else {
						DPWSProperties.getInstance()
								.activateDPWSVersion(
										DPWSProtocolVersion.DPWS_VERSION_2011);
						ExplorerConfig.useDpws12 = true;
						Log.info("DPWS 1.2 enabled");
					}
				}
			}
		});

		contentPanel.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				// This listener was added after the base class's banner listener, so it draws
				// after it on every repaint. isExpired is always false here, so the notice is
				// always blue.
				if (ExplorerConfig.expirationDate == null) {
					drawExpiryNotice(e.gc, fontRegistry.get("normal8"),
							"This copy never expires.", false);
				} else {
					drawExpiryNotice(e.gc, fontRegistry.get("normal8"),
							"This copy expires on\n"
									+ ExplorerConfig.expirationDate.getTime(),
							false);
				}
			}
		});

		// Center the shell.
		Rectangle mainRect = MainWindow.shell.getBounds();
		Rectangle splashRect = shell.getBounds();
		// Example: main window at x=100 with width 1000 and box width 600 gives (1000-600)/2+100 =
		// 300. If the box is wider than the main window, the result lies left of the main window's
		// edge.
		int x = (mainRect.width - splashRect.width) / 2 + mainRect.x;
		int y = (mainRect.height - splashRect.height) / 2 + mainRect.y;
		shell.setLocation(x, y);

		// Create OK button.
		Button button = new Button(contentPanel, SWT.NONE);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		button.setText("OK");
		// The base class sets no layout on contentPanel, so each child must be given an explicit
		// location and size.
		button.setLocation(505, 30);
		button.setSize(60, 25);

        Link link = new Link(contentPanel, SWT.NONE);
        // When no version is known, the text leaves it out instead of printing "null".
        if (ExplorerConfig.jmedsVersion != null) {
            link.setText("Based on JMEDS " + ExplorerConfig.jmedsVersion + ". " 
                    + "(<a href=\"link1\">http://www.minovel.org</a>)");
        } else {
            link.setText("Based on JMEDS. "
                    + "(<a href=\"link1\">http://www.minovel.org</a>)");
        }
        link.addSelectionListener(HyperlinkListeners.forUrl("http://www.minovel.org"));
        link.setBackground(new Color(DPWSExplorer3.display, 172, 235, 60));
        // pack sizes the link to its text, so it must run after setText and before placing the
        // link.
        link.pack();
        // This is the same spot where SplashScreen draws its subtitle line.
        link.setLocation(140, 72);
	}

	@Override
	public void open() {
		super.open();
		// Disabling the main window makes the box act as modal.
		MainWindow.shell.setEnabled(false);
	}

	@Override
	public void close() {
		// The main window is re-enabled before the box closes so it can take activation back.
		// moveAbove and setActive then bring it to the front.
		MainWindow.shell.setEnabled(true);
		MainWindow.shell.moveAbove(shell);
		MainWindow.shell.setActive();
		super.close();
	}
}
