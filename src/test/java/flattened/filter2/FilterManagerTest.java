/*
 * Drives the device filter manager through its SWT widgets on the UI thread and checks how it is
 * shown, how it validates its items and how Apply narrows the device tree. Class setup starts the
 * program and an ExampleDevice, then polls the client until the tree has at least one row, so each
 * test can compare row counts before and after a filter. Widget work runs inside ui(...) blocks,
 * while row counts are read through treeRows between those blocks. The tests share the
 * FilterManager singleton and ExplorerConfig, so the second test releases Apply and removes its
 * group at the end.
 */
package flattened.filter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.minovel.jmeds.explorer3.UiTestSupport.ui;
import static org.minovel.jmeds.explorer3.UiTestSupport.waitFor;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.minovel.jmeds.example.ExampleDevice;
import org.minovel.jmeds.explorer3.UiTestSupport;
import org.minovel.jmeds.explorer3.view.main.filter.items.DeviceTypeFilterItem;
import org.minovel.jmeds.explorer3.view.main.filter.items.ServiceIdFilterItem;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.gui.MainMenu;
import flattened.gui.MainTabFolder;
import flattened.gui.ToolbarPanel;

/**
 * The device filter manager as the program joins it: shown from the menu, edited, and applied to
 * the device tree holding the stand-in device.
 */
public class FilterManagerTest {

	/**
	 * Started once for the whole class and stopped after all tests; it supplies the tree rows that
	 * the filters hide or keep.
	 */
	private static ExampleDevice device;

	@BeforeClass
	public static void startProgramAndDevice() {
		UiTestSupport.start();
		device = new ExampleDevice();
		device.start();
		// searchIfDue is called on every poll, so the client keeps searching until the device
		// shows up, for at most 20000 ms.
		waitFor(() -> {
			Explorer3Client.getInstance().searchIfDue();
			return treeRows() > 0;
		}, 20000);
	}

	@AfterClass
	public static void stopDevice() {
		device.stop();
	}

	private static int treeRows() {
		// Counts only the top-level items of the device tree, read on the UI thread.
		return ui(() -> MainTabFolder.deviceTreeRef.viewer.getTree().getItemCount());
	}

	private static Button applyButton() {
		// The Apply toggle is taken as the first child of the manager's filter group composite, so
		// this depends on the order in which the manager builds its widgets.
		return (Button) FilterManager.getInstance().filterGroup.getChildren()[0];
	}

	private static void click(Button button, boolean selection) {
		// setSelection alone fires no listener, so a Selection event is sent by hand, and the
		// listener sees the new state as it would after a real click.
		button.setSelection(selection);
		button.notifyListeners(SWT.Selection, new Event());
	}

	@Test
	public void menuShowsAndHidesTheManager() {
		ui(() -> {
			// The first selection opens the manager and presses the toolbar filter item; the
			// second hides it again and clears the saved showFilterManager flag.
			MainMenu.filterManagerItem.notifyListeners(SWT.Selection, new Event());
			assertTrue(FilterManager.getInstance().isVisible());
			assertTrue(ToolbarPanel.filterItem.getSelection());
			MainMenu.filterManagerItem.notifyListeners(SWT.Selection, new Event());
			assertFalse(FilterManager.getInstance().getVisible());
			assertFalse(ExplorerConfig.showFilterManager);
		});
	}

	@Test
	public void applyNarrowsTheTreeOnlyWhenEveryItemIsValid() {
		ui(() -> {
			FilterManager.init();
			FilterGroup group = FilterManager.getInstance().addGroup(null);
			group.addFilterItemByName("Device Type");
			group.addFilterItemByName("Service ID");
			// Only the first item's AND/OR combo is visible, because the last item has no
			// following item to join.
			assertEquals(2, group.filterItems.size());
			assertTrue(group.filterItems.get(0).binaryOpCombo.getVisible());
			assertFalse(group.filterItems.get(1).binaryOpCombo.getVisible());
			((DeviceTypeFilterItem) group.filterItems.get(0)).namespaceField.setText(ExampleDevice.NAMESPACE + "/Other");
			// the empty service id is invalid: Apply does not take effect
			click(applyButton(), true);
			// A failed validation pushes the toggle back up and writes nothing to
			// ExplorerConfig.filterGroups.
			assertFalse(applyButton().getSelection());
			assertNull(ExplorerConfig.filterGroups);
			((ServiceIdFilterItem) group.filterItems.get(1)).idField.setText("OtherService");
		});
		// The unfiltered row count is kept as the expected result once the OR filter lets the
		// device through again.
		int all = treeRows();
		// device type AND service id: the stand-in matches neither
		ui(() -> click(applyButton(), true));
		// Under the default AND, neither the "/Other" device type nor "OtherService" matches, so
		// every row is hidden.
		assertEquals(0, treeRows());
		ui(() -> {
			// device type OR service id: the stand-in's service id lets it pass
			FilterGroup group = FilterManager.groups.get(0);
			// Apply is released before the edits, so pressing it again takes up the new operator
			// and service id.
			click(applyButton(), false);
			group.filterItems.get(0).binaryOpCombo.setText("OR");
			((ServiceIdFilterItem) group.filterItems.get(1)).idField.setText("CalculatorService");
			click(applyButton(), true);
		});
		assertEquals(all, treeRows());
		ui(() -> {
			click(applyButton(), false);
			// Removing the only group while Apply is up leaves filterGroups null, so later tests
			// start unfiltered.
			FilterManager.getInstance().removeGroup();
		});
		assertNull(ExplorerConfig.filterGroups);
	}
}
