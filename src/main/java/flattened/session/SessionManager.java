package flattened.session;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.configuration.DPWSProperties;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.filter2.FilterManager;
import flattened.gui.MainMenu;
import flattened.gui.MainTabFolder;
import flattened.gui.MainWindow;
import flattened.keystore.KeystorePanel;
import flattened.keystore.KeystoreRegistry;
import flattened.portviewer.ContentSplitPanel;
import flattened.search.SearchPanel;
import flattened.wsdl.WsdlTabListeners;

/**
 * Starts the program's session parts: the client, the managers and the extra tabs of the main tab
 * folder (Debug, WSDL Repository, Security Management).
 */
public class SessionManager {

	/**
	 * The console of the Debug Management tab; LogOutputStream appends to it.
	 */
	public static Text debugConsole;

	/**
	 * Starts the client once the stack runs and shows the managers saved as shown. Runs on the
	 * thread that started the main window, after the window is built.
	 */
	public static void runEnabledManagers() {
		// The client starts before the syncExec. syncExec then waits until the managers are shown
		// on the UI thread.
		Explorer3Client.getInstance().start();
		MainWindow.shell.getDisplay().syncExec(new Runnable() {
			@Override
			public void run() {
				showSearchManager(ExplorerConfig.showSearchManager);
				showFilterManager(ExplorerConfig.showFilterManager);
			}
		});
	}

	/**
	 * Shows or hides the search manager and keeps the menu and toolbar checks in step.
	 */
	public static void showSearchManager(boolean show) {
		ExplorerConfig.showSearchManager = show;
		SearchPanel panel = SearchPanel.getInstance();
		panel.setVisible(show);
		// exclude keeps a hidden panel from taking space in the grid. setVisible alone would leave
		// an empty gap.
		panel.layoutData.exclude = !show;
		ExplorerConfig.updateMenuSelections();
		// Both flags set to true re-lay all descendants, so the panels below move up or down.
		MainWindow.getInstance().layout(true, true);
	}

	/**
	 * Shows or hides the device filter manager and keeps the menu and toolbar checks in step.
	 */
	public static void showFilterManager(boolean show) {
		ExplorerConfig.showFilterManager = show;
		FilterManager manager = FilterManager.getInstance();
		if (show) {
			// The manager is initialised only when shown, and before it becomes visible.
			FilterManager.init();
		}
		manager.setVisible(show);
		manager.getGridData().exclude = !show;
		ExplorerConfig.updateMenuSelections();
		MainWindow.getInstance().layout(true, true);
	}

	/**
	 * Creates the Debug Management tab when it is flagged as shown; it shows the program's log
	 * output.
	 */
	public static void createDebugTab() {
		// The isOpen check prevents a second Debug tab.
		if (!ExplorerConfig.showDebugTab || isOpen(MainTabFolder.debugTab)) {
			return;
		}
		CTabItem tab = new CTabItem(MainTabFolder.tabFolder, SWT.CLOSE);
		tab.setText("Debug Management");
		debugConsole = new Text(MainTabFolder.tabFolder, SWT.MULTI | SWT.READ_ONLY | SWT.V_SCROLL | SWT.H_SCROLL);
		tab.setControl(debugConsole);
		MainTabFolder.debugTab = tab;
		// Output is redirected only while the tab exists. The dispose listener restores it.
		Explorer3Client.redirectOutput();
		tab.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				Explorer3Client.restoreOutput();
				// The console's parent is the tab folder, not the tab, so closing the tab does not
				// dispose it.
				debugConsole.dispose();
				MainTabFolder.debugTab = null;
			}
		});
	}

	/**
	 * Opens the WSDL Repository Management tab when it is flagged as open.
	 */
	public static void createWsdlRepositoryTab() {
		if (ExplorerConfig.wsdlRepositoryOpen && !isOpen(MainTabFolder.wsdlRepositoryTab)) {
			openRepository();
		}
	}

	/**
	 * Creates the Security Management tab when security is on and the tab is flagged as shown.
	 */
	public static void createSecurityTab() {
		if (!ExplorerConfig.securityEnabled || !ExplorerConfig.showSecurityManagerTab || isOpen(MainTabFolder.securityTab)) {
			return;
		}
		CTabItem tab = new CTabItem(MainTabFolder.tabFolder, SWT.CLOSE);
		tab.setText("Security Management");
		tab.setControl(new KeystorePanel(MainTabFolder.tabFolder, SWT.NONE));
		MainTabFolder.securityTab = tab;
		tab.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The panel belongs to the tab folder and must be disposed with its tab.
				tab.getControl().dispose();
				MainTabFolder.securityTab = null;
			}
		});
	}

	/**
	 * Builds the WSDL Repository Management tab.
	 */
	public static void openRepository() {
		if (isOpen(MainTabFolder.wsdlRepositoryTab)) {
			return;
		}
		CTabItem tab = new CTabItem(MainTabFolder.tabFolder, SWT.CLOSE);
		tab.setText("WSDL Repository Management");
		ContentSplitPanel panel = new ContentSplitPanel(MainTabFolder.tabFolder, SWT.HORIZONTAL);
		MainTabFolder.wsdlRepositoryRef = panel;
		tab.setControl(panel);
		MainTabFolder.wsdlRepositoryTab = tab;
		tab.addListener(SWT.Dispose, WsdlTabListeners.createDialogCloseListener());
		tab.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				// The panel's parent is the tab folder, so it is disposed by hand.
				panel.dispose();
				MainTabFolder.wsdlRepositoryTab = null;
			}
		});
		MainTabFolder.tabFolder.setSelection(tab);
	}

	/**
	 * Turns secure mode on: the flag, the keystores and the stack. Once the window is built, the
	 * menu gets its Security Management Tab item and the tab opens if it is flagged as shown.
	 */
	public static void enableSecureMode() {
		ExplorerConfig.securityEnabled = true;
		KeystoreRegistry.load();
		// The keystores are loaded before the stack is switched to secure mode.
		DPWSProperties.getInstance().setSecurityEnabled(true);
		// tabsMenuItem is null until the menu is built. The check on securityTabItem prevents a
		// second menu item.
		if (MainMenu.tabsMenuItem != null && (MainMenu.securityTabItem == null || MainMenu.securityTabItem.isDisposed())) {
			MainMenu.addSecurityTabItem(MainMenu.tabsMenuItem.getMenu());
			createSecurityTab();
		}
	}

	/**
	 * Turns secure mode off and closes the Security Management tab.
	 */
	public static void disableSecureMode() {
		ExplorerConfig.securityEnabled = false;
		DPWSProperties.getInstance().setSecurityEnabled(false);
		if (isOpen(MainTabFolder.securityTab)) {
			MainTabFolder.securityTab.dispose();
		}
		if (MainMenu.securityTabItem != null) {
			MainMenu.securityTabItem.dispose();
			// Cleared, so a later enableSecureMode adds the item again.
			MainMenu.securityTabItem = null;
		}
	}

	private static boolean isOpen(CTabItem tab) {
		return tab != null && !tab.isDisposed();
	}
}
