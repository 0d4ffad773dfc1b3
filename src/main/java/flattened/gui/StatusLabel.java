/*
 * Wraps an SWT label that fills its grid cell and stretches across spare width; text updates are
 * dropped once the label has been disposed.
 */
package flattened.gui;

import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;

public class StatusLabel {

	public StatusLabel(Composite parent, int style) {
		label = new CLabel(parent, style);
		initLayout();
	}

	private void initLayout() {
		GridData labelData = new GridData();
		labelData.grabExcessHorizontalSpace = true;
		labelData.horizontalAlignment = GridData.FILL;
		labelData.verticalAlignment = GridData.FILL;
		label.setLayoutData(labelData);
	}

	public void setText(String text) {
		// SWT widgets throw when used after disposal, so late status updates are silently ignored.
		if (!label.isDisposed()) {
			label.setText(text);
		}
	}

	private final CLabel label;
}
