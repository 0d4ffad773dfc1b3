/*
 * Builds a filter editor row whose model holds a source address prefix, entered in one bordered
 * text field. createControls lays the field across four grid columns and attaches the shared
 * modify listener. bindModel fills it from a bound FilterItemFromAddress model's prefix before
 * calling refreshState. createModel copies the field's text, with the inherited NOT and
 * binary-operator choices, into a new FilterItemFromAddress.
 */
package org.minovel.jmeds.explorer3.view.main.filter.messagefilteritems;

import flattened.config.ExplorerConfig;
import flattened.filter.FilterItemFromAddress;
import flattened.filtermodel.UnaryFilterItem;
import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.resources.UiResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Text;

public class FromIpAddressFilterItem extends FilterItem {

	public Text fromIpAddressText;
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		parentComposite = parent.getParent();

		if (filterItemModel != null) {
			if (filterItemModel instanceof FilterItemFromAddress) {
				FilterItemFromAddress filterItemModelFromIPAddress = (FilterItemFromAddress) filterItemModel;
				// SWT's Text.setText throws IllegalArgumentException on a null string, so the
				// bound model's prefix must be non-null here.
				fromIpAddressText.setText(filterItemModelFromIPAddress.getPrefix());
			}
		}
		refreshState();
	}

	@Override
	public void createControls() {
		super.createControls();

		fromIpAddressText = new Text(controlParent, SWT.BORDER);

		GridData textLData = new GridData();
		textLData.horizontalAlignment = SWT.FILL;
		textLData.grabExcessHorizontalSpace = true;
		textLData.horizontalSpan = 4;
		fromIpAddressText.setLayoutData(textLData);
		fromIpAddressText.setToolTipText("Filter Item statement.");
		fromIpAddressText.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}

	@Override
	public void refreshState() {
		super.refreshState();

		// Emptiness is fixed at false, so the row is always valid and always drawn in the filled
		// colour, even while the field is blank or holds text that is not an address.
		boolean empty = false;
		valid = !empty;

		Color colorIndicator = empty ? UiResources.colorEmpty : UiResources.colorFilled;

		fromIpAddressText.setBackground(colorIndicator);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		fromIpAddressText.setEnabled(enabled);
	}

	@Override
	public UnaryFilterItem createModel() {
		// Set unary operator
		ExplorerConfig.LogicalOperator logOpUnary = null;
		if (notButton.getSelection()) {
			logOpUnary = ExplorerConfig.LogicalOperator.NOT;
		}

		// Set binary operator
		ExplorerConfig.LogicalOperator logOpBinary = null;
		if (binaryOpCombo.getVisible()) {
			logOpBinary = binaryOpCombo.getText().equals("AND") ? ExplorerConfig.LogicalOperator.AND : ExplorerConfig.LogicalOperator.OR;
		}

		// The text is passed on as typed, with no trimming or format check, so an empty field
		// yields a model with an empty prefix.
		return new FilterItemFromAddress(fromIpAddressText.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.OBJECT;
	}

	@Override
	public String getName() {
		return "From IP-Address";
	}
}
