/*
 * Builds the modal, resizable JMEDS properties shell over DPWSExplorer3.shell and records itself
 * as the static instance while it is open. Each properties class gets a PropertyTab in the tab
 * folder. The tabs are gathered in a Vector that is handed to the Apply listener, so that listener
 * can read their widgets later. close() disposes the shell and clears the instance.
 */
package flattened.propertydialog;

import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.TabFolder;
import org.minovel.jmeds.configuration.DPWSProperties;
import org.minovel.jmeds.configuration.IPProperties;
import org.minovel.jmeds.explorer3.DPWSExplorer3;

import flattened.property.PropertyBindingListeners;

/**
 * The JMEDS properties dialog: one tab per properties class of the stack, Apply and Cancel.
 */
public class PropertyDialog {

	/**
	 * Set by open() and cleared by close(), so getInstance() returns null before the first open
	 * and after each close.
	 */
	private static PropertyDialog instance;
	private Shell shell;

	/**
	 * @return the open dialog
	 */
	public static PropertyDialog getInstance() {
		return instance;
	}

	public void open() {
		instance = this;
		shell = new Shell(DPWSExplorer3.shell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.APPLICATION_MODAL);
		shell.setText("JMEDS Properties");
		shell.setLayout(new GridLayout(1, false));
		TabFolder folder = new TabFolder(shell, SWT.NONE);
		folder.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		// Holds IPProperties first, then DPWSProperties, which is also the order of the tabs.
		Vector<PropertyTab> tabs = new Vector<PropertyTab>();
		tabs.add(new PropertyTab(folder, IPProperties.class));
		tabs.add(new PropertyTab(folder, DPWSProperties.class));

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		buttons.setLayout(new GridLayout(2, true));
		Button apply = new Button(buttons, SWT.PUSH);
		apply.setText("Apply");
		apply.addSelectionListener(PropertyBindingListeners.createPropertyApplyListener(tabs));
		Button cancel = new Button(buttons, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addSelectionListener(PropertyBindingListeners.createPropertyCancelListener());

		// Uses a fixed size instead of pack(); the tabs scroll when their rows do not fit.
		shell.setSize(500, 450);
		shell.open();
	}

	public void close() {
		// Skips disposing when open() was never called or the shell is already gone, but instance
		// is cleared in every case.
		if (shell != null && !shell.isDisposed()) {
			shell.dispose();
		}
		instance = null;
	}
}
