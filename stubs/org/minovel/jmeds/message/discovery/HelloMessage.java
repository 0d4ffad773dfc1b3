/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.discovery;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.types.DiscoveryData;

/** A device announces itself. */
public class HelloMessage extends MessageWithDiscoveryData {
	public HelloMessage(MessageHeader header, DiscoveryData data) {
		super(MessageConstants.HELLO_MESSAGE, header, data);
	}
}
