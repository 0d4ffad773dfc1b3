package flattened.filter;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Button;

import flattened.config.ExplorerConfig;
import flattened.filter2.FilterManager;
import flattened.session.AuthSession;
import flattened.session.SessionManager;

/**
 * Listeners of the device filter manager: its "Apply" check box and the menu and toolbar items
 * that show and hide it.
 */
public class ApplyListener {

	/**
	 * One shared listener, so the check box gets the same object each time.
	 */
	private static SelectionListener instance;

	/**
	 * The listener of the "Apply" check box. Checked, it applies the filter groups to the device
	 * tree when every item is valid and locks the editing controls; unchecked, the tree shows
	 * everything again.
	 */
	public static synchronized SelectionListener getInstance() {
		if (instance == null) {
			instance = new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					Button applyButton = (Button) e.widget;
					FilterManager manager = FilterManager.getInstance();
					if (applyButton.getSelection()) {
						if (!manager.allGroupsValid()) {
							// an invalid item keeps the filter from taking effect
							applyButton.setSelection(false);
							return;
						}
						manager.active = true;
						manager.updateModel();
						manager.disableControls();
					} else {
						manager.active = false;
						// With the groups cleared, the refresh from the root brings back every
						// device.
						ExplorerConfig.filterGroups = null;
						manager.enableControls();
						AuthSession.getInstance().refresh(ExplorerConfig.getRoot(), false);
					}
				}
			};
		}
		return instance;
	}

	/**
	 * Shows or hides the device filter manager (toolbar item).
	 */
	public static SelectionListener filterManagerToggleListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Flips the current setting, so one click shows the manager and the next hides it.
				SessionManager.showFilterManager(!ExplorerConfig.showFilterManager);
			}
		};
	}

	/**
	 * Shows or hides the device filter manager (menu item).
	 */
	public static SelectionListener createFilterManagerListener() {
		// The menu and toolbar items behave the same; each call makes a new listener.
		return filterManagerToggleListener();
	}
}
