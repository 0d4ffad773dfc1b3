/*
 * Builds the filter-row editor that matches a service by type. It has a "Namespace/Porttype" label
 * and a text field that must hold a valid URI, and it produces a FilterItemServiceType in the
 * SERVICE category. createControls lays out the label and field. bindModel copies the model's
 * portTypeName into the field and revalidates, and it depends on createControls having run.
 * setEnabled greys the label and field along with the inherited controls. createModel combines the
 * field text with the NOT checkbox and binary operator combo.
 */
package org.minovel.jmeds.explorer3.view.main.filter.items;

import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.filter.FilterItemServiceType;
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

public class ServiceTypeFilterItem extends FilterItem {
	private Label typeLabel;
	public Text typeField;
	/**
	 * Set in bindModel to the FilterGroup's parent and handed to the field's modify listener.
	 */
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		parentComposite = parent.getParent();
		// Null or other model types leave the field as it is, and refreshState still re-evaluates
		// it.
		if ((filterItemModel != null) && (filterItemModel instanceof FilterItemServiceType)) {
			FilterItemServiceType filterItemModelServiceType = (FilterItemServiceType)filterItemModel;
			typeField.setText(filterItemModelServiceType.portTypeName);
		}
		refreshState();
	}
	
	@Override
	public void createControls() {
		super.createControls();

		// Without layout data the label uses one grid cell, and the field after it spans three.
		typeLabel = new Label(controlParent, SWT.NONE);
		typeLabel.setText("Namespace/Porttype");
		
		typeField = new Text(controlParent, SWT.BORDER);
    	GridData textLData = new GridData();
    	textLData.horizontalAlignment = GridData.FILL;
    	textLData.grabExcessHorizontalSpace = true;
    	textLData.horizontalSpan = 3;
    	typeField.setLayoutData(textLData);
    	typeField.setToolTipText("Filter Item statement.");
    	// The listener is built with parentComposite's value at this moment.
    	typeField.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}
	
	@Override
	public void refreshState() {
		super.refreshState();
		
		// The port type name must be a valid URI. The result overwrites the inherited valid flag.
		this.valid = StatementValidator.isValidUri(typeField.getText());
		
		Color colorIndicator = (valid) ? (UiResources.validColor) : (UiResources.invalidColor);
		typeField.setBackground(colorIndicator);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		typeLabel.setEnabled(enabled);
		typeField.setEnabled(enabled);	
	}
	
	@Override
	public UnaryFilterItem createModel() {
		LogicalOperator logOpUnary = (notButton.getSelection()) ? (LogicalOperator.NOT) : (null);
		LogicalOperator logOpBinary = null;
		if (binaryOpCombo.getVisible()) {
			// Only exactly "AND" yields AND, other visible text yields OR, and a hidden combo
			// leaves null.
			logOpBinary = (binaryOpCombo.getText().equals("AND")) ? (LogicalOperator.AND) : (LogicalOperator.OR);
		}
		// The type text is passed through unchanged, even when the field is marked invalid.
		return new FilterItemServiceType(typeField.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.SERVICE;
	}
	
	@Override
	public String getName() {
		return "Service Type";
	}
}
