/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.service.parameter.ParameterValue;

/** An operation call, its response, or an event notification. */
public class InvokeMessage extends Message {
	private final ParameterValue content;

	public InvokeMessage(MessageHeader header, ParameterValue content) {
		super(MessageConstants.INVOKE_MESSAGE, header);
		this.content = content;
	}

	public ParameterValue getContent() {
		return content;
	}

	@Override
	protected String bodyXml() {
		return content == null ? "" : content.toString();
	}
}
