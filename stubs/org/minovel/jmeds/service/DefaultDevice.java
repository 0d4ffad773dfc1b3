/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.minovel.jmeds.description.DescriptionRepository;
import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.AttributedURI;
import org.minovel.jmeds.types.DiscoveryData;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.LocalizedString;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.types.URI;
import org.minovel.jmeds.types.XAddressInfo;
import org.minovel.jmeds.types.XAddressInfoSet;

/** A device running in this JVM: start() announces it (hello), stop() says bye. */
public class DefaultDevice implements Device {
	private final EndpointReference epr = new EndpointReference(new AttributedURI("urn:uuid:" + UUID.randomUUID()));
	/**
	 * No socket is opened at this address, unlike a DPWS device, which serves its metadata over
	 * HTTP at its transport address; here the host and port come only from LocalBus.
	 */
	private final String xAddress = "http://" + LocalBus.HOST + ":" + LocalBus.nextPort() + "/" + epr.getAddress().toString().substring(9);
	private final List<QName> types = new ArrayList<QName>();
	private final List<URI> scopes = new ArrayList<URI>();
	private final List<LocalizedString> friendlyNames = new ArrayList<LocalizedString>();
	private final List<DefaultService> services = new ArrayList<DefaultService>();
	private String manufacturer = "";
	private String modelName = "";
	private long metadataVersion = 0;
	private volatile boolean running = false;
	private volatile String[] credentials;

	/** Protects the device: in secure mode, only requests with these credentials get through. */
	public void setCredentials(String user, String password) {
		credentials = new String[] { user, password };
	}

	public boolean admits(String[] given) {
		return credentials == null || Arrays.equals(credentials, given);
	}

	public void addFriendlyName(String lang, String name) {
		friendlyNames.add(new LocalizedString(name, lang));
	}

	public void addType(QName type) {
		types.add(type);
	}

	public void addScope(URI scope) {
		scopes.add(scope);
	}

	public void addService(DefaultService service) {
		service.device = this;
		services.add(service);
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public String getManufacturer() {
		return manufacturer;
	}

	public void setModelName(String modelName) {
		this.modelName = modelName;
	}

	public String getModelName() {
		return modelName;
	}

	/** Announces the device and puts the WSDL of its port types into the repository. */
	public synchronized void start() {
		if (running) {
			return;
		}
		metadataVersion++;
		running = true;
		for (DefaultService service : services) {
			for (Iterator<QName> it = service.getPortTypes(); it.hasNext();) {
				QName portType = it.next();
				DescriptionRepository.getInstance(null).addWsdl(portType, service.getWsdl(portType));
			}
		}
		// Only LocalBus in this JVM learns of the start, whereas a DPWS device multicasts a
		// WS-Discovery Hello on the network.
		LocalBus.deviceStarted(this);
	}

	/** Ends all subscriptions and says bye. */
	public synchronized void stop() {
		if (!running) {
			return;
		}
		running = false;
		for (DefaultService service : services) {
			for (Iterator<DefaultEventSource> it = service.getEventSources(); it.hasNext();) {
				it.next().endAll();
			}
		}
		// Likewise only LocalBus hears of the stop; no WS-Discovery Bye goes out on the network.
		LocalBus.deviceStopped(this);
	}

	public boolean isRunning() {
		return running;
	}

	public String getXAddress() {
		return xAddress;
	}

	public DiscoveryData getDiscoveryData() {
		XAddressInfoSet xAddresses = new XAddressInfoSet();
		xAddresses.add(new XAddressInfo(new URI(xAddress)));
		return new DiscoveryData(epr, metadataVersion, new ArrayList<URI>(scopes), new ArrayList<QName>(types), xAddresses);
	}

	public List<DefaultService> getServices() {
		return services;
	}

	@Override
	public EndpointReference getEndpointReference() {
		return epr;
	}

	@Override
	public Iterator<LocalizedString> getFriendlyNames() {
		return friendlyNames.iterator();
	}

	@Override
	public Iterator<ServiceReference> getServiceReferences(SecurityKey key) {
		List<ServiceReference> references = new ArrayList<ServiceReference>();
		for (DefaultService service : services) {
			references.add(service.getServiceReference(key));
		}
		return references.iterator();
	}
}
