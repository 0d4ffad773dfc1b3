package flattened.listeners;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Control;

/**
 * Factory that creates the listeners shared by the dialogs.
 */
public class DialogListeners {

	/**
	 * Create a new {@link SelectionListener} for a "Cancel" button: closes the button's own dialog.
	 */
	public static SelectionListener cancelListener() {
		// Closes the shell of whichever control fired the event, so one listener serves the Cancel
		// button of any dialog.
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				((Control) e.widget).getShell().close();
			}
		};
	}
}
