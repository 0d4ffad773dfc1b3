/*
 * Builds the filter-row editor that matches a device by scope. It has a value field, a label and a
 * read-only combo of matching algorithms, and the result is a ScopeFilterItem holding both. The
 * chosen algorithm decides which validator checks the value, so both controls report edits through
 * the same listener and trigger a revalidation. bindModel fills both controls from an existing
 * model, so the controls must already exist. setEnabled toggles the label, field and combo
 * together with the inherited controls.
 */
package org.minovel.jmeds.explorer3.view.main.filter.items;

import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.filter.ScopeFilterItem;
import flattened.config.ExplorerConfig.LogicalOperator;
import flattened.resources.UiResources;
import flattened.filtermodel.UnaryFilterItem;
import flattened.util.StatementValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DeviceScopeFilterItem extends FilterItem {
	private Label matchLabel;
	public Combo algorithmCombo;
	/**
	 * Spans two columns, leaving room in the row for the label and combo added after it.
	 */
	public Text valueField;
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		parentComposite = parent.getParent();
		if ((filterItemModel != null) && (filterItemModel instanceof ScopeFilterItem)) {
			ScopeFilterItem filterItemModelScope = (ScopeFilterItem)filterItemModel;
			valueField.setText(filterItemModelScope.scope);
			// On a read-only SWT combo, setText only takes effect when the text matches one of its
			// items; otherwise the previous selection stays.
			algorithmCombo.setText(filterItemModelScope.matchAlgo);
		}
		refreshState();
	}
	
	@Override
	public void createControls() {
		super.createControls();

		valueField = new Text(controlParent, SWT.BORDER);
	    GridData textLData = new GridData();
	    textLData.horizontalAlignment = GridData.FILL;
	    textLData.grabExcessHorizontalSpace = true;
	    textLData.horizontalSpan = 2;
	    valueField.setLayoutData(textLData);
	    valueField.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	    
	    matchLabel = new Label(controlParent, SWT.NONE);
		matchLabel.setText("Matching Algorithms:");
		
		GridData comboMAlgoLData = new GridData();
		algorithmCombo = new Combo(controlParent, SWT.DROP_DOWN | SWT.READ_ONLY);
	    algorithmCombo.setItems(UiResources.matchAlgorithms);
	    // Starts on the first entry of UiResources.matchAlgorithms, so refreshState sees a
	    // concrete algorithm from the start.
	    algorithmCombo.select(0);
	    algorithmCombo.setLayoutData(comboMAlgoLData);
	    // Registering the same listener here means switching algorithm is reported like editing
	    // the value, so the value is re-checked against the new rule.
	    algorithmCombo.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}
	
	@Override
	public void refreshState() {
		super.refreshState();
		
		// the validation depends on the selected matching algorithm
		if (algorithmCombo.getText().equals("rfc3986")) {
			valid = StatementValidator.isValidUri(valueField.getText());
		}
		else if (algorithmCombo.getText().equals("strcmp0")) {
			valid = StatementValidator.isValidString(valueField.getText());
		}
		
		// The colour follows valid whichever branch ran, including when neither did.
		Color colorIndicator = (valid) ? (UiResources.validColor) : (UiResources.invalidColor);
	    valueField.setBackground(colorIndicator);
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		matchLabel.setEnabled(enabled);
		valueField.setEnabled(enabled);
		algorithmCombo.setEnabled(enabled);
	}
	
	@Override
	public UnaryFilterItem createModel() {
		LogicalOperator logOpUnary = (notButton.getSelection()) ? (LogicalOperator.NOT) : (null);
		LogicalOperator logOpBinary = null;
		if (binaryOpCombo.getVisible()) {
			// Only exactly "AND" gives AND. Other visible text gives OR, and a hidden combo leaves
			// null.
			logOpBinary = (binaryOpCombo.getText().equals("AND")) ? (LogicalOperator.AND) : (LogicalOperator.OR);
		}
		// The algorithm text is stored as shown in the combo, alongside the raw value text.
		return new ScopeFilterItem(valueField.getText(), algorithmCombo.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.DEVICE;
	}
	
	@Override
	public String getName() {
		return "Device Scope";
	}
}
