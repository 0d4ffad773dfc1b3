/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.eventing;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.EndpointReference;

/** Confirms a subscription. */
public class SubscribeResponseMessage extends Message {
	private final EndpointReference manager;
	private final String expires;

	public SubscribeResponseMessage(MessageHeader header, EndpointReference manager, String expires) {
		super(MessageConstants.SUBSCRIBE_RESPONSE_MESSAGE, header);
		this.manager = manager;
		this.expires = expires;
	}

	public EndpointReference getSubscriptionManagerEpr() {
		return manager;
	}

	public String getExpires() {
		return expires;
	}

	@Override
	protected String bodyXml() {
		return element("SubscriptionManager", manager) + element("Expires", expires);
	}
}
