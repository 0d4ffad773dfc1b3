/*
 * Builds the listener behind the network settings dialog's apply action. When fired, it parses the
 * TTL text into the shared static multicast TTL and pushes that value to the UDP client of each
 * outgoing IP discovery info in ExplorerConfig.searchDiscoveryInfos. It then compares each
 * widget's state with the matching ExplorerConfig field and forwards only the differing values to
 * NetworkSettingsApplier, apart from the auto-refresh and auto-expand flags, which it writes
 * straight into the config. Finally it closes the dialog shell.
 */
package flattened.network;

import flattened.actions.NetworkSettingsApplier;
import flattened.config.ExplorerConfig;
import flattened.networkdialog.NetworkWidgets;

import java.io.IOException;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.minovel.jmeds.communication.connection.ip.IPConnectionInfo;
import org.minovel.jmeds.communication.connection.udp.UDPClient;
import org.minovel.jmeds.communication.structures.IPOutgoingDiscoveryInfo;

/**
 * Factory that creates the specific listeners for the network settings dialog.
 */
public class NetworkSettingsListeners {

	/**
	 * Create a new {@link SelectionListener} for applying the network settings.
	 */
	
	public static SelectionListener createApplyNetworkSettingsListener(){
		return new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// An empty field stores -1 in the shared TTL. Text such as "4" stores 4. Text that
				// Integer.parseInt rejects, such as "4a", leaves the previous value in place.
				String ttlString = NetworkWidgets.ttlText.getText();
				if(ttlString.isEmpty()){
					IPConnectionInfo.ttlForMulticast = -1;
				} else {
					try{
						IPConnectionInfo.ttlForMulticast = Integer.parseInt(ttlString);
					}catch(Exception f){
						// invalid input keeps the previous value
					}
				}

				// This runs after the TTL update because it reads
				// IPConnectionInfo.ttlForMulticast, so every client receives the value just set,
				// including -1. Entries that are not IP discovery infos, or that have no UDP
				// client, are skipped. An IOException from one client is printed and the loop goes
				// on to the next.
				ExplorerConfig.searchDiscoveryInfos.forEach(di->{
					if(di instanceof IPOutgoingDiscoveryInfo){
						UDPClient client = ((IPOutgoingDiscoveryInfo)di).getCommunicationProtocolOverUDPClient();
						if(client != null){
							try {
								client.setTTL(IPConnectionInfo.ttlForMulticast);
							} catch (IOException e1) {
								e1.printStackTrace();
							}
						}
					}
				});
				// Each check below calls the applier only when the widget differs from the stored
				// config value, so options the user left unchanged cause no re-apply.
				if(ExplorerConfig.ipv4Enabled != NetworkWidgets.ipv4Button.getSelection()){
					NetworkSettingsApplier.setIpv4Enabled(NetworkWidgets.ipv4Button.getSelection());
				}
				if(ExplorerConfig.ipv6Enabled != NetworkWidgets.ipv6Button.getSelection()){
					NetworkSettingsApplier.setIpv6Enabled(NetworkWidgets.ipv6Button.getSelection());
				}
				if(ExplorerConfig.loopbackEnabled != NetworkWidgets.loopbackButton.getSelection()){
					NetworkSettingsApplier.setLoopbackEnabled(NetworkWidgets.loopbackButton.getSelection());
				}
				if(ExplorerConfig.multicastEnabled != NetworkWidgets.multicastButton.getSelection()){
					NetworkSettingsApplier.setMulticastEnabled(NetworkWidgets.multicastButton.getSelection());
				}
				if(ExplorerConfig.linkLocalEnabled != NetworkWidgets.linkLocalButton.getSelection()){
					// no setting is applied for this option
				}
				if(ExplorerConfig.securityEnabled != NetworkWidgets.securityButton.getSelection()){
					NetworkSettingsApplier.setSecurityEnabled(NetworkWidgets.securityButton.getSelection());
				}
				if(ExplorerConfig.chunkedEnabled != NetworkWidgets.chunkedButton.getSelection()){
					NetworkSettingsApplier.setChunkedEnabled(NetworkWidgets.chunkedButton.getSelection());
				}
				// SWT returns -1 from getSelectionIndex when nothing is selected, and that -1 is
				// forwarded if it differs from the stored index.
				if(ExplorerConfig.discoveryTimeoutIndex != NetworkWidgets.discoveryTimeoutCombo.getSelectionIndex()){
					NetworkSettingsApplier.setDiscoveryTimeoutIndex(NetworkWidgets.discoveryTimeoutCombo.getSelectionIndex());
				}
				if(ExplorerConfig.searchTimeoutIndex != NetworkWidgets.searchTimeoutCombo.getSelectionIndex()){
					NetworkSettingsApplier.setSearchTimeoutIndex(NetworkWidgets.searchTimeoutCombo.getSelectionIndex());
				}
				if(ExplorerConfig.dpwsVersionIndex != NetworkWidgets.dpwsVersionCombo.getSelectionIndex()){
					NetworkSettingsApplier.setDpwsVersionIndex(NetworkWidgets.dpwsVersionCombo.getSelectionIndex());
				}
				if(ExplorerConfig.helloEnabled != NetworkWidgets.helloButton.getSelection()){
					NetworkSettingsApplier.setHelloEnabled(NetworkWidgets.helloButton.getSelection());
				}
				if(ExplorerConfig.byeEnabled != NetworkWidgets.byeButton.getSelection()){
					NetworkSettingsApplier.setByeEnabled(NetworkWidgets.byeButton.getSelection());
				}
				// Auto-refresh and auto-expand bypass the applier and are assigned directly to the
				// config fields.
				if(ExplorerConfig.autoRefreshEnabled != NetworkWidgets.autoRefreshButton.getSelection()){
					ExplorerConfig.autoRefreshEnabled = NetworkWidgets.autoRefreshButton.getSelection();
				}
				if(ExplorerConfig.autoExpandEnabled != NetworkWidgets.autoExpandButton.getSelection()){
					ExplorerConfig.autoExpandEnabled = NetworkWidgets.autoExpandButton.getSelection();
				}
				if(ExplorerConfig.ipv4InterfaceIndex != NetworkWidgets.ipv4InterfaceCombo.getSelectionIndex()){
					NetworkSettingsApplier.setIpv4InterfaceIndex(NetworkWidgets.ipv4InterfaceCombo.getSelectionIndex());
				}
				if(ExplorerConfig.ipv6InterfaceIndex != NetworkWidgets.ipv6InterfaceCombo.getSelectionIndex()){
					NetworkSettingsApplier.setIpv6InterfaceIndex(NetworkWidgets.ipv6InterfaceCombo.getSelectionIndex());
				}
				if(ExplorerConfig.soapVersionIndex != NetworkWidgets.soapVersionCombo.getSelectionIndex()){
					NetworkSettingsApplier.setSoapVersionIndex(NetworkWidgets.soapVersionCombo.getSelectionIndex());
				}
				if(ExplorerConfig.logLevelIndex != NetworkWidgets.logLevelCombo.getSelectionIndex()){
					NetworkSettingsApplier.setLogLevelIndex(NetworkWidgets.logLevelCombo.getSelectionIndex());
				}

				// The shell closes whether or not the TTL parsed or any client update failed,
				// since those failures were already caught above.
				NetworkWidgets.shell.close();
			}
		};
	}
}
