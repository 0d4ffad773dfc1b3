/*
 * Builds the filter-row editor that matches a device by type. It has a "Namespace/Porttype" label
 * and a text field whose contents must pass the URI check, and it produces a FilterItemDeviceType.
 * createControls lays out the label and field. bindModel copies the model's port type into the
 * field and so needs createControls to have run already. refreshState recolours the field after
 * each check. createModel joins the field text with the NOT and AND/OR choices from the inherited
 * controls.
 */
package org.minovel.jmeds.explorer3.view.main.filter.items;

import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.filter.FilterItemDeviceType;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.resources.UiResources;
import flattened.filtermodel.UnaryFilterItem;
import flattened.util.StatementValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DeviceTypeFilterItem extends FilterItem {
	private Label namespaceLabel;
	public Text namespaceField;
	/**
	 * Taken from the FilterGroup's parent in bindModel and passed to the field's modify listener.
	 */
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		parentComposite = parent.getParent();
		// Null or non-matching models leave the field text alone. refreshState below still runs.
		if ((filterItemModel != null) && (filterItemModel instanceof FilterItemDeviceType)) {
			FilterItemDeviceType filterItemModelDeviceType = (FilterItemDeviceType)filterItemModel;
			namespaceField.setText(filterItemModelDeviceType.getPortType());
		}
		refreshState();
	}
	
	@Override
	public void createControls() {
		super.createControls();

		// The label has no layout data, so it takes a single grid cell ahead of the field.
		namespaceLabel = new Label(controlParent, SWT.NONE);
		namespaceLabel.setText("Namespace/Porttype");
		
		namespaceField = new Text(controlParent, SWT.BORDER);
    	GridData textLData = new GridData();
    	textLData.horizontalAlignment = GridData.FILL;
    	textLData.grabExcessHorizontalSpace = true;
    	// Three columns, placed after the one-cell label.
    	textLData.horizontalSpan = 3;
    	namespaceField.setLayoutData(textLData);
    	namespaceField.setToolTipText("Filter Item statement.");
    	// The listener captures parentComposite as it is when createControls executes.
    	namespaceField.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}
	
	@Override
	public void refreshState() {
		super.refreshState();
		
		// The namespace or port type must parse as a URI, and the outcome replaces the inherited
		// valid flag.
		this.valid = StatementValidator.isValidUri(namespaceField.getText());
		
		Color colorIndicator = (valid) ? (UiResources.validColor) : (UiResources.invalidColor);
		namespaceField.setBackground(colorIndicator);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		// The label is greyed out together with the field, so the row reads as disabled as a
		// whole.
		namespaceLabel.setEnabled(enabled);
		namespaceField.setEnabled(enabled);	
	}
	
	@Override
	public UnaryFilterItem createModel() {
		LogicalOperator logOpUnary = (notButton.getSelection()) ? (LogicalOperator.NOT) : (null);
		LogicalOperator logOpBinary = null;
		if (binaryOpCombo.getVisible()) {
			// Visible combo: "AND" maps to AND and anything else to OR. Hidden combo: null.
			logOpBinary = (binaryOpCombo.getText().equals("AND")) ? (LogicalOperator.AND) : (LogicalOperator.OR);
		}
		return new FilterItemDeviceType(namespaceField.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.DEVICE;
	}
	
	@Override
	public String getName() {
		return "Device Type";
	}
}
