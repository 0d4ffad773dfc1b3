/*
 * Builds the listeners of the toolbar's address filter: one switches the filter on or off or drops
 * down its menu, the other opens a dialog to edit the filter's addresses. Both work on the shared
 * ExplorerConfig.addressFilter and addressFilterEnabled, and after any change applyFilter hands
 * the filter to the active communication managers.
 */
package flattened.listeners;

import flattened.config.ExplorerConfig;
import flattened.discovery.SearchSelectionListener;
import flattened.gui.MainWindow;
import flattened.gui.ToolbarPanel;

import java.util.Arrays;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.communication.CommunicationManager;
import org.minovel.jmeds.communication.CommunicationManagerRegistry;

/**
 * The toolbar's Address Filter button: the arrow shows the filter menu, the button switches the
 * address filter on and off. The filter is applied to every active communication manager, so
 * searches and hellos skip the devices it filters.
 */
public class AddressFilterActions {

	public static SelectionListener addressFilterListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// On a drop-down tool item, SWT reports a click on the arrow part with detail
				// ARROW; any other click toggles the filter.
				if (e.detail == SWT.ARROW) {
					SearchSelectionListener.showMenu(e, ToolbarPanel.filterMenu);
				} else {
					ExplorerConfig.addressFilterEnabled = !ExplorerConfig.addressFilterEnabled;
					// The icon is swapped to match the new state.
					ToolbarPanel.addressFilterItem.setImage(ExplorerConfig.addressFilterEnabled ? ToolbarPanel.filterOnIcon : ToolbarPanel.filterOffIcon);
					// Must follow the toggle so the managers get the new enabled state.
					applyFilter();
				}
			}
		};
	}

	/**
	 * A dialog editing the filter's addresses: the hosts whose devices are taken.
	 */
	public static SelectionListener configureFilterListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Modal to the whole application; open returns at once, and the buttons' listeners
				// do the work later.
				final Shell dialog = new Shell(MainWindow.shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
				dialog.setText("Address Filter");
				dialog.setLayout(new GridLayout(3, false));
				new Label(dialog, SWT.NONE).setText("Host or IP address:");
				final Text address = new Text(dialog, SWT.BORDER);
				address.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
				Button add = new Button(dialog, SWT.PUSH);
				add.setText("Add");
				final List list = new List(dialog, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL);
				GridData listData = new GridData(GridData.FILL_BOTH);
				listData.horizontalSpan = 3;
				listData.heightHint = 150;
				list.setLayoutData(listData);
				// The list starts as a copy of the current addresses; edits touch only the list
				// until OK.
				list.setItems(ExplorerConfig.addressFilter.getAddresses().toArray(new String[0]));
				add.addListener(SWT.Selection, ev -> {
					// Blank input is ignored and surrounding spaces are trimmed, so " host " is
					// added as "host".
					if (!address.getText().trim().isEmpty()) {
						list.add(address.getText().trim());
						address.setText("");
					}
				});
				Button remove = new Button(dialog, SWT.PUSH);
				remove.setText("Remove");
				// The list allows multiple selection, so every selected row is removed at once.
				remove.addListener(SWT.Selection, ev -> list.remove(list.getSelectionIndices()));
				Button ok = new Button(dialog, SWT.PUSH);
				ok.setText("OK");
				ok.addListener(SWT.Selection, ev -> {
					// OK replaces the filter's addresses in place with the list's content; Cancel
					// discards the edits.
					ExplorerConfig.addressFilter.getAddresses().clear();
					ExplorerConfig.addressFilter.getAddresses().addAll(Arrays.asList(list.getItems()));
					applyFilter();
					dialog.dispose();
				});
				Button cancel = new Button(dialog, SWT.PUSH);
				cancel.setText("Cancel");
				cancel.addListener(SWT.Selection, ev -> dialog.dispose());
				dialog.pack();
				dialog.open();
			}
		};
	}

	/**
	 * Hands the filter, switched as addressFilterEnabled says, to the active communication managers.
	 */
	public static void applyFilter() {
		// The enabled flag is set before handing out the filter, so every manager gets the same
		// object in its current state.
		ExplorerConfig.addressFilter.setEnabled(ExplorerConfig.addressFilterEnabled);
		for (CommunicationManager cm : CommunicationManagerRegistry.getActiveManagers()) {
			cm.setAddressFilter(ExplorerConfig.addressFilter);
		}
	}
}
