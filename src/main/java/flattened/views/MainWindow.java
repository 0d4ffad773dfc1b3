package flattened.views;

import flattened.config.ExplorerConfig;
import flattened.elementtree.ElementTreeEditor;
import flattened.parametertree.ParameterTreeBuilder;
import flattened.util.ParameterContainer;
import flattened.util.TreeNodeKey;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.TreeNode;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.swt.widgets.TreeItem;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.InvocationException;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.TypedElement;

/**
 * Parameter view of an operation node: the input as an editable tree (ElementTreeEditor), an
 * Invoke button and the output or fault as a read-only tree (ParameterTreeBuilder). Input and
 * last output are kept per node in ExplorerConfig.cacheEntries.
 */
public class MainWindow extends Composite {
	/**
	 * Each width array matches its column array by index, and createTree reads one width per
	 * column. A column added without a width throws.
	 */
	private static final String[] INPUT_COLUMNS = { "Element", "", "Value", "Type", "Name", "Count", "Min", "Max", "Path" }; //$NON-NLS-1$
	private static final int[] INPUT_WIDTHS = { 220, 45, 160, 110, 110, 45, 45, 45, 220 };
	private static final String[] OUTPUT_COLUMNS = { "Element", "", "Value", "Type", "Namespace" }; //$NON-NLS-1$
	private static final int[] OUTPUT_WIDTHS = { 220, 45, 160, 110, 330 };

	/** Input tree, filled by ElementTreeEditor. */
	public Tree tree;
	/** Every editor placed on the input tree; disposed when the tree is rebuilt. */
	public List<TreeEditor> editors = new ArrayList<TreeEditor>();
	protected final TreeNode node;
	protected final Tree outputTree;
	/** Row of the view's buttons, between input and output. */
	protected final Composite buttons;
	protected Button invokeButton;
	/** Title of the output root: "Output", or what a fault or an error says. */
	protected String outputTitle = "Output";
	protected String inputTitle = "Input";

	public MainWindow(Composite parent, TreeNode node) {
		super(parent, SWT.NONE);
		this.node = node;
		setLayout(new GridLayout());
		Object value = node.getValue();
		// The node value must be an Operation or a DefaultEventSource; any other value fails the
		// cast.
		new Label(this, SWT.NONE).setText(value instanceof Operation ? "Operation: " + ((Operation) value).getName() : "Event source: " + ((DefaultEventSource) value).getName());
		// The creation order fixes the grid order: label, input tree, button row, output tree.
		tree = createTree(INPUT_COLUMNS, INPUT_WIDTHS);
		buttons = new Composite(this, SWT.NONE);
		buttons.setLayout(new RowLayout());
		createButtons();
		outputTree = createTree(OUTPUT_COLUMNS, OUTPUT_WIDTHS);
	}

	/**
	 * Runs inside the constructor, so fields that an override sets have no initializer.
	 */
	protected void createButtons() {
		invokeButton = new Button(buttons, SWT.PUSH);
		invokeButton.setText("Invoke");
		invokeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				invoke();
			}
		});
	}

	private Tree createTree(String[] columns, int[] widths) {
		Tree result = new Tree(this, SWT.BORDER | SWT.FULL_SELECTION);
		result.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		result.setHeaderVisible(true);
		result.setLinesVisible(true);
		for (int i = 0; i < columns.length; i++) {
			TreeColumn column = new TreeColumn(result, SWT.LEFT);
			column.setText(columns[i]);
			column.setWidth(widths[i]);
		}
		return result;
	}

	/**
	 * The node's cache entry, created with a fresh input on first use.
	 */
	protected ParameterContainer getContainer() {
		// The cache map is shared with other threads. Lookup and insert happen under one lock, so
		// a node never gets two containers.
		synchronized (ExplorerConfig.cacheEntries) {
			ParameterContainer container = ExplorerConfig.cacheEntries.get(new TreeNodeKey(node));
			if (container == null) {
				// createInput may give null (an operation without input). refreshTree and invoke
				// both allow for that.
				container = new ParameterContainer(createInput());
				ExplorerConfig.cacheEntries.put(new TreeNodeKey(node), container);
			}
			return container;
		}
	}

	protected TypedElement createInput() {
		return ((Operation) node.getValue()).createInput();
	}

	/**
	 * Disposes the editors and rebuilds the input rows from the cached input.
	 */
	public void refreshTree() {
		// The editors are disposed before the rows are removed, so none is left over a removed
		// row.
		disposeEditors();
		tree.removeAll();
		TypedElement input = getContainer().getInput();
		if (input != null) {
			TreeItem rootItem = new TreeItem(tree, SWT.NONE);
			rootItem.setText(inputTitle);
			new ElementTreeEditor(input, rootItem);
			rootItem.setExpanded(true);
			ElementTreeEditor.expandAll(rootItem.getItems());
		}
		// The editors are laid out after the rows are expanded, so they match the final row
		// positions.
		layoutEditors();
	}

	private void disposeEditors() {
		for (TreeEditor editor : editors) {
			// Disposing a TreeEditor leaves its control alive, so the control is disposed
			// separately.
			if (editor.getEditor() != null) {
				editor.getEditor().dispose();
			}
			editor.dispose();
		}
		editors.clear();
	}

	/**
	 * The editors go first: a focused input field, released with the tree, would hand the focus
	 * to the half-released tree.
	 */
	@Override
	public void dispose() {
		disposeEditors();
		super.dispose();
	}

	public void layoutEditors() {
		for (TreeEditor editor : editors) {
			editor.layout();
		}
	}

	/**
	 * Shows the cached output, or the cached fault under the title the invocation left.
	 */
	public void showOutput() {
		ParameterContainer container = getContainer();
		// A cached fault wins over the output. A rebuilt view still has the default title, which
		// is then shown as "Fault".
		showValue(container.getFault() != null && outputTitle.equals("Output") ? "Fault" : outputTitle, container.getFault() != null ? container.getFault() : container.getOutput());
	}

	protected void showValue(String title, ParameterValue value) {
		if (isDisposed()) {
			return;
		}
		// The output tree is rebuilt from scratch on every call.
		outputTree.removeAll();
		TreeItem rootItem = new TreeItem(outputTree, SWT.NONE);
		rootItem.setText(title);
		ParameterTreeBuilder.addElement(rootItem, value);
		rootItem.setExpanded(true);
		ElementTreeEditor.expandAll(rootItem.getItems());
	}

	/**
	 * Sends the input off the UI thread; the answer or the fault lands in the cache and is shown.
	 */
	protected void invoke() {
		final Operation operation = (Operation) node.getValue();
		final ParameterContainer container = getContainer();
		// The input value is taken on the UI thread before the worker starts. A missing input
		// sends null.
		final ParameterValue value = container.getInput() == null ? null : container.getInput().getValue();
		// The button stays disabled until the answer arrives, so a view has at most one invocation
		// running.
		invokeButton.setEnabled(false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String title = "Output";
				try {
					container.setOutput(operation.invoke(value));
				} catch (InvocationException e) {
					title = "Fault: " + e.getMessage();
					container.setFault(e.getDetail());
				} catch (CommunicationException e) {
					title = "Communication error: " + e.getMessage();
					// A communication error leaves no output in the cache.
					container.setOutput(null);
				}
				final String shownTitle = title;
				// Widgets may only be touched on the UI thread, so the result is shown through
				// asyncExec.
				DPWSExplorer3.display.asyncExec(new Runnable() {
					@Override
					public void run() {
						// The view may have been disposed meanwhile. The result still stays in the
						// cache and is shown when the view is rebuilt.
						if (!isDisposed()) {
							outputTitle = shownTitle;
							invokeButton.setEnabled(true);
							showOutput();
						}
					}
				});
			}
		}, "Invoke " + operation).start();
	}

	/**
	 * Told when the subscription of the node's event source ends; nothing to do for an operation.
	 */
	public void subscriptionEnded() {
	}
}
