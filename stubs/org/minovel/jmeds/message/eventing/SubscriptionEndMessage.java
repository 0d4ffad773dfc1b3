/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.eventing;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;

/** The event source ends a subscription. */
public class SubscriptionEndMessage extends Message {
	public SubscriptionEndMessage(MessageHeader header) {
		super(MessageConstants.SUBSCRIPTION_END_MESSAGE, header);
	}
}
