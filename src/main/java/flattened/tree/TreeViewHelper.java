/*
 * Builds the selection listeners behind the menu items that act on the device tree: removing,
 * expanding, collapsing, clearing, refreshing and resolving nodes, changing icon sizes and toolbar
 * text, and opening the device starter. Tree changes go through the single AuthSession and its
 * TreeUpdater, while view-only actions call the device tree's viewer in MainTabFolder directly.
 * Work that can reach the network, such as a new search or resolving devices, runs on a new thread
 * so the UI thread is not blocked. refreshItem lays out the cell editors that ElementTreeEditor
 * keeps on tree items.
 */
package flattened.tree;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.devicetable.DeviceStarterWindow;
import flattened.elementtree.ElementTreeEditor;
import flattened.gui.MainTabFolder;
import flattened.gui.ToolbarPanel;
import flattened.session.AuthSession;
import flattened.views.AppLocator;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.AbstractTreeViewer;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.minovel.jmeds.service.reference.DeviceReference;

/**
 * Listeners of the Device, View and Extras menus that act on the device tree, and helpers for
 * trees.
 */
public class TreeViewHelper {

	/**
	 * @return the nodes selected in the device tree
	 */
	@SuppressWarnings("unchecked")
	public static List<ViewOptions> selectedNodes() {
		// The device tree holds only ViewOptions nodes, so the unchecked cast of the selection
		// holds.
		return MainTabFolder.deviceTreeRef.viewer.getStructuredSelection().toList();
	}

	public static SelectionListener createRemoveNodesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (ViewOptions node : selectedNodes()) {
					// Devices go through removeDevice, which also drops the deviceReferences entry
					// so a later hello or search adds them again; services, operations and event
					// sources just lose their node.
					if (node.getValue() instanceof DeviceReference) {
						AuthSession.getInstance().getTreeUpdater().removeDevice((DeviceReference) node.getValue());
					}
					else {
						AuthSession.getInstance().getTreeUpdater().removeNode(node);
					}
				}
			}
		};
	}

	public static SelectionListener createExpandTreeListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MainTabFolder.deviceTreeRef.viewer.expandAll();
			}
		};
	}

	public static SelectionListener createCollapseTreeListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				MainTabFolder.deviceTreeRef.viewer.collapseAll();
			}
		};
	}

	public static SelectionListener createExpandChildListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (ViewOptions node : selectedNodes()) {
					// ALL_LEVELS opens every descendant of each selected node, not only its direct
					// children.
					MainTabFolder.deviceTreeRef.viewer.expandToLevel(node, AbstractTreeViewer.ALL_LEVELS);
				}
			}
		};
	}

	public static SelectionListener createCollapseChildListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				for (ViewOptions node : selectedNodes()) {
					MainTabFolder.deviceTreeRef.viewer.collapseToLevel(node, AbstractTreeViewer.ALL_LEVELS);
				}
			}
		};
	}

	/**
	 * Empties the device view and searches the network anew.
	 */
	public static SelectionListener createResetListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The tree is emptied before the views are reset and the search starts, so devices
				// found by the search land in an empty tree.
				AuthSession.getInstance().clearTree();
				AppLocator.resetViews();
				// The search runs on its own thread; searchIfDue decides whether a search actually
				// runs now.
				new Thread(() -> Explorer3Client.getInstance().searchIfDue()).start();
			}
		};
	}

	public static SelectionListener createRefreshDeviceViewListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AuthSession.getInstance().refresh(ExplorerConfig.getRoot(), true);
			}
		};
	}

	public static SelectionListener createClearDeviceViewListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				AuthSession.getInstance().clearTree();
				AppLocator.resetViews();
			}
		};
	}

	public static SelectionListener createDeviceIconSizeListener(final int size) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Radio menu items also fire when they are deselected; only the item becoming
				// selected applies its size.
				if (((MenuItem) e.widget).getSelection()) {
					ExplorerConfig.deviceViewIconSize = size;
					// The viewer is rebuilt so the new icon size takes effect.
					MainTabFolder.deviceTreeRef.createViewer();
				}
			}
		};
	}

	public static SelectionListener createMenuIconSizeListener(final int size) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				if (((MenuItem) e.widget).getSelection()) {
					ExplorerConfig.menuIconSize = size;
					// The toolbar is resized to the new icon size.
					ToolbarPanel.resize();
				}
			}
		};
	}

	public static SelectionListener createShowIconTextListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The check state of the item is the new setting, both when turned on and off.
				ExplorerConfig.showToolbarText = ((MenuItem) e.widget).getSelection();
				ToolbarPanel.resize();
			}
		};
	}

	/**
	 * Resolves the selected devices that are not resolved yet, off the UI thread.
	 */
	public static SelectionListener createResolveDevicesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				final List<DeviceReference> devices = new ArrayList<DeviceReference>();
				// The selection is read here on the UI thread, before the work moves to another
				// thread.
				for (ViewOptions node : selectedNodes()) {
					// Nodes already RESOLVED are skipped; unresolved and unreachable devices are
					// tried again.
					if (node.getValue() instanceof DeviceReference && node.state != ViewOptions.RESOLVED) {
						devices.add((DeviceReference) node.getValue());
					}
				}
				// addResolvedDevice fetches services from the device, so it runs off the UI
				// thread, one device after another in selection order.
				new Thread(() -> devices.forEach(AuthSession.getInstance().getTreeUpdater()::addResolvedDevice)).start();
			}
		};
	}

	public static SelectionListener createStartDevicesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DeviceStarterWindow.open();
			}
		};
	}

	public static SelectionListener createLoadPluginListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DeviceStarterWindow.loadPlugin();
			}
		};
	}

	public static SelectionListener createCreateAndLoadPluginListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				DeviceStarterWindow.createAndLoadPlugin();
			}
		};
	}

	/**
	 * Lays out the cell editors of every row of the item's tree again, after rows below the item
	 * were rebuilt.
	 */
	public static void refreshItem(TreeItem item) {
		// Starts from the top-level items of the whole tree, not just the given item, as rows
		// above and below may have moved.
		layoutEditors(item.getParent().getItems());
	}

	@SuppressWarnings("unchecked")
	private static void layoutEditors(TreeItem[] items) {
		for (TreeItem item : items) {
			// Editors are kept as a list under ITEM_EDITOR_KEY in each item's data; items without
			// editors return null and are skipped.
			List<TreeEditor> editors = (List<TreeEditor>) item.getData(ElementTreeEditor.ITEM_EDITOR_KEY);
			if (editors != null) {
				editors.forEach(TreeEditor::layout);
			}
			// Recurses into every child item, including those of collapsed rows.
			layoutEditors(item.getItems());
		}
	}
}
