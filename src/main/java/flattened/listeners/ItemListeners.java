/*
 * Builds the listeners that search parameter items attach to their widgets: a remove button hands
 * its item to the search panel singleton for removal, while text edits and combo selections each
 * make the item run its own validate.
 */
package flattened.listeners;

import flattened.search.SearchPanel;
import flattened.search.SearchParameterItem;
import flattened.searchitems.DeviceScopeItem;

import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;

/**
 * Listeners of the search parameter items of the search manager.
 */
public class ItemListeners {

	public static SelectionListener removeListener(final SearchParameterItem item) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				SearchPanel.getInstance().removeParameterItem(item);
			}
		};
	}

	/**
	 * Checks the statement as it is typed.
	 */
	public static ModifyListener textListener(final SearchParameterItem item) {
		// ModifyListener has a single method, so a lambda suffices; validation runs on every edit
		// and so sees each partial text.
		return e -> item.validate();
	}

	public static SelectionListener comboListener(final DeviceScopeItem item) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				item.validate();
			}
		};
	}
}
