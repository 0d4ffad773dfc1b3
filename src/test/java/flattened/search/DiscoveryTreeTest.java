/*
 * Checks discovery in the device tree against an ExampleDevice started once for the class. The
 * tests cover searches and their throttle, search parameter items, Hello and Bye, the remove and
 * clear menus, adding a device by UUID, and the address filter. Top-level nodes are ViewOptions
 * under ExplorerConfig.getRoot(), found by endpoint reference. ExplorerConfig.deviceReferences,
 * the map of known references, is checked alongside the tree. After each test the search items are
 * removed, the tree is cleared and searchType goes back to 0, so each test starts from an empty
 * tree.
 */
package flattened.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.minovel.jmeds.explorer3.UiTestSupport.ui;
import static org.minovel.jmeds.explorer3.UiTestSupport.waitFor;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.gui.MainMenu;
import flattened.gui.MainTabFolder;
import flattened.gui.ToolbarPanel;
import flattened.session.AuthSession;
import flattened.searchitems.DeviceScopeItem;
import flattened.searchitems.DeviceTypeItem;

import java.lang.reflect.Field;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Widget;
import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.minovel.jmeds.example.ExampleDevice;
import org.minovel.jmeds.explorer3.UiTestSupport;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;

/**
 * Search, hello and bye, and the Device and DPWS menus on the device tree, with the stand-in
 * device.
 */
public class DiscoveryTreeTest {
	/**
	 * Shared by all tests; it is started once and not stopped in this class.
	 */
	private static ExampleDevice device;

	@BeforeClass
	public static void startDevice() {
		UiTestSupport.start();
		device = new ExampleDevice();
		device.start();
	}

	@After
	public void resetSearch() {
		ui(() -> {
			// Always removes item 0, since each removal shrinks the list.
			while (!SearchPanel.getInstance().items.isEmpty()) {
				SearchPanel.getInstance().removeParameterItem(SearchPanel.getInstance().items.get(0));
			}
			AuthSession.getInstance().clearTree();
		});
		// Back to device search, after serviceSearchAddsTheServiceBelowItsDevice sets 1.
		ExplorerConfig.searchType = 0;
	}

	/** Searches once the 3 s throttle has passed, as Search in network does. */
	private static void search() throws Exception {
		// The private static field is zeroed by reflection (null target, as it is static), so
		// searchIfDue treats the last search as long past and searches at once.
		Field last = Explorer3Client.class.getDeclaredField("lastSearchTime");
		last.setAccessible(true);
		last.setLong(null, 0L);
		Explorer3Client.getInstance().searchIfDue();
	}

	private static ViewOptions deviceNode() {
		return deviceNode(device);
	}

	private static ViewOptions deviceNode(ExampleDevice d) {
		// Returns the first top-level node whose DeviceReference has the device's endpoint
		// reference, or null.
		for (TreeNode node : children(ExplorerConfig.getRoot())) {
			if (((DeviceReference) node.getValue()).getEndpointReference().equals(d.getEndpointReference())) {
				return (ViewOptions) node;
			}
		}
		return null;
	}

	private static TreeNode[] children(TreeNode node) {
		// getChildren can be null for a node without children; that becomes an empty array.
		return node.getChildren() == null ? new TreeNode[0] : node.getChildren();
	}

	private static void menu(Widget item, ViewOptions... selected) {
		ui(() -> {
			// Selection and menu action run in one ui block, so the action sees these nodes; with
			// no nodes given, the selection is empty.
			MainTabFolder.deviceTreeRef.viewer.setSelection(new StructuredSelection(selected));
			item.notifyListeners(SWT.Selection, new Event());
		});
	}

	@Test
	public void searchFindsDeviceThenResolveFetchesServicesOperationsAndEvents() throws Exception {
		ExampleDevice fresh = new ExampleDevice();
		fresh.start();
		// The fresh device's own announcement adds it; after clearTree, only the search below can
		// bring it back, and it does so as UNRESOLVED.
		waitFor(() -> deviceNode(fresh) != null, 5000);
		ui(() -> AuthSession.getInstance().clearTree());
		search();
		waitFor(() -> deviceNode(fresh) != null, 5000);
		assertEquals(ViewOptions.UNRESOLVED, deviceNode(fresh).state);

		// a second search within 3 s is dropped
		ui(() -> AuthSession.getInstance().clearTree());
		// No throttle reset here, so this call falls within 3 s of the last search and adds
		// nothing in 500 ms.
		Explorer3Client.getInstance().searchIfDue();
		Thread.sleep(500);
		assertNull(deviceNode(fresh));

		search();
		waitFor(() -> deviceNode(fresh) != null, 5000);
		// Resolving gives the device a service child, whose first child is an Operation and second
		// a DefaultEventSource.
		menu(MainMenu.resolveDevicesItem, deviceNode(fresh));
		waitFor(() -> deviceNode(fresh).state == ViewOptions.RESOLVED, 5000);
		TreeNode service = children(deviceNode(fresh))[0];
		assertTrue(service.getValue() instanceof ServiceReference);
		assertTrue(children(service)[0].getValue() instanceof Operation);
		assertTrue(children(service)[1].getValue() instanceof DefaultEventSource);
		fresh.stop();
	}

	@Test
	public void serviceSearchAddsTheServiceBelowItsDevice() throws Exception {
		// searchType 1 searches for services; the device's node appears with a ServiceReference
		// child.
		ExplorerConfig.searchType = 1;
		search();
		waitFor(() -> deviceNode() != null && deviceNode().hasChildren(), 5000);
		assertTrue(children(deviceNode())[0].getValue() instanceof ServiceReference);
	}

	@Test
	public void typeAndScopeItemsSelectTheDevices() throws Exception {
		ui(() -> SearchPanel.getInstance().addParameterItem("Device Type"));
		DeviceTypeItem type = (DeviceTypeItem) SearchPanel.getInstance().items.get(0);
		// A device type that the device lacks finds nothing within 500 ms.
		ui(() -> type.valueText.setText("http://example.minovel.org/calculator/Other"));
		search();
		Thread.sleep(500);
		assertNull(deviceNode());

		// With the right type plus a scope item, both must match for the device to be found.
		ui(() -> type.valueText.setText("http://example.minovel.org/calculator/CalculatorDevice"));
		ui(() -> SearchPanel.getInstance().addParameterItem("Device Scope"));
		DeviceScopeItem scope = (DeviceScopeItem) SearchPanel.getInstance().items.get(1);
		// rfc3986 matches by path segments, strcmp0 only the whole scope
		ui(() -> scope.valueText.setText("http://example.minovel.org/scopes"));
		search();
		waitFor(() -> deviceNode() != null, 5000);

		ui(() -> SearchPanel.getInstance().removeParameterItem(scope));
		ui(() -> SearchPanel.getInstance().addParameterItem("Device Scope"));
		DeviceScopeItem strcmp = (DeviceScopeItem) SearchPanel.getInstance().items.get(1);
		ui(() -> {
			strcmp.valueText.setText("http://example.minovel.org/scopes");
			// Child 4 of the scope item is its match-rule combo; select() sends no event, so the
			// listener is notified by hand after entry 1 is chosen.
			Combo combo = (Combo) strcmp.getChildren()[4];
			combo.select(1);
			combo.notifyListeners(SWT.Selection, new Event());
		});
		search();
		Thread.sleep(500);
		assertNull(deviceNode());
	}

	@Test
	public void searchRunsOnlyWhenEveryItemIsValid() {
		// With no items, all are valid; an empty Service Type item is invalid until it holds a
		// URI.
		assertTrue(SearchPanel.getInstance().areAllValid());
		ui(() -> SearchPanel.getInstance().addParameterItem("Service Type"));
		assertFalse(SearchPanel.getInstance().areAllValid());
		ui(() -> SearchPanel.getInstance().items.get(0).valueText.setText("http://example.minovel.org/calculator/Calculator"));
		assertTrue(SearchPanel.getInstance().areAllValid());
	}

	@Test
	public void repeatedResultWithTheSameKeyIsIgnoredAndByeRemovesTheNode() throws Exception {
		ExampleDevice other = new ExampleDevice();
		other.start();
		waitFor(() -> ExplorerConfig.deviceReferences.containsKey(other.getEndpointReference()), 5000);
		DeviceReference ref = ExplorerConfig.deviceReferences.get(other.getEndpointReference());
		// Reporting a known reference again must not add a second top-level node.
		Explorer3Client.getInstance().deviceFound(ref, null, "DPWS");
		Thread.sleep(300);
		assertEquals(1, children(ExplorerConfig.getRoot()).length);

		// Stopping the device removes both its node and its entry in deviceReferences.
		other.stop();
		waitFor(() -> children(ExplorerConfig.getRoot()).length == 0, 5000);
		assertFalse(ExplorerConfig.deviceReferences.containsKey(other.getEndpointReference()));
	}

	@Test
	public void removeNodesAndClearDeviceViewEmptyTreeAndReferences() throws Exception {
		search();
		waitFor(() -> deviceNode() != null, 5000);
		// Removing the node also drops its reference; Clear device view, with nothing selected,
		// empties both tree and map.
		menu(MainMenu.removeNodeItem, deviceNode());
		waitFor(() -> deviceNode() == null, 5000);
		assertFalse(ExplorerConfig.deviceReferences.containsKey(device.getEndpointReference()));

		search();
		waitFor(() -> deviceNode() != null, 5000);
		menu(MainMenu.clearDeviceViewItem);
		assertEquals(0, children(ExplorerConfig.getRoot()).length);
		assertTrue(ExplorerConfig.deviceReferences.isEmpty());
	}

	@Test
	public void addDeviceByUuidShowsItResolved() {
		// A UUID without an address is enough for a RESOLVED node.
		ui(() -> SearchListeners.addDevice(device.getEndpointReference().toString(), null));
		waitFor(() -> deviceNode() != null && deviceNode().state == ViewOptions.RESOLVED, 5000);
		assertNotNull(ExplorerConfig.deviceReferences.get(device.getEndpointReference()));
	}

	@Test
	public void addDeviceByUuidAndAddressResolvesOnlyThroughTheDevicesAddress() {
		ui(() -> SearchListeners.addDevice(device.getEndpointReference().toString(), "http://192.0.2.1:9/nowhere"));
		waitFor(() -> deviceNode() != null && deviceNode().state == ViewOptions.UNREACHABLE, 5000);
		ui(() -> AuthSession.getInstance().clearTree());
		ui(() -> SearchListeners.addDevice(device.getEndpointReference().toString(), device.getXAddress()));
		waitFor(() -> deviceNode() != null && deviceNode().state == ViewOptions.RESOLVED, 5000);
	}

	@Test
	public void typeComboNamesATypeAfterADeviceScopeItem() throws Exception {
		// The private static combo is read by reflection; after a Device Scope item is added, it
		// offers Device Type.
		Field field = SearchPanel.class.getDeclaredField("paramItemCombo");
		field.setAccessible(true);
		Combo combo = (Combo) field.get(null);
		ui(() -> SearchPanel.getInstance().addParameterItem("Device Scope"));
		assertEquals("Device Type", ui(() -> combo.getText()));
	}

	@Test
	public void addressFilterSkipsDevicesOfOtherHosts() throws Exception {
		ExplorerConfig.addressFilter.getAddresses().add("192.0.2.1");
		ui(() -> ToolbarPanel.addressFilterItem.notifyListeners(SWT.Selection, new Event()));
		search();
		Thread.sleep(500);
		assertNull(deviceNode());

		ui(() -> ToolbarPanel.addressFilterItem.notifyListeners(SWT.Selection, new Event()));
		ExplorerConfig.addressFilter.getAddresses().clear();
		search();
		waitFor(() -> deviceNode() != null, 5000);
	}
}
