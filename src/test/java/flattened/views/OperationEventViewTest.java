/*
 * Checks the views that open when an operation or event node of the ExampleDevice is selected.
 * select() waits until the named node is in the tree, then selects it, and
 * AppLocator.getMainWindow() returns the view then shown. Operations are invoked by filling the
 * value fields and pressing invoke. Each node's input and output are kept in
 * ExplorerConfig.cacheEntries under a TreeNodeKey, so they outlast AppLocator.resetViews(). Event
 * views subscribe, unsubscribe and reply through EventManager.
 */
package flattened.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.minovel.jmeds.explorer3.UiTestSupport.ui;
import static org.minovel.jmeds.explorer3.UiTestSupport.waitFor;

import flattened.config.ExplorerConfig;
import flattened.config.ViewOptions;
import flattened.events.EventManager;
import flattened.gui.MainTabFolder;
import flattened.session.AuthSession;
import flattened.util.ParameterContainer;
import flattened.util.TreeNodeKey;

import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.junit.BeforeClass;
import org.junit.Test;
import org.minovel.jmeds.example.ExampleDevice;
import org.minovel.jmeds.explorer3.UiTestSupport;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.StringValue;
import org.minovel.jmeds.service.parameter.TypedElement;
import org.minovel.jmeds.service.reference.DeviceReference;

/**
 * Operation and event views of the stand-in device's nodes, selected in the device tree.
 */
public class OperationEventViewTest {

	@BeforeClass
	public static void startDevice() {
		UiTestSupport.start();
		new ExampleDevice().start();
	}

	/** Selects the node named so in the device tree, once the device is found and resolved. */
	private static ViewOptions select(String name) {
		// On each poll, if the node is missing, every known reference is added as a resolved
		// device, until the name appears or 10 s pass.
		waitFor(() -> {
			if (find(ExplorerConfig.getRoot(), name) == null) {
				for (DeviceReference ref : ExplorerConfig.deviceReferences.values()) {
					AuthSession.getInstance().getTreeUpdater().addResolvedDevice(ref);
				}
			}
			return find(ExplorerConfig.getRoot(), name) != null;
		}, 10000);
		ViewOptions node = find(ExplorerConfig.getRoot(), name);
		ui(() -> MainTabFolder.deviceTreeRef.viewer.setSelection(new StructuredSelection(node), true));
		return node;
	}

	private static ViewOptions find(TreeNode node, String name) {
		Object value = node.getValue();
		// Depth-first: an Operation or DefaultEventSource with the name matches; any other node is
		// only searched below, and the first match in child order wins.
		if (value instanceof Operation && ((Operation) value).getName().equals(name) || value instanceof DefaultEventSource && ((DefaultEventSource) value).getName().equals(name)) {
			return (ViewOptions) node;
		}
		for (TreeNode child : node.getChildren() == null ? new TreeNode[0] : node.getChildren()) {
			ViewOptions found = find(child, name);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** The value field of the input row of the element named so. */
	private static Text valueField(MainWindow view, String element) {
		for (TreeEditor editor : view.editors) {
			Object data = editor.getItem().getData();
			// Only editors in column 2 whose item holds a TypedElement with that local name count;
			// with none, an AssertionError names the element.
			if (editor.getColumn() == 2 && data instanceof TypedElement && ((TypedElement) data).getName().getLocalPart().equals(element)) {
				return (Text) editor.getEditor();
			}
		}
		throw new AssertionError("no value field for " + element);
	}

	private static void invoke(String a, String b) {
		ui(() -> {
			MainWindow view = AppLocator.getMainWindow();
			// The output is cleared first, so waiting for a first item waits for this answer.
			view.outputTree.removeAll();
			valueField(view, "a").setText(a);
			valueField(view, "b").setText(b);
			view.invokeButton.notifyListeners(SWT.Selection, new Event());
		});
		waitFor(() -> ui(() -> AppLocator.getMainWindow().outputTree.getItemCount() > 0), 5000);
	}

	/** Output root, then its first row and that row's first child as "name=value". */
	private static String output(MainWindow view) {
		TreeItem root = view.outputTree.getItem(0);
		TreeItem element = root.getItem(0);
		// An element with children shows its value in its first child; for example "Output",
		// "sum", "5.5" gives "Output|sum=5.5".
		TreeItem row = element.getItemCount() > 0 ? element.getItem(0) : element;
		return root.getText() + "|" + row.getText() + "=" + row.getText(2);
	}

	@Test
	public void invokesTheOperationAndShowsTheAnswer() {
		select("Add");
		// 2 + 3.5 gives 5.5.
		invoke("2", "3.5");
		assertEquals("Output|sum=5.5", ui(() -> output(AppLocator.getMainWindow())));
	}

	@Test
	public void keepsInputAndOutputPerNode() {
		ViewOptions add = select("Add");
		invoke("4", "1");
		// After the views are reset and the node shown again, input "4" and output 4 + 1 = "5.0"
		// are still there.
		ui(() -> AppLocator.resetViews());
		ui(() -> AppLocator.show(add));
		assertEquals("4", ui(() -> valueField(AppLocator.getMainWindow(), "a").getText()));
		assertEquals("Output|sum=5.0", ui(() -> output(AppLocator.getMainWindow())));
	}

	@Test
	public void resetDisposesAViewWhoseFieldHasTheFocus() {
		select("Add");
		MainWindow view = ui(() -> AppLocator.getMainWindow());
		ui(() -> {
			// The field has the focus when resetViews runs, and the view must still be disposed.
			valueField(view, "a").forceFocus();
			AppLocator.resetViews();
		});
		assertTrue(ui(() -> view.isDisposed()));
	}

	@Test
	public void showsAFaultAsAFault() {
		select("Add");
		// "x" for a is not a number, so the answer is a fault naming the bad input.
		invoke("x", "1");
		assertEquals("Fault: Not a number: a|InvalidNumber=a = x", ui(() -> output(AppLocator.getMainWindow())));
	}

	@Test
	public void showsEachEventWithItsCount() {
		ViewOptions ticker = select("Ticker");
		EventView view = (EventView) ui(() -> AppLocator.getMainWindow());
		ui(() -> view.subscribeButton.notifyListeners(SWT.Selection, new Event()));
		// The first event shows ID 1 in the stats label; after unsubscribe, EventManager no longer
		// lists the source.
		waitFor(() -> ui(() -> view.statsLabel.getText().matches("Event stats: Last received .* with ID 1")), 5000);
		assertTrue(ui(() -> output(view)).startsWith("Event|count="));
		ui(() -> view.unsubscribeButton.notifyListeners(SWT.Selection, new Event()));
		assertTrue(!EventManager.isSubscribed(ticker.getValue()));
	}

	@Test
	public void subscriptionEndClearsTheSubscription() {
		ViewOptions ticker = select("Ticker");
		EventView view = (EventView) ui(() -> AppLocator.getMainWindow());
		ui(() -> {
			// A duration of 1 makes the subscription end soon; the label then says so, the
			// subscription is gone and Subscribe is enabled again.
			view.duration.setSelection(1);
			view.subscribeButton.notifyListeners(SWT.Selection, new Event());
		});
		assertTrue(EventManager.isSubscribed(ticker.getValue()));
		waitFor(() -> ui(() -> view.statsLabel.getText().equals("Subscription ended")), 5000);
		assertTrue(!EventManager.isSubscribed(ticker.getValue()));
		assertTrue(ui(() -> view.subscribeButton.getEnabled()));
	}

	@Test
	public void repliesWithTheResponseEditorThenTheCachedInput() {
		ViewOptions echo = select("Echo");
		EventView view = (EventView) ui(() -> AppLocator.getMainWindow());
		// While the view is open, its response editor answers the Echo event; the cached input is
		// used once the views are reset.
		view.responseEditor.setValue("from the view");
		TypedElement cached = ((DefaultEventSource) echo.getValue()).createResponse();
		cached.setValue("from the cache");
		ParameterContainer container = ExplorerConfig.cacheEntries.get(new TreeNodeKey(echo));
		container.setInput(cached);
		ui(() -> view.subscribeButton.notifyListeners(SWT.Selection, new Event()));

		waitFor(() -> "from the view".equals(echoed(container, "answer")), 10000);
		ui(() -> AppLocator.resetViews());
		waitFor(() -> "from the cache".equals(echoed(container, "answer")), 10000);
		// With the cached input set to null, at least two more events still answer "from the
		// cache".
		container.setInput(null);
		int count = Integer.parseInt(echoed(container, "count"));
		waitFor(() -> Integer.parseInt(echoed(container, "count")) > count + 1, 10000);
		assertEquals("from the cache", echoed(container, "answer"));
		select("Echo");
		EventView again = (EventView) ui(() -> AppLocator.getMainWindow());
		ui(() -> again.unsubscribeButton.notifyListeners(SWT.Selection, new Event()));
	}

	/** A child of the last Echo event the client received. */
	private static String echoed(ParameterContainer container, String child) {
		// Null until the first event arrives; the child is read as a StringValue.
		ParameterValue event = container.getOutput();
		return event == null ? null : ((StringValue) event.get(child)).get();
	}

	@Test
	public void removingANodeDisposesItsView() {
		ViewOptions add = select("Add");
		MainWindow view = ui(() -> AppLocator.getMainWindow());
		// The grandparent of the operation node is its device node; removing it disposes the open
		// view and leaves no view for the operation.
		AuthSession.getInstance().getTreeUpdater().removeNode(add.getParent().getParent());
		waitFor(() -> ui(() -> view.isDisposed()), 5000);
		assertNull(AppLocator.getView(add.getValue()));
	}
}
