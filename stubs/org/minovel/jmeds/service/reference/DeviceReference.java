/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.reference;

import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import org.minovel.jmeds.client.DefaultClient;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Device;
import org.minovel.jmeds.types.DiscoveryData;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.types.URI;
import org.minovel.jmeds.types.XAddressInfo;

/** The one reference to a device per (address, key, transport address if given); resolves to the running device. */
public class DeviceReference implements Reference {
	private final EndpointReference epr;
	private final SecurityKey key;
	private final URI xAddress;
	private final Set<DefaultClient> listeners = new CopyOnWriteArraySet<DefaultClient>();
	private volatile DiscoveryData discoveryData;
	private volatile boolean built;
	private volatile String[] credentials;

	public DeviceReference(EndpointReference epr, SecurityKey key, URI xAddress) {
		this.epr = epr;
		this.key = key;
		this.xAddress = xAddress;
	}

	@Override
	public int getLocation() {
		return LOCATION_REMOTE;
	}

	@Override
	public SecurityKey getSecurityKey() {
		return key;
	}

	public EndpointReference getEndpointReference() {
		return epr;
	}

	/** The only transport address the device is reached through, or null for any. */
	public URI getTransportAddress() {
		return xAddress;
	}

	public boolean isDeviceObjectExisting() {
		return built;
	}

	public void setDeviceObjectExisting(boolean built) {
		this.built = built;
	}

	public void setDiscoveryData(DiscoveryData discoveryData) {
		this.discoveryData = discoveryData;
	}

	/** Resolves the running device, or throws when it is gone. */
	public Device getDevice() throws CommunicationException {
		return LocalBus.resolve(this);
	}

	public Iterator<URI> getScopes(boolean doDiscovery) throws CommunicationException {
		return discoveryData().getScopes().iterator();
	}

	public Iterator<XAddressInfo> getXAddressInfos(boolean doDiscovery) throws CommunicationException {
		return discoveryData().getXAddressInfoSet().iterator();
	}

	public Iterator<QName> getDevicePortTypes(boolean doDiscovery) throws CommunicationException {
		return discoveryData().getTypes().iterator();
	}

	private DiscoveryData discoveryData() throws CommunicationException {
		if (discoveryData == null) {
			getDevice();
		}
		return discoveryData;
	}

	public void addListener(DefaultClient client) {
		listeners.add(client);
	}

	public void removeListener(DefaultClient client) {
		listeners.remove(client);
	}

	public Set<DefaultClient> getListeners() {
		return listeners;
	}

	/** Credentials for later requests to this reference. */
	public void setCredentials(String user, String password) {
		this.credentials = new String[] { user, password };
	}

	public String[] getCredentials() {
		return credentials;
	}

	@Override
	public String toString() {
		return "DeviceReference [" + epr + "]";
	}
}
