/*
 * Exercises the main window of the running program by firing its menu items and then checking
 * widgets, ExplorerConfig fields and the JMEDS properties those items change. The program is
 * started once for the class. click walks the menu bar by label and fires the last item, and
 * shellTitled finds dialogs that open as separate shells; both do their widget work on the UI
 * thread through ui. Some tests put shared settings back at the end, or toggle an item twice, so
 * that later tests find the values they expect.
 */
package flattened.gui;

import static org.junit.Assert.*;
import static org.minovel.jmeds.explorer3.UiTestSupport.*;

import java.io.File;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.minovel.jmeds.JMEDSFramework;
import org.minovel.jmeds.communication.DPWSProtocolVersion;
import org.minovel.jmeds.configuration.DPWSProperties;
import org.minovel.jmeds.configuration.IPProperties;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.util.Log;

import flattened.config.ExplorerConfig;
import flattened.help.HelpWindow;
import flattened.networkdialog.NetworkWidgets;
import flattened.persistence.ExplorerSettings;
import flattened.propertydialog.PropertyDialog;
import flattened.session.SessionManager;

/**
 * The main window's jobs, through the menus of the running program.
 */
public class MainWindowTest {

	@BeforeClass
	public static void startProgram() {
		start();
	}

	/** Clicks the menu item at the path of labels, e.g. "File/Save Configuration". */
	static void click(String path) {
		// The walk and the event run on the UI thread, as SWT requires for any widget access.
		ui(() -> {
			Menu menu = MainWindow.shell.getMenuBar();
			MenuItem item = null;
			// Each label goes down one menu level, and item holds the match from the last level.
			for (String label : path.split("/")) {
				item = null;
				for (MenuItem candidate : menu.getItems()) {
					// Text after a tab, such as an accelerator, is cut off before the comparison;
					// a later item with the same label replaces an earlier one.
					if (candidate.getText().split("\t")[0].trim().equals(label)) {
						item = candidate;
					}
				}
				// A missing label fails the test with that label as the message.
				assertNotNull(label, item);
				menu = item.getMenu();
			}
			// notifyListeners does not change the selection, so check items are flipped and radio
			// items are set first, as a real click would do.
			if ((item.getStyle() & SWT.CHECK) != 0) {
				item.setSelection(!item.getSelection());
			} else if ((item.getStyle() & SWT.RADIO) != 0) {
				item.setSelection(true);
			}
			item.notifyListeners(SWT.Selection, null);
		});
	}

	static Shell shellTitled(String title) {
		return ui(() -> {
			// Returns the first undisposed shell whose title equals the given one, or null if
			// there is none.
			for (Shell s : DPWSExplorer3.display.getShells()) {
				if (!s.isDisposed() && s.getText().equals(title)) {
					return s;
				}
			}
			return null;
		});
	}

	@Test
	public void startShowsTheMainWindowCentredWithItsPartsAndTheStackRunning() {
		ui(() -> {
			assertTrue(MainWindow.shell.isVisible());
			assertEquals("Service Management", MainTabFolder.tabFolder.getItem(0).getText());
			assertEquals("Communication Management/Diagnostics", MainTabFolder.tabFolder.getItem(1).getText());
			assertEquals(6, MainWindow.shell.getMenuBar().getItemCount());
			assertEquals(3, ToolbarPanel.coolBar.getItemCount());
			// no saved position: centred on the primary monitor at the default size
			Rectangle bounds = MainWindow.shell.getBounds();
			Rectangle monitor = DPWSExplorer3.display.getPrimaryMonitor().getBounds();
			assertEquals(ExplorerConfig.windowWidth, bounds.width);
			// With no saved position, x is half the spare monitor width; for example, a monitor
			// 1920 wide and a window 1000 wide give 460. The delta of 1 allows for integer
			// rounding.
			assertEquals((monitor.width - bounds.width) / 2, bounds.x, 1);
			assertEquals((monitor.height - bounds.height) / 2, bounds.y, 1);
		});
		assertTrue(JMEDSFramework.isRunning());
	}

	@Test
	public void saveConfigurationWritesTheWindowAndSettingsThatTheNextLoadRestores() {
		// The bounds are set before saving, so the file holds position 40 and width 900.
		ui(() -> MainWindow.shell.setBounds(40, 30, 900, 650));
		ExplorerConfig.showToolbarText = true;
		ExplorerConfig.menuIconSize = 32;
		ExplorerConfig.groupItem = "Group 1";
		click("File/Save Configuration");
		assertTrue(new File("persistence/ExplorerProperties.xml").length() > 0);

		// The fields are overwritten with other values, such as a width of 1, so that only the
		// load can bring the saved values back.
		ExplorerConfig.windowPosX = -1;
		ExplorerConfig.windowWidth = 1;
		ExplorerConfig.showToolbarText = false;
		ExplorerConfig.menuIconSize = 16;
		ExplorerConfig.groupItem = null;
		ExplorerSettings.loadSettings();
		assertEquals("Group 1", ExplorerConfig.groupItem);
		assertEquals(40, ExplorerConfig.windowPosX);
		assertEquals(900, ExplorerConfig.windowWidth);
		assertTrue(ExplorerConfig.showToolbarText);
		assertEquals(32, ExplorerConfig.menuIconSize);
		// Puts back the settings this test changed, for the tests that follow.
		ExplorerConfig.showToolbarText = false;
		ExplorerConfig.menuIconSize = 24;
		ExplorerConfig.groupItem = null;
	}

	@Test
	public void menuIconsRebuildTheToolbarsAtTheChosenSizeAndWithTexts() {
		click("View/Menu Icons/Icon Dimension/16x16");
		assertEquals(16, ExplorerConfig.menuIconSize);
		// The toolbar is rebuilt, so the search item's image width equals the chosen icon size.
		assertEquals(16, (int) ui(() -> ToolbarPanel.searchItem.getImage().getBounds().width));
		click("View/Menu Icons/Icon Dimension/32x32");
		assertEquals(32, (int) ui(() -> ToolbarPanel.searchItem.getImage().getBounds().width));
		click("View/Menu Icons/Show Icon Text");
		assertTrue(ExplorerConfig.showToolbarText);
		assertEquals("Search", ui(() -> ToolbarPanel.searchItem.getText()));
		// The check item is toggled a second time, which hides the text again and leaves the
		// toolbar item's text empty.
		click("View/Menu Icons/Show Icon Text");
		assertEquals("", ui(() -> ToolbarPanel.searchItem.getText()));
	}

	@Test
	public void dpwsVersionChecksFollowTheSettings() {
		// Each click flips the flag, so two clicks bring it back to its starting value, whatever
		// that was.
		boolean before = ExplorerConfig.useDpws2006;
		click("DPWS/DPWS Version/DPWS2006");
		assertEquals(!before, ExplorerConfig.useDpws2006);
		click("DPWS/DPWS Version/DPWS2006");
		assertEquals(before, ExplorerConfig.useDpws2006);
	}

	@Test
	public void startHandsTheDpwsVersionFlagsToTheStack() throws Exception {
		// The private versions field is read by reflection. DPWS 1.1 maps to the 2009 constant and
		// DPWS 1.2 to the 2011 constant.
		java.lang.reflect.Field field = DPWSProperties.class.getDeclaredField("versions");
		field.setAccessible(true);
		java.util.Set<?> versions = (java.util.Set<?>) field.get(DPWSProperties.getInstance());
		assertEquals(ExplorerConfig.useDpws2006, versions.contains(DPWSProtocolVersion.DPWS_VERSION_2006));
		assertEquals(ExplorerConfig.useDpws11, versions.contains(DPWSProtocolVersion.DPWS_VERSION_2009));
		assertEquals(ExplorerConfig.useDpws12, versions.contains(DPWSProtocolVersion.DPWS_VERSION_2011));
	}

	@Test
	public void jmedsPropertiesShowOneTabPerPropertiesClassBuiltFromGetterSetterPairs() {
		click("DPWS/JMEDS Properties ...");
		ui(() -> {
			PropertyDialog dialog = PropertyDialog.getInstance();
			assertNotNull(dialog);
			Shell shell = shellTitled("JMEDS Properties");
			// The dialog's first child is taken as its tab folder; its tabs come in the order
			// IPProperties, then DPWSProperties.
			org.eclipse.swt.widgets.TabFolder folder = (org.eclipse.swt.widgets.TabFolder) shell.getChildren()[0];
			assertEquals("IPProperties", folder.getItem(0).getText());
			assertEquals("DPWSProperties", folder.getItem(1).getText());
			dialog.close();
		});
	}

	@Test
	public void systemPropertiesAreListed() {
		click("Extras/Show System Properties...");
		ui(() -> {
			Shell shell = shellTitled("System Properties");
			Table table = (Table) shell.getChildren()[0];
			boolean found = false;
			for (TableItem row : table.getItems()) {
				// |= keeps found true once any row has java.version in column 0 and the running
				// JVM's value in column 1.
				found |= row.getText(0).equals("java.version") && row.getText(1).equals(System.getProperty("java.version"));
			}
			assertTrue(found);
			shell.dispose();
		});
	}

	@Test
	public void preferencesApplyTheChangedNetworkSettings() {
		click("Extras/Preferences...");
		ui(() -> {
			assertEquals(ExplorerConfig.loopbackEnabled, NetworkWidgets.loopbackButton.getSelection());
			NetworkWidgets.logLevelCombo.select(3);
			NetworkWidgets.chunkedButton.setSelection(!ExplorerConfig.chunkedEnabled);
			NetworkWidgets.ttlText.setText("4");
			NetworkWidgets.ipv6Button.setSelection(true);
			NetworkWidgets.multicastButton.setSelection(false);
			NetworkWidgets.discoveryTimeoutCombo.select(1);
			NetworkWidgets.searchTimeoutCombo.select(3);
			// The widget changes take effect only when the default button fires; the shell is then
			// disposed.
			NetworkWidgets.shell.getDefaultButton().notifyListeners(SWT.Selection, null);
			assertTrue(NetworkWidgets.shell.isDisposed());
		});
		assertEquals(3, ExplorerConfig.logLevelIndex);
		assertTrue(ExplorerConfig.chunkedEnabled);
		assertEquals(4, org.minovel.jmeds.communication.connection.ip.IPConnectionInfo.ttlForMulticast);
		assertTrue(IPProperties.getInstance().getIpv6Enabled());
		assertFalse(IPProperties.getInstance().getMulticastEnabled());
		assertTrue(DPWSProperties.getInstance().getChunkedEnabled());
		// Discovery combo index 1 gives 2000 ms and search combo index 3 gives 10000 ms, as these
		// values show.
		assertEquals(2000, DPWSProperties.getInstance().getDiscoveryTimeout());
		assertEquals(10000, DPWSProperties.getInstance().getSearchTimeout());
	}

	@Test
	public void debugTabShowsTheLogUntilItIsClosed() {
		// The log level is set to 0 before logging, so that the info line is written to the debug
		// console.
		Log.setLogLevel(0);
		click("View/Tabs/Debug Management Tab");
		assertTrue(ExplorerConfig.showDebugTab);
		Log.info("debug tab line");
		// The console is filled asynchronously, so it is polled for up to 5000 ms.
		waitFor(() -> ui(() -> SessionManager.debugConsole.getText().contains("debug tab line")), 5000);
		click("View/Tabs/Debug Management Tab");
		// Closing the tab drops the static reference to it, as well as clearing the flag.
		assertNull(MainTabFolder.debugTab);
		assertFalse(ExplorerConfig.showDebugTab);
	}

	@Test
	public void helpLicenseAndAboutOpenTheirWindows() {
		click("Help/Help contents...");
		// The help window reports itself through a static flag, while license and about are found
		// by their shell titles.
		assertTrue(HelpWindow.isWindowOpen);
		click("Help/License information...");
		assertNotNull(shellTitled("License Information"));
		click("Help/About...");
		assertNotNull(shellTitled("DPWS Explorer 3.3 About"));
	}
}
