/*
 * A search row for a device scope, paired with a combo that chooses the matching algorithm. Each
 * validate call first registers the current text and algorithm in ExplorerConfig under this item's
 * hashCode. It then checks the text with the rule for the chosen algorithm and colours the field
 * to show the result. dispose removes the entry under the same key.
 */
package flattened.searchitems;

import flattened.config.ExplorerConfig;
import flattened.listeners.ItemListeners;
import flattened.resources.UiResources;
import flattened.search.SearchParameterItem;
import flattened.util.StatementValidator;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class DeviceScopeItem extends SearchParameterItem {
	private Combo matchAlgorithmCombo;

	public DeviceScopeItem(Composite parent, int style, String sMatchAlgo, String sScope) {
		super(parent, style);
		if (sMatchAlgo != null)
			matchAlgorithmCombo.select(Arrays.binarySearch(matchAlgorithmCombo.getItems(), sMatchAlgo));
		if (sScope != null)
			valueText.setText(sScope);
		typeLabel.setText("Device Scope:");
	}
	
	@Override
	protected void createControls() {
		super.createControls();
		// Narrowed from three columns to one, which leaves room for the algorithm label, the combo
		// and the AND label in the six-column grid.
		textLayoutData.horizontalSpan = 1;
		
		// The matching algorithm label.
		Label label = new Label(this, SWT.NONE);
		label.setText("Matching Algorithm:");
		// The matching algorithm combobox.
		matchAlgorithmCombo = new Combo(this, SWT.READ_ONLY);
		matchAlgorithmCombo.setItems(UiResources.matchAlgorithms);
		matchAlgorithmCombo.select(0);
		matchAlgorithmCombo.addSelectionListener(ItemListeners.comboListener(this));
		matchAlgorithmCombo.setToolTipText("Select Matching Algorithm.");
		// The AND label.
		andLabel = new Label(this, SWT.NONE);
		andLabel.setText("AND");
		andLabel.setVisible(false);
		andLabel.setToolTipText("Boolean AND used for combination of given statements.");
	}
	
	@Override
	public void validate() {
		// Registers before checking, so the entry is recorded even when the statement turns out to
		// be invalid.
		super.validate();
		// Check for valid match algorithm statement
		if (matchAlgorithmCombo.getItem(matchAlgorithmCombo.getSelectionIndex()).equals("strcmp0")) {
			valid = StatementValidator.isValidString(valueText.getText());
		}
		else if (matchAlgorithmCombo.getItem(matchAlgorithmCombo.getSelectionIndex()).equals("rfc3986")) {
			valid = StatementValidator.isValidUri(valueText.getText());
		}
		Color colorIndicator;
		if (valid == true)
			colorIndicator = UiResources.validColor;
		else
			colorIndicator = UiResources.invalidColor;
		valueText.setBackground(colorIndicator);
	}
	
	@Override
	protected void register() {
		ExplorerConfig.addDeviceScope(
				valueText.getText(), 
				matchAlgorithmCombo.getItem(matchAlgorithmCombo.getSelectionIndex()),
				this.hashCode());
	}
	
	@Override
	public void dispose() {
		// Removes the entry under the same hashCode key that register used, before the widgets are
		// disposed.
		ExplorerConfig.removeDeviceScope(this.hashCode());
		super.dispose();
	}
}
