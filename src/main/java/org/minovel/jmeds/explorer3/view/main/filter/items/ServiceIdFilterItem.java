/*
 * Builds the filter-row editor that matches a service by its ID. It is one text field checked as a
 * URI and converted to a FilterItemServiceId. createControls builds the field, bindModel copies
 * the model's serviceId into it and recomputes validity, and createModel reads the field together
 * with the NOT checkbox and binary operator combo from FilterItem. bindModel writes to the field,
 * so createControls must have run before it. setEnabled toggles the field along with the inherited
 * controls.
 */
package org.minovel.jmeds.explorer3.view.main.filter.items;

import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.filter.FilterItemServiceId;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.resources.UiResources;
import flattened.filtermodel.UnaryFilterItem;
import flattened.util.StatementValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ServiceIdFilterItem extends FilterItem {
	public Text idField;
	private Composite parentComposite;
	
	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		// The FilterGroup's parent becomes the composite passed to the modify listener.
		parentComposite = parent.getParent();
		// Any model that is null or not a FilterItemServiceId leaves the field text as it was, and
		// refreshState recolours it either way.
		if ((filterItemModel != null) && (filterItemModel instanceof FilterItemServiceId)) {
			FilterItemServiceId filterItemModelServiceID = (FilterItemServiceId)filterItemModel;
			idField.setText(filterItemModelServiceID.serviceId);
		}
		refreshState();
	}
	
	@Override
	public void createControls() {
		super.createControls();
		
		idField = new Text(controlParent, SWT.BORDER);
    	// Starts with the valid colour. The first refreshState call, made at the end of bindModel,
    	// replaces it based on the actual text.
    	idField.setBackground(UiResources.validColor);
    	GridData textLData = new GridData();
    	textLData.horizontalAlignment = GridData.FILL;
    	textLData.grabExcessHorizontalSpace = true;
    	textLData.horizontalSpan = 4;
    	idField.setLayoutData(textLData);
    	idField.setToolTipText("Filter Item statement.");
    	// parentComposite is read now, when the listener is built.
    	idField.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}
	
	@Override
	public void refreshState() {
		super.refreshState();

		// The service ID must pass the URI check, and this replaces the inherited valid flag.
		valid = StatementValidator.isValidUri(idField.getText());
		
		Color colorIndicator = (valid) ? (UiResources.validColor) : (UiResources.invalidColor);
		idField.setBackground(colorIndicator);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		idField.setEnabled(enabled);
	}
	
	@Override
	public UnaryFilterItem createModel() {
		LogicalOperator logOpUnary = (notButton.getSelection()) ? (LogicalOperator.NOT) : (null);
		LogicalOperator logOpBinary = null;
		if (binaryOpCombo.getVisible()) {
			// With the combo visible, only exactly "AND" produces AND and other text produces OR.
			// With it hidden, the operator stays null.
			logOpBinary = (binaryOpCombo.getText().equals("AND")) ? (LogicalOperator.AND) : (LogicalOperator.OR);
		}
		return new FilterItemServiceId(idField.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.SERVICE;
	}
	
	@Override
	public String getName() {
		return "Service ID";
	} 	
}
