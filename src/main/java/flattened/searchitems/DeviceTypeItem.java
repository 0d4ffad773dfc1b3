/*
 * A search row for a device type, whose text is checked as a URI. Each validate call registers the
 * text in ExplorerConfig under this item's hashCode, then checks it and colours the field green or
 * red according to the result. dispose removes that entry again.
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

public class DeviceTypeItem extends SearchParameterItem {
	
	public DeviceTypeItem(Composite parent, int style, String sType) {
		super(parent, style);
		if (sType != null)
			valueText.setText(sType);
		typeLabel.setText("DeviceType:");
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
		// Overwrites valid every time, so SearchPanel.areAllValid sees the result of the latest
		// edit.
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
		// Uses the same hashCode key on every call, so one item keeps a single entry however often
		// it is validated.
		ExplorerConfig.addDeviceType(valueText.getText(), this.hashCode());
	}
	
	@Override
	public void dispose() {
		ExplorerConfig.removeDeviceType(this.hashCode());
		super.dispose();
	}
}
