/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

/** How events of a subscription are delivered. */
public class Delivery {
	private final URI mode;
	private final EndpointReference notifyTo;

	public Delivery(URI mode, EndpointReference notifyTo) {
		this.mode = mode;
		this.notifyTo = notifyTo;
	}

	public URI getMode() {
		return mode;
	}

	public EndpointReference getNotifyTo() {
		return notifyTo;
	}
}
