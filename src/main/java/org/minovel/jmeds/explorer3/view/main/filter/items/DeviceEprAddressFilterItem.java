/*
 * Builds the filter-row editor that matches a device by its endpoint reference address. It is one
 * text field whose text is checked as a URI and becomes a DeviceUuidFilterItem. createControls
 * builds the field. bindModel copies an existing model's uuid into it, which only works once
 * createControls has run, since the field must already exist. refreshState re-checks the text and
 * recolours the field. createModel combines the field text with the NOT checkbox and the binary
 * operator combo inherited from FilterItem.
 */
package org.minovel.jmeds.explorer3.view.main.filter.items;

import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.filter.DeviceUuidFilterItem;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.resources.UiResources;
import flattened.filtermodel.UnaryFilterItem;
import flattened.util.StatementValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DeviceEprAddressFilterItem extends FilterItem {
	public Text addressField;
	/**
	 * Set by bindModel to the FilterGroup passed in, and handed to the modify listener created in
	 * createControls.
	 */
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		parentComposite = parent;
		// A null model or one of another type leaves the field untouched. refreshState still runs
		// so the colour matches whatever text is there.
		if ((filterItemModel != null) && (filterItemModel instanceof DeviceUuidFilterItem)) {
			DeviceUuidFilterItem filterItemModelEPRAddress = (DeviceUuidFilterItem)filterItemModel;
			addressField.setText(filterItemModelEPRAddress.uuid);
		}
		refreshState();
	}
	
	@Override
	public void createControls() {
		super.createControls();

		addressField = new Text(this.controlParent, SWT.BORDER);
    	GridData textLData = new GridData();
    	textLData.horizontalAlignment = GridData.FILL;
    	textLData.grabExcessHorizontalSpace = true;
    	textLData.horizontalSpan = 4;
    	addressField.setLayoutData(textLData);
    	addressField.setToolTipText("Filter Item statement.");
    	// The listener is built with whatever parentComposite holds at the moment this line runs.
    	addressField.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}
	
	@Override
	public void refreshState() {
		super.refreshState();
		
		// valid is the inherited flag. It is overwritten here on every refresh and decides the
		// colour below.
		this.valid = StatementValidator.isValidUri(addressField.getText());
		
		Color colorIndicator = (valid) ? (UiResources.validColor) : (UiResources.invalidColor);
    	addressField.setBackground(colorIndicator);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		addressField.setEnabled(enabled);	
	}
	
	@Override
	public UnaryFilterItem createModel() {
		LogicalOperator logOpUnary = (notButton.getSelection()) ? (LogicalOperator.NOT) : (null);
		LogicalOperator logOpBinary = null;
		// A hidden combo leaves the binary operator null, so the model carries only the optional
		// NOT.
		if (binaryOpCombo.getVisible()) {
			// Only the exact text "AND" gives AND. "OR", an empty selection or any other text
			// gives OR.
			logOpBinary = (binaryOpCombo.getText().equals("AND")) ? (LogicalOperator.AND) : (LogicalOperator.OR);
		}
		return new DeviceUuidFilterItem(addressField.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.DEVICE;
	}
	
	@Override
	public String getName() {
		return "Device Endpoint Reference Address";
	} 	
}
