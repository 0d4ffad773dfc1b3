/*
 * Builds a filter editor row whose model holds a destination address prefix, typed into one
 * bordered text field. createControls stretches the field over four grid columns and attaches the
 * shared modify listener. bindModel loads the prefix from a bound FilterItemToAddress model and
 * then calls refreshState. createModel packs the field's text with the inherited NOT and
 * binary-operator choices into a new FilterItemToAddress.
 */
package org.minovel.jmeds.explorer3.view.main.filter.messagefilteritems;

import flattened.config.ExplorerConfig;
import flattened.filter.FilterItemToAddress;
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

public class ToIpAddressFilterItem extends FilterItem {

	public Text toIpAddressText;
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		parentComposite = parent.getParent();

		if (filterItemModel != null) {
			if (filterItemModel instanceof FilterItemToAddress) {
				FilterItemToAddress filterItemModelToIPAddress = (FilterItemToAddress) filterItemModel;
				// Text.setText in SWT throws IllegalArgumentException for null, so
				// getAddressPrefix must return a non-null string for a bound model.
				toIpAddressText.setText(filterItemModelToIPAddress.getAddressPrefix());
			}
		}
		refreshState();
	}

	@Override
	public void createControls() {
		super.createControls();

		toIpAddressText = new Text(controlParent, SWT.BORDER);

		GridData textLData = new GridData();
		textLData.horizontalAlignment = SWT.FILL;
		textLData.grabExcessHorizontalSpace = true;
		textLData.horizontalSpan = 4;
		toIpAddressText.setLayoutData(textLData);
		toIpAddressText.setToolTipText("Filter Item statement.");
		toIpAddressText.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}

	@Override
	public void refreshState() {
		super.refreshState();

		// With emptiness hard-wired to false, valid is always true and the field always gets the
		// filled colour, whatever it contains.
		boolean empty = false;
		valid = !empty;

		Color colorIndicator = empty ? UiResources.colorEmpty : UiResources.colorFilled;

		toIpAddressText.setBackground(colorIndicator);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		toIpAddressText.setEnabled(enabled);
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

		// No parsing or trimming happens here: for example a blank field, or one holding stray
		// spaces, reaches the model exactly as shown.
		return new FilterItemToAddress(toIpAddressText.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.OBJECT;
	}

	@Override
	public String getName() {
		return "To IP-Address";
	}
}
