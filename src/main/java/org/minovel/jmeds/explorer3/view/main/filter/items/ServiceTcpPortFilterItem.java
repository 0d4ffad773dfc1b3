/*
 * Builds the filter-row editor that matches a service by TCP port. It has a single text field
 * checked by StatementValidator.isValidPort and produces a FilterItemTCPPort. bindModel copies the
 * model's port text into the field, which requires createControls to have created the field first,
 * then recomputes validity. refreshState colours the field valid or invalid. createModel adds the
 * NOT and AND/OR choices from the inherited controls to the port text.
 */
package org.minovel.jmeds.explorer3.view.main.filter.items;

import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.filter.FilterItemTCPPort;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.resources.UiResources;
import flattened.filtermodel.UnaryFilterItem;
import flattened.util.StatementValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class ServiceTcpPortFilterItem extends FilterItem {
	/**
	 * Holds the port as text. It is never parsed to a number here, and createModel passes the
	 * string on as typed.
	 */
	private Text portField;
	private Composite parentComposite;
	
	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		// The listener's composite is the group's parent rather than the FilterGroup itself.
		parentComposite = parent.getParent();
		// Only a FilterItemTCPPort fills the field. Its tcpPort is already a string, so it goes
		// straight into setText.
		if ((filterItemModel != null) && (filterItemModel instanceof FilterItemTCPPort)) {
			FilterItemTCPPort filterItemModelTCPPort = (FilterItemTCPPort)filterItemModel;
			portField.setText(filterItemModelTCPPort.tcpPort);
		}
		refreshState();
	}
	
	@Override
	public void createControls() {
		super.createControls();

		portField = new Text(controlParent, SWT.BORDER);
    	GridData textLData = new GridData();
    	textLData.horizontalAlignment = GridData.FILL;
    	textLData.grabExcessHorizontalSpace = true;
    	textLData.horizontalSpan = 4;
    	portField.setLayoutData(textLData);
    	// The listener receives parentComposite as it holds at this point.
    	portField.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}
	
	@Override
	public void refreshState() {
		super.refreshState();
		
		// The port text's check result replaces the inherited valid flag and chooses the
		// background colour.
		valid = StatementValidator.isValidPort(portField.getText());

		Color colorIndicator = (valid) ? (UiResources.validColor) : (UiResources.invalidColor);
	    portField.setBackground(colorIndicator);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		portField.setEnabled(enabled);	
	}
	
	@Override
	public UnaryFilterItem createModel() {
		LogicalOperator logOpUnary = (notButton.getSelection()) ? (LogicalOperator.NOT) : (null);
		LogicalOperator logOpBinary = null;
		if (binaryOpCombo.getVisible()) {
			// Visible combo: exactly "AND" maps to AND, and any other text, such as "OR" or empty,
			// maps to OR. Hidden combo: null.
			logOpBinary = (binaryOpCombo.getText().equals("AND")) ? (LogicalOperator.AND) : (LogicalOperator.OR);
		}
		return new FilterItemTCPPort(portField.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.SERVICE;
	}
	
	@Override
	public String getName() {
		return "Service TCP Port";
	} 	
}
