/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.eventing;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;

/** Confirms a renewal. */
public class RenewResponseMessage extends Message {
	private final String expires;

	public RenewResponseMessage(MessageHeader header, String expires) {
		super(MessageConstants.RENEW_RESPONSE_MESSAGE, header);
		this.expires = expires;
	}

	/** The duration, as xs:duration text. */
	public String getExpires() {
		return expires;
	}

	@Override
	protected String bodyXml() {
		return element("Expires", expires);
	}
}
