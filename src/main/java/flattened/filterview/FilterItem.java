package flattened.filterview;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.filter2.FilterGroup;
import flattened.filtermodel.UnaryFilterItem;

/**
 * Base of the filter item rows of the device filter manager and the message filter manager.
 * A row holds a remove button, a NOT check box, the four columns of the subclass and the
 * AND/OR combo that joins it to the next row. The combo stays hidden while the row is the last
 * one of its group.
 */
public abstract class FilterItem {

	/** The kind of object an item filters. */
	public enum FilterCategory {
		DEVICE, SERVICE, OBJECT
	}

	/** The row that holds the controls of this item. */
	protected Composite controlParent;
	protected Button notButton;
	public Combo binaryOpCombo;
	/** The group this item is attached to. */
	public FilterGroup group;
	private Button removeButton;
	/** Whether the statement of this item can be used. */
	public boolean valid = false;

	/**
	 * Builds the row of this item in the given group and shows the given model in it.
	 * 
	 * @param parent The group the item is added to.
	 * @param filterItemModel The model to show, or null for an empty row.
	 */
	public void attachTo(FilterGroup parent, UnaryFilterItem filterItemModel) {
		group = parent;
		controlParent = new Composite(parent.groupBox, SWT.NONE);
		// Seven columns: remove button, NOT box, the subclass's four controls and the operator
		// combo. A subclass adding more or fewer controls pushes the combo out of line.
		GridLayout rowLayout = new GridLayout(7, false);
		rowLayout.marginHeight = 0;
		rowLayout.marginWidth = 0;
		controlParent.setLayout(rowLayout);
		GridData rowData = new GridData(GridData.FILL_HORIZONTAL);
		// The row spans every column of the group box, so it takes one full line of the group's
		// grid.
		rowData.horizontalSpan = ((GridLayout) parent.groupBox.getLayout()).numColumns;
		controlParent.setLayoutData(rowData);
		// Order matters: the subclass controls must be created before the combo to sit left of it,
		// and bindModel runs last because it sets notButton and the combo.
		createControls();
		binaryOpCombo = new Combo(controlParent, SWT.READ_ONLY);
		binaryOpCombo.setItems(new String[] { "AND", "OR" });
		binaryOpCombo.select(0);
		binaryOpCombo.setToolTipText("Select type of boolean operation used for combination with the next item.");
		binaryOpCombo.setVisible(false);
		binaryOpCombo.addSelectionListener(refreshListener());
		bindModel(parent, filterItemModel);
	}

	/**
	 * Shows the operators of the given model. Subclasses show its statement.
	 */
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		if (filterItemModel != null) {
			notButton.setSelection(filterItemModel.unaryOp == LogicalOperator.NOT);
			// Any operator other than OR shows as AND.
			binaryOpCombo.setText(filterItemModel.getBinaryOp() == LogicalOperator.OR ? "OR" : "AND");
		}
	}

	/**
	 * Builds the remove button and the NOT check box. Subclasses add four grid columns.
	 */
	public void createControls() {
		removeButton = new Button(controlParent, SWT.PUSH | SWT.CENTER);
		removeButton.setText("-");
		removeButton.setToolTipText("Remove this Filter Item.");
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				group.removeFilterItem(FilterItem.this);
			}
		});
		notButton = new Button(controlParent, SWT.CHECK);
		notButton.setText("NOT");
		notButton.setToolTipText("Negate this Filter Item.");
		notButton.addSelectionListener(refreshListener());
	}

	private SelectionAdapter refreshListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				group.refreshManagers();
			}
		};
	}

	/**
	 * Validates the statement and colours its field. Subclasses set {@link #valid}.
	 */
	public void refreshState() {
	}

	public void setEnabled(boolean enabled) {
		removeButton.setEnabled(enabled);
		notButton.setEnabled(enabled);
		binaryOpCombo.setEnabled(enabled);
	}

	/**
	 * Removes the row of this item.
	 */
	public void dispose() {
		// Disposing the row composite also disposes every control in it, the combo included.
		controlParent.dispose();
	}

	/**
	 * @return The filter model of the row as it is now.
	 */
	public abstract UnaryFilterItem createModel();

	public abstract FilterCategory getCategory();

	/**
	 * @return The name shown in the manager's item combo.
	 */
	public abstract String getName();
}
