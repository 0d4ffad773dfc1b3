/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service;

import java.util.ArrayList;
import java.util.List;

import org.minovel.jmeds.client.DefaultClient;
import org.minovel.jmeds.communication.CommunicationException;
import org.minovel.jmeds.dispatch.LocalBus;
import org.minovel.jmeds.eventing.ClientSubscription;
import org.minovel.jmeds.schema.Element;
import org.minovel.jmeds.service.parameter.ParameterValue;
import org.minovel.jmeds.service.parameter.TypedElement;
import org.minovel.jmeds.types.QName;

/** An event source of a service: clients subscribe, the device fires. */
public class DefaultEventSource {
	private final String name;
	private final QName portType;
	private Element output;
	private Element input;
	DefaultService service;
	private final List<ClientSubscription> subscriptions = new ArrayList<ClientSubscription>();

	public DefaultEventSource(String name, QName portType) {
		this.name = name;
		this.portType = portType;
	}

	public String getName() {
		return name;
	}

	public QName getPortType() {
		return portType;
	}

	public Service getService() {
		return service;
	}

	public void setOutput(Element output) {
		this.output = output;
	}

	public Element getOutput() {
		return output;
	}

	/** The answer clients send to a solicit-response event; null for a notification. */
	public void setInput(Element input) {
		this.input = input;
	}

	public Element getInput() {
		return input;
	}

	/** A fresh editable tree for the answer, or null for a notification. */
	public TypedElement createResponse() {
		return input == null ? null : new TypedElement(input);
	}

	/** An event value for the device code to fill. */
	public ParameterValue createOutputValue() {
		return ParameterValue.create(output);
	}

	/** Subscribes the client for the duration in ms (0 or less = no expiry). */
	public ClientSubscription subscribe(DefaultClient client, long duration) throws CommunicationException {
		ClientSubscription subscription = LocalBus.subscribe(this, client, duration);
		synchronized (subscriptions) {
			subscriptions.add(subscription);
		}
		return subscription;
	}

	public void removeSubscription(ClientSubscription subscription) {
		synchronized (subscriptions) {
			subscriptions.remove(subscription);
		}
	}

	public int getSubscriptionCount() {
		synchronized (subscriptions) {
			return subscriptions.size();
		}
	}

	/** Delivers the event to every subscriber on the dispatcher thread. */
	public void fire(ParameterValue value) {
		for (ClientSubscription subscription : snapshot()) {
			LocalBus.deliver(subscription, value);
		}
	}

	/** Called with a subscriber's answer to a solicit-response event; the device may override it. */
	public void responseReceived(ParameterValue response) {
	}

	/** Ends every subscription, e.g. when the device stops. */
	void endAll() {
		for (ClientSubscription subscription : snapshot()) {
			subscription.end(ClientSubscription.END_SOURCE_SHUTTING_DOWN);
		}
	}

	private List<ClientSubscription> snapshot() {
		synchronized (subscriptions) {
			return new ArrayList<ClientSubscription>(subscriptions);
		}
	}
}
