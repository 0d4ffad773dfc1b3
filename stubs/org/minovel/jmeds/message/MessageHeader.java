/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message;

import java.util.UUID;

import org.minovel.jmeds.types.AttributedURI;
import org.minovel.jmeds.types.EndpointReference;

/** Addressing header of a message. */
public class MessageHeader {
	private final AttributedURI action;
	private final AttributedURI messageId = new AttributedURI("urn:uuid:" + UUID.randomUUID());
	private final AttributedURI to;
	private final AttributedURI relatesTo;
	private String invokeOrFaultActionName;

	/** A header with the action, the destination and the request it answers (null if none). */
	public MessageHeader(String action, String to, Message request) {
		this.action = new AttributedURI(action);
		this.to = to == null ? null : new AttributedURI(to);
		this.relatesTo = request == null ? null : request.getMessageId();
	}

	public AttributedURI getAction() {
		return action;
	}

	public AttributedURI getMessageId() {
		return messageId;
	}

	public AttributedURI getTo() {
		return to;
	}

	public AttributedURI getRelatesTo() {
		return relatesTo;
	}

	/**
	 * Always null in this stub; the library returns the header's ReplyTo, if any.
	 */
	public EndpointReference getReplyTo() {
		return null;
	}

	public String getAppSequence() {
		return null;
	}

	public String getReferenceParameters() {
		return null;
	}

	/** The operation or fault name of invoke (400) and fault (500) messages. */
	public String getInvokeOrFaultActionName() {
		return invokeOrFaultActionName;
	}

	public void setInvokeOrFaultActionName(String name) {
		invokeOrFaultActionName = name;
	}
}
