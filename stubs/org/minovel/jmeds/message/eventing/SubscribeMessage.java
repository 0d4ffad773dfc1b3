/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.eventing;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.Delivery;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.URI;

/** Subscribes a client to an event source. */
public class SubscribeMessage extends Message {
	private final Delivery delivery;
	private final String expires;
	private final URI filter;

	public SubscribeMessage(MessageHeader header, Delivery delivery, String expires, URI filter) {
		super(MessageConstants.SUBSCRIBE_MESSAGE, header);
		this.delivery = delivery;
		this.expires = expires;
		this.filter = filter;
	}

	public Delivery getDelivery() {
		return delivery;
	}

	public EndpointReference getEndTo() {
		return delivery.getNotifyTo();
	}

	public String getExpires() {
		return expires;
	}

	public URI getFilter() {
		return filter;
	}

	@Override
	protected String bodyXml() {
		return "<Delivery Mode=\"" + delivery.getMode() + "\">" + element("NotifyTo", delivery.getNotifyTo()) + "</Delivery>" + element("Expires", expires) + element("Filter", filter);
	}
}
