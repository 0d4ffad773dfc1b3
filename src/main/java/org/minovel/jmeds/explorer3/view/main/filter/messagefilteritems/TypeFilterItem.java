/*
 * Builds a filter editor row that matches on message type, chosen from a read-only combo filled
 * with the shared list of message types. createControls sorts that list, fills the combo, spans it
 * over four grid columns and attaches the shared modify listener. bindModel selects a bound
 * FilterItemMessageType model's type and then calls refreshState. refreshState derives validity
 * and colour from whether a type is chosen, and createModel builds a new FilterItemMessageType
 * from the choice and the inherited NOT and binary-operator controls.
 */
package org.minovel.jmeds.explorer3.view.main.filter.messagefilteritems;

import flattened.config.ExplorerConfig;
import flattened.filter.FilterItemMessageType;
import flattened.filtermodel.UnaryFilterItem;
import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.resources.UiResources;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class TypeFilterItem extends FilterItem {

	public Combo typeCombo;
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		parentComposite = parent.getParent();

		if (filterItemModel != null) {
			if (filterItemModel instanceof FilterItemMessageType) {
				FilterItemMessageType filterItemModelType = (FilterItemMessageType) filterItemModel;
				typeCombo.setText(filterItemModelType.getType());
			}
		}
		refreshState();
	}

	@Override
	public void createControls() {
		super.createControls();

		typeCombo = new Combo(controlParent, SWT.READ_ONLY);
		// Sorts the shared UiResources.messageTypes array in place, so every other reader of that
		// array also sees it in natural String order from the first call on; repeat calls leave it
		// unchanged.
		Arrays.sort(UiResources.messageTypes);
		typeCombo.setItems(UiResources.messageTypes);


		GridData textLData = new GridData();
		textLData.horizontalAlignment = SWT.FILL;
		textLData.grabExcessHorizontalSpace = true;
		textLData.horizontalSpan = 4;
		typeCombo.setLayoutData(textLData);
		typeCombo.setToolTipText("Filter Item statement.");
		typeCombo.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}

	@Override
	public void refreshState() {
		super.refreshState();

		// The combo reads as the empty string until a type is selected, so an unbound row is
		// invalid and coloured as empty.
		boolean empty = typeCombo.getText().equals("");
		valid = !empty;

		Color colorIndicator = empty ? UiResources.colorEmpty : UiResources.colorFilled;

		typeCombo.setBackground(colorIndicator);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		typeCombo.setEnabled(enabled);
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

		return new FilterItemMessageType(typeCombo.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.OBJECT;
	}

	@Override
	public String getName() {
		return "Type";
	}
}
