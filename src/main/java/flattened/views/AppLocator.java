package flattened.views;

import flattened.config.ViewOptions;
import flattened.service.MainShell;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.widgets.Composite;
import org.minovel.jmeds.service.DefaultEventSource;

/**
 * Registry of the parameter views, one per operation or event source, shown one at a time in
 * MainShell.viewArea. Event callbacks look views up from stack threads, so the registry is
 * synchronized.
 */
public class AppLocator {
	/**
	 * Views are keyed by the node's value (the operation or event source), not by the tree node.
	 */
	private static final Map<Object, MainWindow> views = new HashMap<Object, MainWindow>();
	private static MainWindow current;

	/**
	 * Shows the view of an operation or event source node, creating it on first use.
	 */
	public static synchronized void show(ViewOptions node) {
		Object key = node.getValue();
		MainWindow view = views.get(key);
		// A view that was disposed elsewhere is built anew rather than shown.
		if (view == null || view.isDisposed()) {
			view = key instanceof DefaultEventSource ? new EventView(MainShell.viewArea, node) : new MainWindow(MainShell.viewArea, node);
			views.put(key, view);
			// ElementTreeEditor reaches the view it fills through getMainWindow.
			current = view;
			view.refreshTree();
			view.showOutput();
		}
		current = view;
		// topControl only takes effect under a StackLayout, so the view area is given one on the
		// first show.
		if (!(MainShell.viewArea.getLayout() instanceof StackLayout)) {
			MainShell.viewArea.setLayout(new StackLayout());
		}
		((StackLayout) MainShell.viewArea.getLayout()).topControl = view;
		// A StackLayout switches controls only when layout() runs after topControl changes.
		MainShell.viewArea.layout();
		// The editors are positioned after the stack has sized the view, so they line up with
		// their rows.
		view.layoutEditors();
	}

	/**
	 * The view of an operation or event source, or null if it has none.
	 */
	public static synchronized Composite getView(Object key) {
		return views.get(key);
	}

	/**
	 * The view shown now.
	 */
	public static synchronized MainWindow getMainWindow() {
		return current;
	}

	/**
	 * Disposes all views.
	 */
	public static synchronized void resetViews() {
		// The map is cleared after the loop, not during it, so disposing views while iterating
		// leaves the iteration intact.
		for (MainWindow view : views.values()) {
			view.dispose();
		}
		views.clear();
		current = null;
	}

	/**
	 * Disposes the views of a node that is removed from the tree and of its children.
	 */
	public static synchronized void removeViews(TreeNode node) {
		MainWindow view = views.remove(node.getValue());
		if (view != null) {
			// current is cleared so that getMainWindow never returns a disposed view.
			if (view == current) {
				current = null;
			}
			view.dispose();
		}
		// A leaf node may return null for getChildren.
		if (node.getChildren() != null) {
			for (TreeNode child : node.getChildren()) {
				removeViews(child);
			}
		}
	}
}
