/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.dispatch;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;

import org.minovel.jmeds.client.DefaultClient;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.communication.CommunicationManager;
import org.minovel.jmeds.communication.CommunicationManagerRegistry;
import org.minovel.jmeds.communication.ConnectionInfo;
import org.minovel.jmeds.communication.connection.ip.IPConnectionInfo;
import org.minovel.jmeds.communication.monitor.MonitorSupport;
import org.minovel.jmeds.configuration.DPWSProperties;
import org.minovel.jmeds.eventing.ClientSubscription;
import org.minovel.jmeds.message.FaultMessage;
import org.minovel.jmeds.message.InvokeMessage;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.message.discovery.ByeMessage;
import org.minovel.jmeds.message.discovery.HelloMessage;
import org.minovel.jmeds.message.discovery.ProbeMatch;
import org.minovel.jmeds.message.discovery.ProbeMatchesMessage;
import org.minovel.jmeds.message.discovery.ProbeMessage;
import org.minovel.jmeds.message.eventing.SubscribeMessage;
import org.minovel.jmeds.message.eventing.SubscribeResponseMessage;
import org.minovel.jmeds.message.metadata.GetMessage;
import org.minovel.jmeds.message.metadata.GetMetadataMessage;
import org.minovel.jmeds.message.metadata.GetMetadataResponseMessage;
import org.minovel.jmeds.message.metadata.GetResponseMessage;
import org.minovel.jmeds.security.AuthorizationException;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.DefaultDevice;
import org.minovel.jmeds.service.DefaultEventSource;
import org.minovel.jmeds.service.DefaultService;
import org.minovel.jmeds.service.InvocationException;
import org.minovel.jmeds.service.Operation;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.AttributedURI;
import org.minovel.jmeds.types.Delivery;
import org.minovel.jmeds.types.DiscoveryData;
import org.minovel.jmeds.types.EprInfo;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.HelloData;
import org.minovel.jmeds.types.HostMData;
import org.minovel.jmeds.types.HostedMData;
import org.minovel.jmeds.types.LocalizedString;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.types.RelationshipMData;
import org.minovel.jmeds.types.SearchParameter;
import org.minovel.jmeds.types.ThisDeviceMData;
import org.minovel.jmeds.types.ThisModelMData;
import org.minovel.jmeds.types.URI;

/**
 * The in-process network: running devices by address, registered clients, the one reference
 * per (address, key), and one daemon thread that runs every client callback in order.
 */
public class LocalBus {
	public static final String HOST = InetAddress.getLoopbackAddress().getHostAddress();
	public static final Timer TIMER = new Timer("DPWS stand-in timer", true);

	private static final String DISCOVERY = "http://docs.oasis-open.org/ws-dd/ns/discovery/2009/01/";
	private static final String EVENTING = "http://schemas.xmlsoap.org/ws/2004/08/eventing/";
	private static final String MULTICAST = "239.255.255.250:3702";
	private static int nextPort = 4711;
	private static final String CLIENT = HOST + ":" + nextPort();

	private static final Map<EndpointReference, DefaultDevice> devices = new LinkedHashMap<EndpointReference, DefaultDevice>();
	private static final List<DefaultClient> clients = new CopyOnWriteArrayList<DefaultClient>();
	private static final Map<List<Object>, DeviceReference> deviceReferences = new HashMap<List<Object>, DeviceReference>();
	private static final Map<List<Object>, ServiceReference> serviceReferences = new HashMap<List<Object>, ServiceReference>();
	private static final ExecutorService dispatcher = Executors.newSingleThreadExecutor(r -> {
		Thread thread = new Thread(r, "DPWS stand-in dispatcher");
		thread.setDaemon(true);
		return thread;
	});

	/** A new port for a device's transport address. */
	public static synchronized int nextPort() {
		return nextPort++;
	}

	/** Runs the callback on the dispatcher thread, after those queued before. */
	public static void dispatch(Runnable callback) {
		dispatcher.execute(() -> {
			try {
				callback.run();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		});
	}

	public static void register(DefaultClient client) {
		clients.add(client);
	}

	public static synchronized DeviceReference deviceReference(EndpointReference epr, SecurityKey key) {
		return deviceReference(epr, key, null);
	}

	/** The one reference per (address, key, transport address); null = any transport address. */
	public static synchronized DeviceReference deviceReference(EndpointReference epr, SecurityKey key, URI xAddress) {
		return deviceReferences.computeIfAbsent(Arrays.asList(epr, key, xAddress), k -> new DeviceReference(epr, key, xAddress));
	}

	public static synchronized ServiceReference serviceReference(DefaultService service, SecurityKey key) {
		EndpointReference parent = service.getParentDevice().getEndpointReference();
		return serviceReferences.computeIfAbsent(Arrays.asList(parent, service.getServiceId(), key), k -> {
			List<QName> portTypes = new ArrayList<QName>();
			service.getPortTypes().forEachRemaining(portTypes::add);
			List<EprInfo> eprInfos = new ArrayList<EprInfo>();
			eprInfos.add(service.getEprInfo());
			return new ServiceReference(parent, service.getServiceId(), key, portTypes, eprInfos);
		});
	}

	private static synchronized DefaultDevice device(EndpointReference epr) {
		return devices.get(epr);
	}

	private static synchronized List<DeviceReference> referencesOf(EndpointReference epr) {
		List<DeviceReference> result = new ArrayList<DeviceReference>();
		for (DeviceReference reference : deviceReferences.values()) {
			if (reference.getEndpointReference().equals(epr)) {
				result.add(reference);
			}
		}
		return result;
	}

	private static String address(DefaultDevice device) {
		java.net.URI uri = java.net.URI.create(device.getXAddress());
		return uri.getHost() + ":" + uri.getPort();
	}

	private static boolean allowed(DefaultDevice device) {
		return CommunicationManagerRegistry.getManager().getAddressFilter().isAllowed(java.net.URI.create(device.getXAddress()).getHost());
	}

	/** Hello: every hello-listening client is told; listeners of existing references get deviceRunning. */
	public static void deviceStarted(DefaultDevice device) {
		synchronized (LocalBus.class) {
			devices.put(device.getEndpointReference(), device);
		}
		DiscoveryData data = device.getDiscoveryData();
		if (!allowed(device)) {
			return;
		}
		ConnectionInfo connection = new IPConnectionInfo(address(device), MULTICAST, true);
		MonitorSupport.record(new HelloMessage(new MessageHeader(DISCOVERY + "Hello", "urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01", null), data), connection);
		for (DeviceReference reference : referencesOf(device.getEndpointReference())) {
			reference.setDiscoveryData(data);
			for (DefaultClient client : reference.getListeners()) {
				dispatch(() -> client.deviceRunning(reference));
			}
		}
		for (DefaultClient client : clients) {
			if (client.isHelloListening()) {
				dispatch(() -> client.helloReceived(new HelloData(data, connection)));
			}
		}
	}

	/** Bye: listeners of the device's references get deviceBye. */
	public static void deviceStopped(DefaultDevice device) {
		synchronized (LocalBus.class) {
			devices.remove(device.getEndpointReference());
		}
		MonitorSupport.record(new ByeMessage(new MessageHeader(DISCOVERY + "Bye", "urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01", null), device.getDiscoveryData()), new IPConnectionInfo(address(device), MULTICAST, true));
		for (DeviceReference reference : referencesOf(device.getEndpointReference())) {
			reference.setDeviceObjectExisting(false);
			for (DefaultClient client : reference.getListeners()) {
				dispatch(() -> client.deviceBye(reference));
			}
		}
	}

	/** The devices running now (the device starter finds those a main method started). */
	public static synchronized List<DefaultDevice> runningDevices() {
		return new ArrayList<DefaultDevice>(devices.values());
	}

	/** Stops every running device. */
	public static void stopAll() {
		for (DefaultDevice device : runningDevices()) {
			device.stop();
		}
	}

	/** Probe: matches the running devices on the dispatcher thread and reports them to the client. */
	public static void search(DefaultClient client, SearchParameter search) {
		// Probe matching here is a loop over the devices running in this JVM, with no network
		// traffic and no match wait. Under WS-Discovery a Probe is multicast and each matching
		// device answers with a unicast ProbeMatches. This code only records that answer as if it
		// had arrived.
		dispatch(() -> {
			ProbeMessage request = new ProbeMessage(new MessageHeader(DISCOVERY + "Probe", "urn:docs-oasis-open-org:ws-dd:ns:discovery:2009:01", null), search.getScopes(), search.getDeviceTypes());
			record(request, false, MULTICAST);
			SecurityKey key = new SecurityKey(search.getSearchSet(), null);
			for (DefaultDevice device : runningDevices()) {
				DiscoveryData data = device.getDiscoveryData();
				if (!allowed(device) || !matches(data, search)) {
					continue;
				}
				List<ProbeMatch> matches = new ArrayList<ProbeMatch>();
				matches.add(new ProbeMatch(data));
				record(new ProbeMatchesMessage(new MessageHeader(DISCOVERY + "ProbeMatches", CLIENT, request), matches), true, address(device));
				DeviceReference reference = deviceReference(device.getEndpointReference(), key);
				reference.setDiscoveryData(data);
				reference.addListener(client);
				if (search.isDeviceSearch()) {
					client.deviceFound(reference, search, CommunicationManager.DPWS_ID);
					continue;
				}
				for (DefaultService service : device.getServices()) {
					if (contains(service.getPortTypes(), search.getServiceTypes())) {
						client.serviceFound(service.getServiceReference(key), search, CommunicationManager.DPWS_ID);
					}
				}
			}
		});
	}

	private static boolean matches(DiscoveryData data, SearchParameter search) {
		if (search.isDeviceSearch() && search.getDeviceTypes() != null && !data.getTypes().containsAll(search.getDeviceTypes())) {
			return false;
		}
		return search.getScopes() == null || search.getScopes().matches(data.getScopes());
	}

	private static boolean contains(Iterator<QName> portTypes, Collection<QName> wanted) {
		List<QName> list = new ArrayList<QName>();
		portTypes.forEachRemaining(list::add);
		return wanted == null || list.containsAll(wanted);
	}

	/** Get: the running device of the reference, through its transport address if it names one; the first success tells the listeners it is built up. */
	public static DefaultDevice resolve(DeviceReference reference) throws CommunicationException {
		// Reachability in this stub is a map lookup of devices in this JVM plus a
		// transport-address string comparison. No connection is attempted and there is no timeout,
		// unlike a DPWS stack that reaches the device over the network.
		DefaultDevice device = device(reference.getEndpointReference());
		URI xAddress = reference.getTransportAddress();
		if (device == null || !device.isRunning() || xAddress != null && !xAddress.toString().equals(device.getXAddress())) {
			for (DefaultClient client : reference.getListeners()) {
				dispatch(() -> client.deviceCommunicationErrorOrReset(reference));
			}
			throw new CommunicationException("Device not reachable: " + reference.getEndpointReference());
		}
		if (DPWSProperties.getInstance().getSecurityEnabled() && !device.admits(reference.getCredentials())) {
			throw new AuthorizationException("Authorization required: " + reference.getEndpointReference());
		}
		synchronized (reference) {
			if (reference.isDeviceObjectExisting()) {
				return device;
			}
			// The metadata Get is answered from the live DefaultDevice object, not sent as a
			// WS-Transfer Get over HTTP. The request and the GetResponse are built only so they
			// can be recorded, and the caller gets the device object itself rather than a proxy
			// built from the response.
			GetMessage request = new GetMessage(new MessageHeader("http://schemas.xmlsoap.org/ws/2004/09/transfer/Get", reference.getEndpointReference().toString(), null));
			record(request, false, address(device));
			List<HostedMData> hosted = new ArrayList<HostedMData>();
			for (DefaultService service : device.getServices()) {
				List<QName> portTypes = new ArrayList<QName>();
				service.getPortTypes().forEachRemaining(portTypes::add);
				hosted.add(new HostedMData(Arrays.asList(service.getEprInfo()), service.getServiceId(), portTypes));
			}
			List<LocalizedString> names = new ArrayList<LocalizedString>();
			device.getFriendlyNames().forEachRemaining(names::add);
			RelationshipMData relationship = new RelationshipMData(new HostMData(device.getEndpointReference(), device.getDiscoveryData().getTypes()), hosted);
			ThisModelMData model = new ThisModelMData(Arrays.asList(new LocalizedString(device.getManufacturer(), "en")), Arrays.asList(new LocalizedString(device.getModelName(), "en")), "1");
			record(new GetResponseMessage(new MessageHeader("http://schemas.xmlsoap.org/ws/2004/09/transfer/GetResponse", CLIENT, request), relationship, new ThisDeviceMData(names, "1.0", device.getEndpointReference().toString()), model), true, address(device));
			reference.setDiscoveryData(device.getDiscoveryData());
			reference.setDeviceObjectExisting(true);
		}
		for (DefaultClient client : reference.getListeners()) {
			dispatch(() -> client.deviceBuiltUp(reference, device));
			dispatch(() -> client.deviceCompletelyDiscovered(reference));
		}
		return device;
	}

	/** GetMetadata: the live service of the reference. */
	public static DefaultService resolveService(ServiceReference reference) throws CommunicationException {
		DefaultDevice device = device(reference.getParentDeviceEndpointReference());
		DefaultService service = null;
		for (int i = 0; device != null && device.isRunning() && i < device.getServices().size(); i++) {
			if (device.getServices().get(i).getServiceId().equals(reference.getServiceId())) {
				service = device.getServices().get(i);
			}
		}
		if (service == null) {
			throw new CommunicationException("Service not reachable: " + reference.getServiceId());
		}
		// The credentials given for the service or for its device let it in.
		if (DPWSProperties.getInstance().getSecurityEnabled() && !device.admits(reference.getCredentials())
				&& !device.admits(deviceReference(reference.getParentDeviceEndpointReference(), reference.getSecurityKey()).getCredentials())) {
			throw new AuthorizationException("Authorization required: " + reference.getServiceId());
		}
		synchronized (reference) {
			if (!reference.isServiceObjectExisting()) {
				String to = service.getEprInfo().getEndpointReference().toString();
				// GetMetadata is not sent either. The WSDL locations in the recorded response are
				// made from the service address and port-type names, and no WSDL is fetched or
				// parsed.
				GetMetadataMessage request = new GetMetadataMessage(new MessageHeader("http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Request", to, null), new URI("http://schemas.xmlsoap.org/wsdl/"));
				record(request, false, address(device));
				List<URI> locations = new ArrayList<URI>();
				service.getPortTypes().forEachRemaining(portType -> locations.add(new URI(to + "?wsdl=" + portType.getLocalPart())));
				record(new GetMetadataResponseMessage(new MessageHeader("http://schemas.xmlsoap.org/ws/2004/09/mex/GetMetadata/Response", CLIENT, request), null, locations), true, address(device));
				reference.setServiceObjectExisting(true);
			}
		}
		return service;
	}

	/** Invoke: runs the device's code; a fault comes back as InvocationException. */
	public static ParameterValue invoke(Operation operation, ParameterValue parameters) throws InvocationException, CommunicationException {
		DefaultDevice device = ((DefaultService) operation.getService()).getParentDevice();
		if (!device.isRunning()) {
			throw new CommunicationException("Device not reachable: " + device.getEndpointReference());
		}
		String action = operation.getPortType().getNamespace() + "/" + operation.getPortType().getLocalPart() + "/" + operation.getName();
		MessageHeader header = new MessageHeader(action, ((DefaultService) operation.getService()).getEprInfo().toString(), null);
		header.setInvokeOrFaultActionName(operation.getName());
		InvokeMessage request = new InvokeMessage(header, parameters);
		record(request, false, address(device));
		try {
			// The operation's Java code runs directly on the calling thread, and the same
			// parameter object is handed to it. A DPWS stack sends the invoke as a SOAP message
			// over HTTP and parses the reply. Here nothing is serialized, and the recorded
			// messages only describe that exchange.
			ParameterValue result = operation.invokeImpl(parameters);
			MessageHeader responseHeader = new MessageHeader(action + "Response", CLIENT, request);
			responseHeader.setInvokeOrFaultActionName(operation.getName());
			record(new InvokeMessage(responseHeader, result), true, address(device));
			return result;
		} catch (InvocationException | RuntimeException e) {
			MessageHeader faultHeader = new MessageHeader("http://www.w3.org/2005/08/addressing/soap/fault", CLIENT, request);
			faultHeader.setInvokeOrFaultActionName("Fault");
			ParameterValue detail = e instanceof InvocationException ? ((InvocationException) e).getDetail() : null;
			record(new FaultMessage(faultHeader, new QName("Receiver", "http://www.w3.org/2003/05/soap-envelope"), null, String.valueOf(e.getMessage()), detail), true, address(device));
			throw e instanceof InvocationException ? (InvocationException) e : new InvocationException(e.toString(), null);
		}
	}

	/** Subscribe: a subscription of the client that expires after the duration. */
	public static ClientSubscription subscribe(DefaultEventSource source, DefaultClient client, long duration) throws CommunicationException {
		DefaultService service = (DefaultService) source.getService();
		if (!service.getParentDevice().isRunning()) {
			throw new CommunicationException("Device not reachable: " + service.getParentDevice().getEndpointReference());
		}
		ClientSubscription subscription = new ClientSubscription(client, source, duration);
		Delivery delivery = new Delivery(new URI(EVENTING + "DeliveryModes/Push"), new EndpointReference(new AttributedURI("http://" + CLIENT + "/events")));
		// The WS-Eventing subscription is created locally as a ClientSubscription, with expiry
		// kept by the shared timer. Subscribe and SubscribeResponse are only recorded, and no
		// event sink endpoint is opened at the delivery address.
		exchange(subscription, new SubscribeMessage(header(subscription, "Subscribe"), delivery, duration(duration), new URI(EVENTING + source.getName())), request -> new SubscribeResponseMessage(response(request, "SubscribeResponse"), service.getEprInfo().getEndpointReference(), duration(duration)));
		return subscription;
	}

	/** Delivers an event on the dispatcher thread; a non-null answer is recorded as the solicit response and handed to the source. */
	public static void deliver(ClientSubscription subscription, ParameterValue value) {
		DefaultEventSource source = subscription.getEventSource();
		URI action = new URI(source.getPortType().getNamespace() + "/" + source.getPortType().getLocalPart() + "/" + source.getName());
		dispatch(() -> {
			if (!subscription.isActive()) {
				return;
			}
			MessageHeader header = new MessageHeader(action.toString(), "http://" + CLIENT + "/events", null);
			header.setInvokeOrFaultActionName(source.getName());
			InvokeMessage event = new InvokeMessage(header, value);
			recordIncoming(subscription, event);
			ParameterValue answer = subscription.getClient().eventReceived(subscription, action, value);
			if (answer != null) {
				MessageHeader answerHeader = new MessageHeader(action + "Response", null, event);
				answerHeader.setInvokeOrFaultActionName(source.getName());
				record(new InvokeMessage(answerHeader, answer), false, remote(subscription));
				source.responseReceived(answer);
			}
		});
	}

	private static String remote(ClientSubscription subscription) {
		return address(((DefaultService) subscription.getEventSource().getService()).getParentDevice());
	}

	/** Records a message between the client and the remote address; incoming = from the remote to the client. */
	private static void record(Message message, boolean incoming, String remote) {
		MonitorSupport.record(message, incoming ? new IPConnectionInfo(remote, CLIENT, true) : new IPConnectionInfo(CLIENT, remote, false));
	}

	/** A request header of the subscription's eventing message. */
	public static MessageHeader header(ClientSubscription subscription, String name) {
		return new MessageHeader(EVENTING + name, ((DefaultService) subscription.getEventSource().getService()).getEprInfo().toString(), null);
	}

	public static MessageHeader response(Message request, String name) {
		return new MessageHeader(EVENTING + name, CLIENT, request);
	}

	/** Records a request from the client and the device's response. */
	public static void exchange(ClientSubscription subscription, Message request, Function<Message, Message> response) {
		record(request, false, remote(subscription));
		record(response.apply(request), true, remote(subscription));
	}

	public static void recordIncoming(ClientSubscription subscription, Message message) {
		record(message, true, remote(subscription));
	}

	/** A duration in ms as xs:duration text ("PT60S"); none for 0 or less. */
	public static String duration(long ms) {
		return ms <= 0 ? null : "PT" + (ms / 1000) + "S";
	}
}
