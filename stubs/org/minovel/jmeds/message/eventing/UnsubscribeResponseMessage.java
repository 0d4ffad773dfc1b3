/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.eventing;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;

/** Confirms the end of a subscription. */
public class UnsubscribeResponseMessage extends Message {
	public UnsubscribeResponseMessage(MessageHeader header) {
		super(MessageConstants.UNSUBSCRIBE_RESPONSE_MESSAGE, header);
	}
}
