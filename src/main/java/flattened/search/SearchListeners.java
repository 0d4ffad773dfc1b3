/*
 * Factory methods return SWT selection listeners for the search controls. Most of them write
 * straight into ExplorerConfig fields, or hand off to SessionManager, SearchPanel or
 * NetworkWidgets. The search and the tree update run on new threads. addDevice checks the input,
 * builds a lower-case urn:uuid endpoint reference and obtains a DeviceReference from
 * DeviceServiceRegistry. The private helpers dialog(), ask(), chooseInterfaces() and run() make a
 * modal shell and spin a nested event loop until OK hides it or Cancel disposes it. After OK the
 * caller reads the widgets and then disposes the shell.
 */
package flattened.search;

import flattened.client.Explorer3Client;
import flattened.config.ExplorerConfig;
import flattened.gui.MainWindow;
import flattened.networkdialog.NetworkWidgets;
import flattened.session.AuthSession;
import flattened.session.SessionManager;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.Vector;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.communication.CommunicationManager;
import org.minovel.jmeds.communication.structures.IPOutgoingDiscoveryInfo;
import org.minovel.jmeds.communication.structures.OutgoingDiscoveryInfo;
import org.minovel.jmeds.dispatch.DeviceServiceRegistry;
import org.minovel.jmeds.explorer3.DPWSExplorer3;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.types.AttributedURI;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.URI;
import org.minovel.jmeds.util.Log;

/**
 * Listeners of the search: the search manager's controls, the search itself, adding a device by
 * hand and the dialogs choosing the interfaces of searches and hellos.
 */
public class SearchListeners {

	/**
	 * 0 searches devices, 1 services.
	 */
	public static SelectionListener typeListener(final int searchType) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Selection events also arrive when a button is deselected; only the newly
				// selected button updates searchType.
				if (((Button) e.widget).getSelection()) {
					ExplorerConfig.searchType = searchType;
				}
			}
		};
	}

	public static SelectionListener addItemListener(final SearchPanel panel, final Combo combo) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// The combo's text is read at click time, not when the listener is made.
				panel.addParameterItem(combo.getText());
			}
		};
	}

	public static SelectionListener clearItemsListener(final SearchPanel panel) {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				panel.clearParameterItems();
			}
		};
	}

	/**
	 * Shows or hides the search manager; the menu item and the toolbar button follow.
	 */
	public static SelectionListener searchManagerToggleListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Passes the negation of the current flag, so each click flips the visibility.
				SessionManager.showSearchManager(!ExplorerConfig.showSearchManager);
			}
		};
	}

	public static SelectionListener createSearchManagerListener() {
		return searchManagerToggleListener();
	}

	/**
	 * Searches off the UI thread, as the search waits for the UI to clear the tree.
	 */
	public static SelectionListener createSearchNetworkListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				search();
			}
		};
	}

	public static void search() {
		// Each call starts a new thread, so the UI thread returns at once.
		new Thread(() -> Explorer3Client.getInstance().searchIfDue()).start();
	}

	public static SelectionListener createAddByUuidListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// A null answer means Cancel. An empty field still reaches addDevice, which
				// reports it.
				String[] input = ask("Add device by UUID", "UUID:");
				if (input != null) {
					addDevice(input[0], null);
				}
			}
		};
	}

	public static SelectionListener createAddByUuidAndAddressListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				String[] input = ask("Add device by UUID and address", "UUID:", "Address:");
				if (input != null) {
					addDevice(input[0], input[1]);
				}
			}
		};
	}

	/**
	 * Looks the device up through the stack and shows it in the tree, resolved when it answers and
	 * marked unreachable otherwise. An empty or malformed UUID or address gives an error message.
	 */
	public static void addDevice(String uuid, String address) {
		// Accepts the bare form or the urn:uuid: form. For example,
		// "urn:uuid:123e4567-e89b-12d3-a456-426614174000" is reduced to its last 36 characters
		// before parsing.
		String text = uuid.trim();
		if (text.startsWith("urn:uuid:")) {
			text = text.substring("urn:uuid:".length());
		}
		try {
			UUID.fromString(text);
			// URI.create throws IllegalArgumentException on bad syntax. An address that parses but
			// has no host, such as "foo" or an empty string, is turned into the same exception, so
			// both cases reach the catch below.
			if (address != null && java.net.URI.create(address.trim()).getHost() == null) {
				throw new IllegalArgumentException();
			}
		}
		catch (IllegalArgumentException e) {
			SearchMode.showError("Add device", "Please enter a valid UUID" + (address == null ? "." : " and address."));
			return;
		}
		// Lower-casing makes the same UUID typed in upper case give an equal endpoint reference.
		EndpointReference epr = new EndpointReference(new AttributedURI("urn:uuid:" + text.toLowerCase()));
		// Copies the current search interfaces, so a later change to searchDiscoveryInfos does not
		// alter this key.
		SecurityKey key = new SecurityKey(new ArrayList<OutgoingDiscoveryInfo>(ExplorerConfig.searchDiscoveryInfos), null);
		final DeviceReference devRef = address == null ? DeviceServiceRegistry.getDeviceReference(epr, key, CommunicationManager.DPWS_ID)
				: DeviceServiceRegistry.getDeviceReference(epr, new URI(address.trim()), key, CommunicationManager.DPWS_ID);
		devRef.addListener(Explorer3Client.getInstance());
		// If this endpoint reference is already in the map, its earlier reference is kept.
		ExplorerConfig.deviceReferences.putIfAbsent(epr, devRef);
		new Thread(() -> AuthSession.getInstance().getTreeUpdater().addResolvedDevice(devRef)).start();
	}

	public static SelectionListener communicationInterfacesListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel returns null and keeps the old list. OK with no boxes checked stores an
				// empty list.
				Vector<OutgoingDiscoveryInfo> chosen = chooseInterfaces("Communication Interfaces", ExplorerConfig.searchDiscoveryInfos);
				if (chosen != null) {
					ExplorerConfig.searchDiscoveryInfos = chosen;
				}
			}
		};
	}

	public static SelectionListener helloBindingsListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				Vector<OutgoingDiscoveryInfo> chosen = chooseInterfaces("Hello Bindings", ExplorerConfig.helloBindings);
				if (chosen != null) {
					// Copies the chosen list into a Vector<Object>, the type of helloBindings.
					ExplorerConfig.helloBindings = new Vector<Object>(chosen);
				}
			}
		};
	}

	public static SelectionListener helloSettingsListener() {
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				NetworkWidgets.open();
			}
		};
	}

	/**
	 * A dialog with a check box per network interface; the chosen interfaces, or null when
	 * cancelled.
	 */
	private static Vector<OutgoingDiscoveryInfo> chooseInterfaces(String title, Collection<?> chosen) {
		// Each box is preselected when chosen contains an equal info object, so preselection
		// depends on equals of the info type.
		final Shell dialog = dialog(title, 1);
		final List<Button> checks = new ArrayList<Button>();
		try {
			for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				IPOutgoingDiscoveryInfo info = new IPOutgoingDiscoveryInfo(ni.getName());
				Button check = new Button(dialog, SWT.CHECK);
				check.setText(ni.getDisplayName());
				check.setData(info);
				check.setSelection(chosen.contains(info));
				checks.add(check);
			}
		}
		catch (SocketException e) {
			// If enumeration fails, the dialog still opens with the boxes made so far.
			Log.printStackTrace(e);
		}
		// After Cancel or closing the window the shell is already disposed, so it is not touched
		// again.
		if (!run(dialog)) {
			return null;
		}
		Vector<OutgoingDiscoveryInfo> result = new Vector<OutgoingDiscoveryInfo>();
		for (Button check : checks) {
			if (check.getSelection()) {
				result.add((OutgoingDiscoveryInfo) check.getData());
			}
		}
		// Disposed only after every box has been read, since OK merely hid the shell.
		dialog.dispose();
		return result;
	}

	/**
	 * A dialog with a text field per label; the texts, or null when cancelled.
	 */
	private static String[] ask(String title, String... labels) {
		Shell dialog = dialog(title, 2);
		Text[] fields = new Text[labels.length];
		for (int i = 0; i < labels.length; i++) {
			new Label(dialog, SWT.NONE).setText(labels[i]);
			fields[i] = new Text(dialog, SWT.BORDER);
			GridData data = new GridData(GridData.FILL_HORIZONTAL);
			// Widens the text fields to a 300-pixel hint so that a full UUID or address fits.
			data.widthHint = 300;
			fields[i].setLayoutData(data);
		}
		if (!run(dialog)) {
			return null;
		}
		String[] texts = new String[labels.length];
		for (int i = 0; i < labels.length; i++) {
			texts[i] = fields[i].getText();
		}
		dialog.dispose();
		return texts;
	}

	private static Shell dialog(String title, int columns) {
		// Modal to MainWindow.shell, so the main window takes no input while the dialog is open.
		Shell dialog = new Shell(MainWindow.shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		dialog.setText(title);
		dialog.setLayout(new GridLayout(columns, false));
		return dialog;
	}

	/**
	 * Adds OK and Cancel, opens the dialog and waits until it is closed; true for OK. After OK
	 * the dialog stays undisposed until the caller has read it.
	 */
	private static boolean run(final Shell dialog) {
		// A one-element array, because the lambda below cannot assign a local variable.
		final boolean[] ok = { false };
		Button okButton = new Button(dialog, SWT.PUSH);
		okButton.setText("OK");
		okButton.addListener(SWT.Selection, e -> {
			ok[0] = true;
			// Hides rather than disposes, so the caller can still read the widgets.
			dialog.setVisible(false);
		});
		Button cancelButton = new Button(dialog, SWT.PUSH);
		cancelButton.setText("Cancel");
		// Cancel disposes the shell, which also ends the loop below.
		cancelButton.addListener(SWT.Selection, e -> dialog.dispose());
		dialog.setDefaultButton(okButton);
		dialog.pack();
		dialog.open();
		// Runs a nested event loop until the shell is hidden by OK or disposed by Cancel or the
		// close box.
		while (!dialog.isDisposed() && dialog.isVisible()) {
			if (!DPWSExplorer3.display.readAndDispatch()) {
				DPWSExplorer3.display.sleep();
			}
		}
		// True only when OK was pressed and the shell still exists for the caller to read.
		return ok[0] && !dialog.isDisposed();
	}
}
