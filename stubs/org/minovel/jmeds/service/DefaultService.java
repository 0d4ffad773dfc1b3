/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.schema.Element;
import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.EprInfo;
import org.minovel.jmeds.types.AttributedURI;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.types.URI;

/** A service with operations and event sources; its WSDL is generated from them. */
public class DefaultService implements Service {
	private final URI serviceId;
	private final List<Operation> operations = new ArrayList<Operation>();
	private final List<DefaultEventSource> eventSources = new ArrayList<DefaultEventSource>();
	DefaultDevice device;

	public DefaultService(String serviceId) {
		this.serviceId = new URI(serviceId);
	}

	public void addOperation(Operation operation) {
		operation.service = this;
		operations.add(operation);
	}

	public void addEventSource(DefaultEventSource eventSource) {
		eventSource.service = this;
		eventSources.add(eventSource);
	}

	@Override
	public URI getServiceId() {
		return serviceId;
	}

	@Override
	public Iterator<QName> getPortTypes() {
		Set<QName> portTypes = new LinkedHashSet<QName>();
		for (Operation operation : operations) {
			portTypes.add(operation.getPortType());
		}
		for (DefaultEventSource eventSource : eventSources) {
			portTypes.add(eventSource.getPortType());
		}
		return portTypes.iterator();
	}

	@Override
	public Iterator<Operation> getOperations() {
		return operations.iterator();
	}

	@Override
	public Iterator<DefaultEventSource> getEventSources() {
		return eventSources.iterator();
	}

	public DefaultDevice getParentDevice() {
		return device;
	}

	/** The transport address of the service. */
	public EprInfo getEprInfo() {
		// No endpoint listens at this address; it is only the device's LocalBus address with the
		// service id appended.
		return new EprInfo(new EndpointReference(new AttributedURI(device.getXAddress() + "/" + serviceId)));
	}

	@Override
	public ServiceReference getServiceReference(SecurityKey key) {
		return LocalBus.serviceReference(this, key);
	}

	@Override
	public DeviceReference getParentDeviceReference(SecurityKey key) {
		return LocalBus.deviceReference(device.getEndpointReference(), key);
	}

	/** WSDL 1.1 text of one port type: the schema of its messages, the messages and the port type. */
	public String getWsdl(QName portType) {
		String ns = portType.getNamespace();
		StringBuilder types = new StringBuilder();
		StringBuilder messages = new StringBuilder();
		StringBuilder ops = new StringBuilder();
		for (Operation operation : operations) {
			if (operation.getPortType().equals(portType)) {
				ops.append("<wsdl:operation name=\"").append(operation.getName()).append("\">");
				appendMessage(operation.getName() + "Request", "input", operation.getInput(), types, messages, ops);
				appendMessage(operation.getName() + "Response", "output", operation.getOutput(), types, messages, ops);
				ops.append("</wsdl:operation>");
			}
		}
		for (DefaultEventSource eventSource : eventSources) {
			if (eventSource.getPortType().equals(portType)) {
				ops.append("<wsdl:operation name=\"").append(eventSource.getName()).append("\">");
				appendMessage(eventSource.getName() + "Event", "output", eventSource.getOutput(), types, messages, ops);
				appendMessage(eventSource.getName() + "Answer", "input", eventSource.getInput(), types, messages, ops);
				ops.append("</wsdl:operation>");
			}
		}
		// The WSDL built here holds only types, messages and the port type, with no wsdl:binding
		// or wsdl:service section, so it carries no SOAP binding or endpoint address as a DPWS
		// service description does.
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<wsdl:definitions xmlns:wsdl=\"http://schemas.xmlsoap.org/wsdl/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:wse=\"http://schemas.xmlsoap.org/ws/2004/08/eventing\" xmlns:tns=\"" + ns + "\" targetNamespace=\"" + ns + "\">"
				+ "<wsdl:types><xs:schema targetNamespace=\"" + ns + "\" elementFormDefault=\"qualified\">" + types + "</xs:schema></wsdl:types>" + messages
				+ "<wsdl:portType name=\"" + portType.getLocalPart() + "\"" + (eventSources.isEmpty() ? "" : " wse:EventSource=\"true\"") + ">" + ops + "</wsdl:portType></wsdl:definitions>\n";
	}

	private static void appendMessage(String name, String direction, Element element, StringBuilder types, StringBuilder messages, StringBuilder ops) {
		if (element == null) {
			return;
		}
		element.appendXsd(types);
		messages.append("<wsdl:message name=\"").append(name).append("\"><wsdl:part name=\"parameters\" element=\"tns:").append(element.getName().getLocalPart()).append("\"/></wsdl:message>");
		ops.append("<wsdl:").append(direction).append(" message=\"tns:").append(name).append("\"/>");
	}
}
