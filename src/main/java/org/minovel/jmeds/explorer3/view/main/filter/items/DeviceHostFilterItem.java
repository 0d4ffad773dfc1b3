/*
 * Builds the filter-row editor that matches a device by host name: a single text field checked by
 * StatementValidator.isValidHost and turned into a HostFilterItem. bindModel records the group's
 * parent composite, copies the model's host into the field and then revalidates. Because it writes
 * to the field, createControls must have run first. createModel reads the inherited NOT checkbox
 * and binary operator combo to attach logical operators to the host text.
 */
package org.minovel.jmeds.explorer3.view.main.filter.items;

import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.filter.HostFilterItem;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.resources.UiResources;
import flattened.filtermodel.UnaryFilterItem;
import flattened.util.StatementValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class DeviceHostFilterItem extends FilterItem {

	/**
	 * Holds the host name exactly as typed. createModel passes it through unchanged.
	 */
	private Text hostField;
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		// Uses the FilterGroup's parent rather than the group itself as the composite given to the
		// listener.
		parentComposite = parent.getParent();
		// Only a HostFilterItem fills the field. Null or other model types keep the current text,
		// and refreshState still recolours it.
		if ((filterItemModel != null) && (filterItemModel instanceof HostFilterItem)) {
			HostFilterItem filterItemModelHost = (HostFilterItem)filterItemModel;
			hostField.setText(filterItemModelHost.getHost());
		}
		refreshState();
	}
	
	@Override
	public void createControls() {
		super.createControls();

		hostField = new Text(controlParent, SWT.BORDER);
	    GridData textLData = new GridData();
	    textLData.horizontalAlignment = GridData.FILL;
	    textLData.grabExcessHorizontalSpace = true;
	    textLData.horizontalSpan = 4;
	    hostField.setLayoutData(textLData);
	    // The listener gets parentComposite's value as it stands when the controls are built.
	    hostField.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}
	
	@Override
	public void refreshState() {
		super.refreshState();
		
		// The result replaces the inherited valid flag on each refresh and drives the field
		// colour.
		valid = StatementValidator.isValidHost(hostField.getText());
		
		Color colorIndicator = (valid) ? (UiResources.validColor) : (UiResources.invalidColor);
	    hostField.setBackground(colorIndicator);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		hostField.setEnabled(enabled);
	}
	
	@Override
	public UnaryFilterItem createModel() {
		LogicalOperator logOpUnary = (notButton.getSelection()) ? (LogicalOperator.NOT) : (null);
		LogicalOperator logOpBinary = null;
		if (binaryOpCombo.getVisible()) {
			// Reached only when the combo is visible. Exactly "AND" maps to AND and every other
			// text to OR, so a hidden combo yields null.
			logOpBinary = (binaryOpCombo.getText().equals("AND")) ? (LogicalOperator.AND) : (LogicalOperator.OR);
		}
		return new HostFilterItem(hostField.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.DEVICE;
	}
	
	@Override
	public String getName() {
		return "Device Host Name";
	} 	
	
}
