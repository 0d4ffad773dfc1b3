/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.client;

import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.eventing.ClientSubscription;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Device;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.HelloData;
import org.minovel.jmeds.types.SearchParameter;
import org.minovel.jmeds.types.URI;

/**
 * A DPWS client. It receives hellos from creation on; all callbacks run on the stand-in's
 * dispatcher thread and do nothing by default.
 */
public class DefaultClient {
	private volatile boolean helloListening = true;

	public DefaultClient() {
		LocalBus.register(this);
	}

	public void registerHelloListening() {
		helloListening = true;
	}

	public void unregisterHelloListening() {
		helloListening = false;
	}

	public boolean isHelloListening() {
		return helloListening;
	}

	/** Searches the running devices; results arrive in deviceFound or serviceFound. */
	public void search(SearchParameter search) {
		LocalBus.search(this, search);
	}

	/** The reference for the announced device; this client becomes its listener. */
	public DeviceReference getDeviceReference(HelloData helloData, SecurityKey key) {
		DeviceReference reference = LocalBus.deviceReference(helloData.getEndpointReference(), key);
		reference.setDiscoveryData(helloData.getDiscoveryData());
		reference.addListener(this);
		return reference;
	}

	public void helloReceived(HelloData helloData) {
	}

	public void deviceBye(DeviceReference deviceRef) {
	}

	public void deviceRunning(DeviceReference deviceRef) {
	}

	public void deviceChanged(DeviceReference deviceRef) {
	}

	public void deviceCommunicationErrorOrReset(DeviceReference deviceRef) {
	}

	public void deviceCompletelyDiscovered(DeviceReference deviceRef) {
	}

	public void deviceBuiltUp(DeviceReference deviceRef, Device device) {
	}

	public void deviceFound(DeviceReference devRef, SearchParameter search, String comManId) {
	}

	public void serviceFound(ServiceReference servRef, SearchParameter search, String comManId) {
	}

	/** An event arrived; a non-null result is the solicit-response answer. */
	public ParameterValue eventReceived(ClientSubscription subscription, URI actionURI, ParameterValue parameterValue) {
		return null;
	}

	public void subscriptionEndReceived(ClientSubscription subscription, int subscriptionEndType) {
	}

	public void subscriptionTimeoutReceived(ClientSubscription subscription) {
	}
}
