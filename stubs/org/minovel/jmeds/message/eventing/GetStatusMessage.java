/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.eventing;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;

/** Asks for the expiry of a subscription. */
public class GetStatusMessage extends Message {
	public GetStatusMessage(MessageHeader header) {
		super(MessageConstants.GET_STATUS_MESSAGE, header);
	}
}
