/*
 * Creates the listeners of the main window, its menus, toolbars and tab folder; most of them only
 * read or write static fields of ExplorerConfig, MainWindow, MainMenu, MainTabFolder and
 * ToolbarPanel, so those fields are the state they share. Window closing and Save Configuration
 * both go through storeWindowBounds and then save the settings. The tab-drag listener is the only
 * one with its own state, carried from a drag start to the next mouse release, and it moves a tab
 * through moveTab. Device probing is the only work sent off the UI thread.
 */
package flattened.listeners;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabFolder2Adapter;
import org.eclipse.swt.custom.CTabFolder2Listener;
import org.eclipse.swt.custom.CTabFolderEvent;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.events.ArmEvent;
import org.eclipse.swt.events.ArmListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.ToolItem;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.communication.DPWSProtocolVersion;
import org.minovel.jmeds.configuration.DPWSProperties;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.service.reference.DeviceReference;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.dialogs.AboutDialog;
import flattened.dialogs.LicenseDialog;
import flattened.gui.MainMenu;
import flattened.gui.MainTabFolder;
import flattened.gui.MainWindow;
import flattened.gui.ToolbarPanel;
import flattened.help.HelpWindow;
import flattened.networkdialog.NetworkWidgets;
import flattened.persistence.ExplorerSettings;
import flattened.propertydialog.PropertyDialog;
import flattened.session.AuthSession;
import flattened.session.SessionManager;
import flattened.tree.TreeViewHelper;

/**
 * Creates the listeners of the main window, its menu, toolbars and tab folder.
 */
public class ListenerFactory {

	/**
	 * Closing the main window stores its bounds, saves the settings and stops the client and the
	 * stack.
	 */
	public static Listener shellCloseListener() {
		return new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Bounds are copied into ExplorerConfig before saveSettings, so the save sees the
				// window as it is now; the client is stopped last.
				storeWindowBounds();
				ExplorerSettings.saveSettings();
				Explorer3Client.getInstance().stop();
			}
		};
	}

	/**
	 * Lays out the toolbars' parent after the cool bar changed its size.
	 */
	public static Listener coolBarResizeListener() {
		return new Listener() {
			@Override
			public void handleEvent(Event event) {
				// Skips the layout when the composite has not been set or is already disposed,
				// since SWT throws on a disposed widget.
				if (ToolbarPanel.parentComposite != null && !ToolbarPanel.parentComposite.isDisposed()) {
					ToolbarPanel.parentComposite.layout();
				}
			}
		};
	}

	public static SelectionListener proxyToggleListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Reads the tool item's toggled state after the click, so the flag always matches
				// the button.
				ExplorerConfig.useProxy = ((ToolItem) e.widget).getSelection();
			}
		};
	}

	/**
	 * Closing an extra tab unchecks its menu item and clears its flag.
	 */
	public static CTabFolder2Listener tabFolderListener() {
		return new CTabFolder2Adapter() {
			@Override
			public void close(CTabFolderEvent event) {
				// Tabs are matched by identity with the MainTabFolder fields; closing any other
				// tab changes no flag, but the menu selections are still refreshed.
				if (event.item == MainTabFolder.debugTab) {
					ExplorerConfig.showDebugTab = false;
				} else if (event.item == MainTabFolder.wsdlRepositoryTab) {
					ExplorerConfig.wsdlRepositoryOpen = false;
				} else if (event.item == MainTabFolder.securityTab) {
					ExplorerConfig.showSecurityManagerTab = false;
				}
				ExplorerConfig.updateMenuSelections();
			}
		};
	}

	/**
	 * Lays out the content of the tab that was selected.
	 */
	public static SelectionListener tabSelectionListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// e.item is the tab just selected; layout(true, true) flushes the cached sizes of
				// all descendants, so content built or changed while hidden is laid out again.
				CTabItem item = (CTabItem) e.item;
				if (item.getControl() instanceof Composite) {
					((Composite) item.getControl()).layout(true, true);
				}
			}
		};
	}

	/**
	 * Moves a tab by dragging it onto another tab's place.
	 */
	public static Listener tabDragListener() {
		return new Listener() {
			// The tab under the pointer when a drag starts, kept until the next mouse release;
			// null while no drag is pending.
			private CTabItem dragItem;

			@Override
			public void handleEvent(Event event) {
				CTabFolder folder = (CTabFolder) event.widget;
				switch (event.type) {
				case SWT.DragDetect:
					// getItem returns null when the point is not on a tab, so a drag from empty
					// space starts nothing.
					dragItem = folder.getItem(new Point(event.x, event.y));
					break;
				case SWT.MouseUp:
					CTabItem target = folder.getItem(new Point(event.x, event.y));
					// Nothing moves when the drop is outside any tab or on the dragged tab itself.
					// Example with tabs A, B, C: dropping A on C passes index 2, the copy goes
					// between B and C, and after A is disposed the order is B, A, C; dropping C on
					// A gives C, A, B.
					if (dragItem != null && !dragItem.isDisposed() && target != null && target != dragItem) {
						moveTab(folder, dragItem, folder.indexOf(target));
					}
					// Cleared on every release, moved or not, so a later plain click cannot move a
					// stale tab.
					dragItem = null;
					break;
				case SWT.MouseExit:
				case SWT.MouseEnter:
					// A hand cursor shows while a drag is pending; null restores the default
					// cursor.
					folder.setCursor(dragItem == null ? null : DPWSExplorer3.display.getSystemCursor(SWT.CURSOR_HAND));
					break;
				}
			}
		};
	}

	/**
	 * The tab is moved by creating a new item at the index with the old item's style, text, close
	 * button and control, then disposing the old one; every MainTabFolder field that held the old
	 * item is pointed at the new one so later code keeps a live reference.
	 */
	private static void moveTab(CTabFolder folder, CTabItem item, int index) {
		CTabItem moved = new CTabItem(folder, item.getStyle(), index);
		moved.setText(item.getText());
		moved.setShowClose(item.getShowClose());
		moved.setControl(item.getControl());
		if (item == MainTabFolder.serviceTab) MainTabFolder.serviceTab = moved;
		if (item == MainTabFolder.communicationTab) MainTabFolder.communicationTab = moved;
		if (item == MainTabFolder.debugTab) MainTabFolder.debugTab = moved;
		if (item == MainTabFolder.wsdlRepositoryTab) MainTabFolder.wsdlRepositoryTab = moved;
		if (item == MainTabFolder.securityTab) MainTabFolder.securityTab = moved;
		// The control is detached from the old item first, so disposing that item does not act on
		// the control the new item now shows.
		item.setControl(null);
		item.dispose();
		// Selecting the new item makes its control visible in place of the disposed one.
		folder.setSelection(moved);
	}

	/**
	 * File > Save Configuration: the window's bounds and every setting are saved.
	 */
	public static SelectionListener createSaveConfigListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				storeWindowBounds();
				ExplorerSettings.saveSettings();
				// Reports on the status bar that the save is done.
				MainWindow.getInstance().statusBar.setText("Configuration saved.");
			}
		};
	}

	/**
	 * Copies the main shell's maximized state into ExplorerConfig, and its bounds only while not
	 * maximized. Example: a window at 100,50 of 800x600 that is then maximized keeps those four
	 * values, with windowMaximized true.
	 */
	private static void storeWindowBounds() {
		Shell shell = MainWindow.shell;
		ExplorerConfig.windowMaximized = shell.getMaximized();
		if (!ExplorerConfig.windowMaximized) {
			Rectangle bounds = shell.getBounds();
			ExplorerConfig.windowPosX = bounds.x;
			ExplorerConfig.windowPosY = bounds.y;
			ExplorerConfig.windowWidth = bounds.width;
			ExplorerConfig.windowHeight = bounds.height;
		}
	}

	public static SelectionListener createExitListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Shell.close sends a Close event, so the shell's close listeners run just as when
				// the window's own close button is used.
				MainWindow.shell.close();
			}
		};
	}

	/**
	 * Enables the Device menu's items by the device tree's selection when the menu opens.
	 */
	public static ArmListener createDeviceMenuArmListener() {
		return new ArmListener() {
			@Override
			public void widgetArmed(ArmEvent e) {
				// Node actions need a selection, while expanding or collapsing the whole tree only
				// needs the root to have children.
				boolean selected = !TreeViewHelper.selectedNodes().isEmpty();
				boolean filled = ExplorerConfig.getRoot().hasChildren();
				MainMenu.removeNodeItem.setEnabled(selected);
				MainMenu.expandChildItem.setEnabled(selected);
				MainMenu.collapseChildItem.setEnabled(selected);
				MainMenu.expandTreeItem.setEnabled(filled);
				MainMenu.collapseTreeItem.setEnabled(filled);
			}
		};
	}

	/**
	 * Enables the DPWS menu's Probe and Resolve items by the device tree's selection when the menu
	 * opens.
	 */
	public static ArmListener createDpwsMenuArmListener() {
		return new ArmListener() {
			@Override
			public void widgetArmed(ArmEvent e) {
				boolean devices = false;
				boolean unresolved = false;
				for (ViewOptions node : TreeViewHelper.selectedNodes()) {
					if (node.getValue() instanceof DeviceReference) {
						devices = true;
						// Any unresolved device enables Resolve. Example: one resolved device plus
						// one service node selected gives devices true and unresolved false, so
						// Probe is enabled and Resolve is not.
						unresolved |= node.state != ViewOptions.RESOLVED;
					}
				}
				MainMenu.probeDevicesItem.setEnabled(devices);
				MainMenu.resolveDevicesItem.setEnabled(unresolved);
			}
		};
	}

	/**
	 * Probes the selected devices again, off the UI thread, and updates their nodes; a device that
	 * does not answer is marked unreachable.
	 */
	public static SelectionListener createProbeDevicesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The selection is read here on the UI thread; the worker thread only gets the
				// resulting device list.
				final List<DeviceReference> devices = new ArrayList<DeviceReference>();
				for (ViewOptions node : TreeViewHelper.selectedNodes()) {
					if (node.getValue() instanceof DeviceReference) {
						devices.add((DeviceReference) node.getValue());
					}
				}
				// A new thread per click probes the devices one after another, each call passing
				// true.
				new Thread(() -> {
					for (DeviceReference devRef : devices) {
						try {
							devRef.getXAddressInfos(true);
							devRef.getDevicePortTypes(true);
							devRef.getScopes(true);
							// The tree is only updated for a device whose device object exists
							// after the probe.
							if (devRef.isDeviceObjectExisting()) {
								AuthSession.getInstance().getTreeUpdater().updateDevice(devRef);
							}
						}
						catch (CommunicationException ex) {
							// A CommunicationException from any of the three calls ends that
							// device's probe and marks it unreachable; the loop goes on with the
							// next device.
							AuthSession.getInstance().getTreeUpdater().markDeviceUnreachable(devRef);
						}
					}
				}).start();
			}
		};
	}

	public static SelectionListener createDebugTabListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The flag follows the menu item's check state: checking creates the tab and
				// selects it, unchecking disposes it if it exists.
				ExplorerConfig.showDebugTab = ((MenuItem) e.widget).getSelection();
				if (ExplorerConfig.showDebugTab) {
					SessionManager.createDebugTab();
					MainTabFolder.tabFolder.setSelection(MainTabFolder.debugTab);
				} else if (MainTabFolder.debugTab != null) {
					MainTabFolder.debugTab.dispose();
				}
			}
		};
	}

	public static SelectionListener createWsdlRepositoryTabListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Same pattern as the debug tab, but the repository tab is opened through
				// SessionManager and not selected.
				ExplorerConfig.wsdlRepositoryOpen = ((MenuItem) e.widget).getSelection();
				if (ExplorerConfig.wsdlRepositoryOpen) {
					SessionManager.openRepository();
				} else if (MainTabFolder.wsdlRepositoryTab != null) {
					MainTabFolder.wsdlRepositoryTab.dispose();
				}
			}
		};
	}

	public static SelectionListener createSecurityTabListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				ExplorerConfig.showSecurityManagerTab = ((MenuItem) e.widget).getSelection();
				if (ExplorerConfig.showSecurityManagerTab) {
					SessionManager.createSecurityTab();
					MainTabFolder.tabFolder.setSelection(MainTabFolder.securityTab);
				} else if (MainTabFolder.securityTab != null) {
					MainTabFolder.securityTab.dispose();
				}
			}
		};
	}

	/**
	 * DPWS > DPWS Version: which = 1 for DPWS 2006, 2 for DPWS 1.1.
	 */
	public static SelectionListener createDpwsVersionListener(final DPWSProtocolVersion version, final int which) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				boolean active = ((MenuItem) e.widget).getSelection();
				// Any value of which other than 1 sets useDpws11. Example: which 2 with the item
				// unchecked makes useDpws11 false and deactivates the version in the stack.
				if (which == 1) {
					ExplorerConfig.useDpws2006 = active;
				} else {
					ExplorerConfig.useDpws11 = active;
				}
				setDpwsVersion(version, active);
			}
		};
	}

	/**
	 * Activates or deactivates the DPWS version in the stack.
	 */
	public static void setDpwsVersion(DPWSProtocolVersion version, boolean active) {
		// Public, so the DPWS version can be set in the stack without a menu event.
		if (active) {
			DPWSProperties.getInstance().activateDPWSVersion(version);
		} else {
			DPWSProperties.getInstance().deactivateDPWSVersion(version);
		}
	}

	public static SelectionListener createJmedsPropertiesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new PropertyDialog().open();
			}
		};
	}

	/**
	 * Extras > Show System Properties: a read-only, sorted list of the Java system properties.
	 */
	public static SelectionListener createSystemPropertiesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A child of the main shell and not modal; each click opens a further window.
				Shell shell = new Shell(MainWindow.shell, SWT.SHELL_TRIM);
				shell.setText("System Properties");
				shell.setLayout(new FillLayout());
				Table table = new Table(shell, SWT.BORDER | SWT.FULL_SELECTION);
				table.setHeaderVisible(true);
				table.setLinesVisible(true);
				new TableColumn(table, SWT.NONE).setText("Property");
				new TableColumn(table, SWT.NONE).setText("Value");
				// The TreeMap sorts the rows by key; String.valueOf turns any null into the text
				// "null".
				for (Map.Entry<Object, Object> p : new TreeMap<Object, Object>(System.getProperties()).entrySet()) {
					new TableItem(table, SWT.NONE).setText(new String[] { String.valueOf(p.getKey()), String.valueOf(p.getValue()) });
				}
				// Columns are packed after the rows are added, so widths fit the longest text.
				for (TableColumn column : table.getColumns()) {
					column.pack();
				}
				shell.setSize(700, 500);
				shell.open();
			}
		};
	}

	public static SelectionListener createPreferencesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NetworkWidgets.open();
			}
		};
	}

	public static SelectionListener createHelpContentsListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only one help window is opened; later clicks bring the open one to the front.
				if (HelpWindow.isWindowOpen) {
					HelpWindow.setActive();
				} else {
					new HelpWindow(SWT.SHELL_TRIM);
				}
			}
		};
	}

	public static SelectionListener createLicenseListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new LicenseDialog(SWT.SHELL_TRIM);
			}
		};
	}

	public static SelectionListener createAboutListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				new AboutDialog(SWT.NO_TRIM | SWT.MIN).open();
			}
		};
	}
}
