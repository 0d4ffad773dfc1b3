/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message;

import org.minovel.jmeds.constants.MessageConstants;
import org.minovel.jmeds.types.AttributedURI;

/** A SOAP message: a type code, a header and a body. */
public abstract class Message {
	private final int type;
	private final MessageHeader header;

	protected Message(int type, MessageHeader header) {
		this.type = type;
		this.header = header;
	}

	public int getType() {
		return type;
	}

	public MessageHeader getHeader() {
		return header;
	}

	public AttributedURI getMessageId() {
		return header.getMessageId();
	}

	/** The body content as XML text. */
	protected String bodyXml() {
		return "";
	}

	/** The whole message as SOAP-like XML text. */
	public String toXml() {
		String name = MessageConstants.getMessageNameForType(type);
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<s12:Envelope xmlns:s12=\"http://www.w3.org/2003/05/soap-envelope\" xmlns:wsa=\"http://www.w3.org/2005/08/addressing\">");
		sb.append("<s12:Header><wsa:Action>").append(escape(header.getAction().toString())).append("</wsa:Action>");
		sb.append("<wsa:MessageID>").append(header.getMessageId()).append("</wsa:MessageID>");
		if (header.getRelatesTo() != null) {
			sb.append("<wsa:RelatesTo>").append(header.getRelatesTo()).append("</wsa:RelatesTo>");
		}
		if (header.getTo() != null) {
			sb.append("<wsa:To>").append(escape(header.getTo().toString())).append("</wsa:To>");
		}
		sb.append("</s12:Header><s12:Body><").append(name).append(">").append(bodyXml()).append("</").append(name).append(">");
		return sb.append("</s12:Body></s12:Envelope>").toString();
	}

	/** An element with escaped text, or nothing when the value is null. */
	protected static String element(String name, Object value) {
		return value == null ? "" : "<" + name + ">" + escape(value.toString()) + "</" + name + ">";
	}

	/** The values separated by spaces, escaped. */
	public static String list(Iterable<?> values) {
		StringBuilder sb = new StringBuilder();
		if (values != null) {
			for (Object value : values) {
				sb.append(sb.length() == 0 ? "" : " ").append(value);
			}
		}
		return escape(sb.toString());
	}

	public static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
