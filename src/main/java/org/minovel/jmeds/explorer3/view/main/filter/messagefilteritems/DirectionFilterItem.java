/*
 * Builds a filter editor row that matches on message direction through a single read-only combo
 * offering In and Out. createControls creates the combo, stretches it across four grid columns and
 * attaches the shared modify listener. bindModel copies a bound direction model's value into it
 * and then calls refreshState. refreshState sets the inherited valid flag and the combo colour
 * from whether a choice is made, and createModel turns that choice plus the inherited NOT and
 * binary-operator controls into a new direction model.
 */
package org.minovel.jmeds.explorer3.view.main.filter.messagefilteritems;

import flattened.config.ExplorerConfig;
import flattened.filtermodel.UnaryFilterItem;
import flattened.filter2.FilterGroup;
import flattened.filterview.FilterItem;
import flattened.listeners.FilterListeners;
import flattened.resources.UiResources;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;

public class DirectionFilterItem extends FilterItem {

	public Combo directionCombo;
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		parentComposite = parent.getParent();

		// A null model, or a model of another filter type, leaves the combo unselected, and
		// refreshState then marks the row empty.
		if (filterItemModel != null) {
			if (filterItemModel instanceof flattened.filter.DirectionFilterItem) {
				flattened.filter.DirectionFilterItem filterItemModelDirection = (flattened.filter.DirectionFilterItem) filterItemModel;
				directionCombo.setText(filterItemModelDirection.getDirection());
			}
		}
		refreshState();
	}

	@Override
	public void createControls() {
		super.createControls();

		directionCombo = new Combo(controlParent, SWT.READ_ONLY);
		// Only these two strings can be selected, so a bound model whose direction matches neither
		// leaves the combo empty.
		directionCombo.setItems(new String[] { "In", "Out" });


		GridData textLData = new GridData();
		textLData.horizontalAlignment = SWT.FILL;
		textLData.grabExcessHorizontalSpace = true;
		textLData.horizontalSpan = 4;
		directionCombo.setLayoutData(textLData);
		directionCombo.setToolTipText("Filter Item statement.");
		directionCombo.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}

	@Override
	public void refreshState() {
		super.refreshState();

		// Combo text stays the empty string until In or Out is picked, so an unbound row starts
		// invalid and coloured as empty.
		boolean empty = directionCombo.getText().equals("");
		valid = !empty;

		Color colorIndicator = empty ? UiResources.colorEmpty : UiResources.colorFilled;

		directionCombo.setBackground(colorIndicator);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		directionCombo.setEnabled(enabled);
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
		// Example: a visible combo showing AND yields AND, OR or no selection yields OR, and a
		// hidden combo yields null.
		if (binaryOpCombo.getVisible()) {
			logOpBinary = binaryOpCombo.getText().equals("AND") ? ExplorerConfig.LogicalOperator.AND : ExplorerConfig.LogicalOperator.OR;
		}

		return new flattened.filter.DirectionFilterItem(directionCombo.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.OBJECT;
	}

	@Override
	public String getName() {
		return "Direction";
	}
}
