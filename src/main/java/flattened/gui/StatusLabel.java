package flattened.gui;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

/**
 * Wraps a CLabel that stretches across its grid cell. The parent must use a GridLayout to match
 * the GridData below.
 */
public class StatusLabel {

	public StatusLabel(Composite parent, int style) {
		label = new CLabel(parent, style);
		initLayout();
	}

	private void initLayout() {
		GridData cLabel1LData = new GridData();
		cLabel1LData.grabExcessHorizontalSpace = true;
		cLabel1LData.horizontalAlignment = GridData.FILL;
		cLabel1LData.verticalAlignment = GridData.FILL;
		label.setLayoutData(cLabel1LData);
	}

	public void setText(String text) {
		// Skips the update once the label is disposed, so a late status set during shutdown does
		// not make SWT throw.
		if (!label.isDisposed()) {
			label.setText(text);
		}
	}

	private final CLabel label;
}
