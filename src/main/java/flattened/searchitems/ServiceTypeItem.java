/*
 * A search row for a service type, whose text is checked as a URI. Each validate call registers
 * the text in ExplorerConfig under this item's hashCode, then checks it and colours the field to
 * show whether it passed. dispose removes that entry before the widgets are released.
 */
package flattened.searchitems;

import flattened.config.ExplorerConfig;
import flattened.resources.UiResources;
import flattened.search.SearchParameterItem;
import flattened.util.StatementValidator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ServiceTypeItem extends SearchParameterItem {

	public ServiceTypeItem(Composite parent, int style, String sServiceType) {
		super(parent, style);
		if (sServiceType != null)
			valueText.setText(sServiceType);
		typeLabel.setText("ServiceType:");
	}

	@Override
	protected void createControls() {
		super.createControls();
		// The "AND" label.
		andLabel = new Label(this, SWT.NONE);
		andLabel.setText("AND");
		andLabel.setVisible(false);
		andLabel.setToolTipText("Boolean AND used for combination of given statements.");
	}

	@Override
	public void validate() {
		super.validate();
		// Replaces valid on every call; a false result makes SearchPanel.areAllValid return false.
		valid = StatementValidator.isValidUri(valueText.getText());
		Color colorIndicator;
		if (valid == true)
			colorIndicator = UiResources.validColor;
		else
			colorIndicator = UiResources.invalidColor;
		valueText.setBackground(colorIndicator);
	}

	@Override
	protected void register() {
		// Keyed by hashCode, so each later call for this item uses the same key as dispose does
		// when removing it.
		ExplorerConfig.addServiceType(valueText.getText(), this.hashCode());
	}
	
	@Override
	public void dispose() {
		ExplorerConfig.removeServiceType(this.hashCode());
		super.dispose();
	}
}
