/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.eventing;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;

/** Ends a subscription. */
public class UnsubscribeMessage extends Message {
	public UnsubscribeMessage(MessageHeader header) {
		super(MessageConstants.UNSUBSCRIBE_MESSAGE, header);
	}
}
