/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.metadata;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;

/** Asks a device for its metadata. */
public class GetMessage extends Message {
	public GetMessage(MessageHeader header) {
		super(MessageConstants.GET_MESSAGE, header);
	}
}
