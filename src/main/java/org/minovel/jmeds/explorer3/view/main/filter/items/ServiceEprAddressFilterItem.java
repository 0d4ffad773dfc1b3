/*
 * Builds the filter-row editor that matches a service by its endpoint reference address. It is a
 * single text field validated as a URI and turned into a ServiceUuidFilterItem in the SERVICE
 * category. bindModel records the group's parent composite, copies an existing model's uuid into
 * the field and revalidates. The field must already exist when bindModel runs, so createControls
 * comes first. createModel also reads the inherited NOT checkbox and the visibility and text of
 * the binary operator combo.
 */
package org.minovel.jmeds.explorer3.view.main.filter.items;

import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.filter.ServiceUuidFilterItem;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.resources.UiResources;
import flattened.filtermodel.UnaryFilterItem;
import flattened.util.StatementValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ServiceEprAddressFilterItem extends FilterItem {
	/**
	 * Public, so code outside the class can reach the address text directly.
	 */
	public Text addressField;
	private Composite parentComposite;
	
	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		// The composite for the listener is the FilterGroup's parent, not the group.
		parentComposite = parent.getParent();
		// Only a ServiceUuidFilterItem populates the field. Null or other types skip straight to
		// refreshState.
		if ((filterItemModel != null) && (filterItemModel instanceof ServiceUuidFilterItem)) {
			ServiceUuidFilterItem filterItemModelEPRAddress = (ServiceUuidFilterItem)filterItemModel;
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
    	// The listener is created with parentComposite's current value.
    	addressField.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}
	
	@Override
	public void refreshState() {
		super.refreshState();
		
		// The address must be a valid URI. The result is stored in the inherited valid flag and
		// picks the colour.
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
		if (binaryOpCombo.getVisible()) {
			// Exactly "AND" gives AND and any other text gives OR. A hidden combo keeps the
			// operator null.
			logOpBinary = (binaryOpCombo.getText().equals("AND")) ? (LogicalOperator.AND) : (LogicalOperator.OR);
		}
		// The address text goes into the model unchanged, whether or not valid is true.
		return new ServiceUuidFilterItem(addressField.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.SERVICE;
	}
	
	@Override
	public String getName() {
		return "Service Endpoint Reference Address";
	} 	
}
