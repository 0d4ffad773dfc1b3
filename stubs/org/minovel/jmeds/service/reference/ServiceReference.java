/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.reference;

import java.util.Collection;
import java.util.Iterator;

import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.communication.CommunicationManager;
import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.Service;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.EprInfo;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.types.URI;

/** The one reference to a service per (device, service id, key); resolves to the live service. */
public class ServiceReference implements Reference {
	private final EndpointReference parentEpr;
	private final URI serviceId;
	private final SecurityKey key;
	private final Collection<QName> portTypes;
	private final Collection<EprInfo> eprInfos;
	private volatile boolean built;
	private volatile String[] credentials;

	public ServiceReference(EndpointReference parentEpr, URI serviceId, SecurityKey key, Collection<QName> portTypes, Collection<EprInfo> eprInfos) {
		this.parentEpr = parentEpr;
		this.serviceId = serviceId;
		this.key = key;
		this.portTypes = portTypes;
		this.eprInfos = eprInfos;
	}

	@Override
	public int getLocation() {
		return LOCATION_REMOTE;
	}

	@Override
	public SecurityKey getSecurityKey() {
		return key;
	}

	public EndpointReference getParentDeviceEndpointReference() {
		return parentEpr;
	}

	public String getComManId() {
		return CommunicationManager.DPWS_ID;
	}

	public boolean isServiceObjectExisting() {
		return built;
	}

	public void setServiceObjectExisting(boolean built) {
		this.built = built;
	}

	public Iterator<EprInfo> getEprInfos() {
		return eprInfos.iterator();
	}

	public URI getServiceId() {
		return serviceId;
	}

	public Iterator<QName> getPortTypes() {
		return portTypes.iterator();
	}

	/** The live service, or throws when its device is gone. */
	public Service getService() throws CommunicationException {
		return LocalBus.resolveService(this);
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
		return "ServiceReference [" + serviceId + " on " + parentEpr + "]";
	}
}
