/*
 * Builds and opens the modal preferences dialog over MainWindow.shell. Its check buttons and
 * combos are seeded from ExplorerConfig, and its TTL field from IPConnectionInfo. The widgets are
 * kept in public static fields so that the OK listener, which is built elsewhere, can read them
 * when it fires. Each call of open() replaces the shell and every widget field. The helpers
 * group(), check() and combo() all lay out into the shell that open() assigns first.
 */
package flattened.networkdialog;

import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.minovel.jmeds.communication.connection.ip.IPConnectionInfo;
import org.minovel.jmeds.util.Log;

import flattened.actions.NetworkSettingsApplier;
import flattened.config.ExplorerConfig;
import flattened.gui.MainWindow;
import flattened.network.NetworkSettingsListeners;

/**
 * The network settings dialog (Extras > Preferences). Its widgets are filled from ExplorerConfig;
 * OK applies them through NetworkSettingsListeners. The order of each combo's items defines the
 * index the applier receives.
 */
public class NetworkWidgets {

	/**
	 * Set at the start of open() and used as the parent by group(), so it must be assigned before
	 * any group is built.
	 */
	public static Shell shell;
	public static Text ttlText;
	public static Button ipv4Button, ipv6Button, loopbackButton, multicastButton, linkLocalButton, securityButton,
			chunkedButton, helloButton, byeButton, autoRefreshButton, autoExpandButton;
	public static Combo discoveryTimeoutCombo, searchTimeoutCombo, dpwsVersionCombo, ipv4InterfaceCombo,
			ipv6InterfaceCombo, soapVersionCombo, logLevelCombo;

	public static void open() {
		shell = new Shell(MainWindow.shell, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
		shell.setText("Preferences");
		shell.setLayout(new GridLayout(1, false));

		Group network = group("Network");
		ipv4Button = check(network, "IPv4", ExplorerConfig.ipv4Enabled);
		ipv6Button = check(network, "IPv6", ExplorerConfig.ipv6Enabled);
		loopbackButton = check(network, "Loopback", ExplorerConfig.loopbackEnabled);
		multicastButton = check(network, "Multicast", ExplorerConfig.multicastEnabled);
		linkLocalButton = check(network, "Link local", ExplorerConfig.linkLocalEnabled);
		securityButton = check(network, "Security", ExplorerConfig.securityEnabled);
		chunkedButton = check(network, "Chunked transfer", ExplorerConfig.chunkedEnabled);
		new Label(network, SWT.NONE).setText("Multicast TTL");
		ttlText = new Text(network, SWT.BORDER);
		ttlText.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		// A TTL of -1 is shown as an empty field rather than as "-1".
		ttlText.setText(IPConnectionInfo.ttlForMulticast == -1 ? "" : String.valueOf(IPConnectionInfo.ttlForMulticast));
		// The saved index is a position in the list built now, in the order NetworkInterface
		// enumerates the interfaces.
		ipv4InterfaceCombo = combo(network, "IPv4 interface", interfaces(false), ExplorerConfig.ipv4InterfaceIndex);
		ipv6InterfaceCombo = combo(network, "IPv6 interface", interfaces(true), ExplorerConfig.ipv6InterfaceIndex);

		Group dpws = group("DPWS");
		// Both timeout combos share this array. Each number is turned into its decimal text, so an
		// entry of 3000 becomes the item "3000".
		String[] timeouts = Arrays.stream(NetworkSettingsApplier.timeouts).mapToObj(String::valueOf).toArray(String[]::new);
		discoveryTimeoutCombo = combo(dpws, "Discovery timeout (ms)", timeouts, ExplorerConfig.discoveryTimeoutIndex);
		searchTimeoutCombo = combo(dpws, "Search timeout (ms)", timeouts, ExplorerConfig.searchTimeoutIndex);
		// An item's position is the index stored in dpwsVersionIndex, so reordering these labels
		// changes which version a saved index means.
		dpwsVersionCombo = combo(dpws, "DPWS version", new String[] { "DPWS 2011", "DPWS 1.1", "DPWS 2006" },
				ExplorerConfig.dpwsVersionIndex);
		soapVersionCombo = combo(dpws, "SOAP version", new String[] { "SOAP 1.2", "SOAP 1.1" },
				ExplorerConfig.soapVersionIndex);
		helloButton = check(dpws, "Handle hello messages", ExplorerConfig.helloEnabled);
		byeButton = check(dpws, "Handle bye messages", ExplorerConfig.byeEnabled);

		Group view = group("View and log");
		autoRefreshButton = check(view, "Auto refresh", ExplorerConfig.autoRefreshEnabled);
		autoExpandButton = check(view, "Auto expand", ExplorerConfig.autoExpandEnabled);
		logLevelCombo = combo(view, "Log level", new String[] { "Debug", "Info", "Warning", "Error", "None" },
				ExplorerConfig.logLevelIndex);

		Composite buttons = new Composite(shell, SWT.NONE);
		buttons.setLayoutData(new GridData(SWT.RIGHT, SWT.CENTER, false, false));
		buttons.setLayout(new GridLayout(2, true));
		Button ok = new Button(buttons, SWT.PUSH);
		ok.setText("OK");
		ok.addSelectionListener(NetworkSettingsListeners.createApplyNetworkSettingsListener());
		Button cancel = new Button(buttons, SWT.PUSH);
		cancel.setText("Cancel");
		cancel.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Cancel only closes the shell, so ExplorerConfig keeps its values.
				shell.close();
			}
		});
		// Makes Enter trigger OK.
		shell.setDefaultButton(ok);
		// Sizes the shell to the preferred size of its groups before it is shown.
		shell.pack();
		shell.open();
	}

	/**
	 * Uses two columns so that each label sits beside its field. The group fills the width but
	 * does not take extra height.
	 */
	private static Group group(String title) {
		Group group = new Group(shell, SWT.NONE);
		group.setText(title);
		group.setLayout(new GridLayout(2, false));
		group.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
		return group;
	}

	private static Button check(Composite parent, String text, boolean selected) {
		Button button = new Button(parent, SWT.CHECK);
		button.setText(text);
		button.setSelection(selected);
		// Spans both columns, so a check button takes a whole row and the label and field pairs
		// that follow stay aligned.
		button.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1));
		return button;
	}

	/**
	 * Puts the label in the first column and the read-only combo in the second, so only the listed
	 * items can be chosen. An index outside the items, such as -1 or 5 for three items, leaves the
	 * combo without a selection.
	 */
	private static Combo combo(Composite parent, String label, String[] items, int index) {
		new Label(parent, SWT.NONE).setText(label);
		Combo combo = new Combo(parent, SWT.READ_ONLY);
		combo.setItems(items);
		combo.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		if (index >= 0 && index < items.length) {
			combo.select(index);
		}
		return combo;
	}

	/**
	 * @return the names of the interfaces with an address of the given family
	 */
	private static String[] interfaces(boolean ipv6) {
		List<String> names = new ArrayList<String>();
		try {
			for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
					// When ipv6 is true, only Inet6Address matches; otherwise only Inet4Address
					// does.
					if (ipv6 ? address instanceof Inet6Address : address instanceof Inet4Address) {
						names.add(networkInterface.getName() + " (" + address.getHostAddress() + ")");
						// Stops at the first matching address, so an interface with several
						// addresses is listed once.
						break;
					}
				}
			}
		} catch (SocketException e) {
			// On failure the names collected so far are returned, possibly none, and the combo is
			// filled with them.
			Log.printStackTrace(e);
		}
		return names.toArray(new String[names.size()]);
	}
}
