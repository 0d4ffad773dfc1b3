/*
 * Builds one row of a message filter editor that matches on an action value, pairing a read-only
 * match-mode combo with a free text field. createControls builds and lays out the two widgets and
 * hooks a shared modify listener to each. bindModel then copies a bound action model's values into
 * them and calls refreshState. refreshState recolours the combo and sets the inherited valid flag.
 * createModel reads the widgets back, together with the inherited NOT button and binary-operator
 * combo, into a new action model.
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
import org.eclipse.swt.widgets.Text;

public class ActionFilterItem extends FilterItem {

	public Combo matchModeCombo;
	public Text actionText;
	private Composite parentComposite;

	@Override
	public void bindModel(FilterGroup parent, UnaryFilterItem filterItemModel) {
		super.bindModel(parent, filterItemModel);
		// Stores the filter group's own parent composite, which createControls hands to each
		// modify listener it builds.
		parentComposite = parent.getParent();

		// A null model, or a model of another filter type, leaves both controls blank. The
		// controls must already exist once super.bindModel returns.
		if (filterItemModel != null) {
			if (filterItemModel instanceof flattened.filter.ActionFilterItem) {
				flattened.filter.ActionFilterItem filterItemModelAction = (flattened.filter.ActionFilterItem) filterItemModel;
				actionText.setText(filterItemModelAction.getAction());
				// This combo is read-only, so a mode that is not among the match modes leaves
				// the selection unchanged.
				matchModeCombo.setText(filterItemModelAction.getMatchMode());
			}
		}
		refreshState();
	}

	@Override
	public void createControls() {
		super.createControls();

		matchModeCombo = new Combo(controlParent, SWT.READ_ONLY);
		matchModeCombo.setItems(UiResources.matchModes);

		actionText = new Text(controlParent, SWT.BORDER);

		// The combo spans two grid columns at its natural width, and the text spans the other two
		// while taking all spare width, so together they fill the same four columns that the
		// single-widget rows give to one control.
		GridData textLData = new GridData();
		textLData.horizontalAlignment = SWT.BEGINNING;
		textLData.grabExcessHorizontalSpace = false;
		textLData.horizontalSpan = 2;
		matchModeCombo.setLayoutData(textLData);
		matchModeCombo.setToolTipText("Filter Item statement.");
		matchModeCombo.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));

		GridData textLData2 = new GridData();
		textLData2.horizontalAlignment = SWT.FILL;
		textLData2.grabExcessHorizontalSpace = true;
		textLData2.horizontalSpan = 2;
		actionText.setLayoutData(textLData2);
		actionText.setToolTipText("Filter Item statement.");
		actionText.addModifyListener(FilterListeners.createModifyListener(this, parentComposite));
	}

	@Override
	public void refreshState() {
		super.refreshState();

		// Only the match mode decides validity: an empty action text still leaves the row valid,
		// and only the combo is recoloured.
		boolean empty = matchModeCombo.getText().equals("");
		valid = !empty;

		Color colorIndicator = empty ? UiResources.colorEmpty : UiResources.colorFilled;

		matchModeCombo.setBackground(colorIndicator);
	}

	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		actionText.setEnabled(enabled);
		matchModeCombo.setEnabled(enabled);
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
		// The binary operator is read only while its combo is visible; any text but exactly AND,
		// including an empty selection, maps to OR.
		if (binaryOpCombo.getVisible()) {
			logOpBinary = binaryOpCombo.getText().equals("AND") ? ExplorerConfig.LogicalOperator.AND : ExplorerConfig.LogicalOperator.OR;
		}

		return new flattened.filter.ActionFilterItem(actionText.getText(), matchModeCombo.getText(), logOpUnary, logOpBinary);
	}

	@Override
	public FilterCategory getCategory() {
		return FilterCategory.OBJECT;
	}

	@Override
	public String getName() {
		return "Action";
	}
}
