/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.discovery;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.DiscoveryData;

/** A device leaves. */
public class ByeMessage extends MessageWithDiscoveryData {
	public ByeMessage(MessageHeader header, DiscoveryData data) {
		super(MessageConstants.BYE_MESSAGE, header, data);
	}
}
