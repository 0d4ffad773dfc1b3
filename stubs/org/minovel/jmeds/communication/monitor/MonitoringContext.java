/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication.monitor;

import org.minovel.jmeds.communication.ConnectionInfo;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;

/** One monitored message with its connection, direction, number and times. */
public class MonitoringContext {
	public static final int DISCARD_NONE = 0;

	private final Message message;
	private final ConnectionInfo connectionInfo;
	private final long identifier;
	private final long firstTime = System.currentTimeMillis();
	private long lastTime = firstTime;

	public MonitoringContext(Message message, ConnectionInfo connectionInfo, long identifier) {
		this.message = message;
		this.connectionInfo = connectionInfo;
		this.identifier = identifier;
	}

	public Message getMessage() {
		return message;
	}

	public MessageHeader getHeader() {
		return message == null ? null : message.getHeader();
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public long getIdentifier() {
		return identifier;
	}

	public long getFirstCommunicationTime() {
		return firstTime;
	}

	public long getLastCommunicationTime() {
		return lastTime;
	}

	void finish() {
		lastTime = System.currentTimeMillis();
	}

	public String getDiscardReasonString(int reason) {
		return reason == DISCARD_NONE ? "" : "Discarded (" + reason + ")";
	}
}
