/*
 * Holds the data behind one message-table row and turns it into display texts: a missing message
 * or connection gives "N/A", null, "Out" or an empty text rather than an error, and times below
 * zero show as empty. The setters let each part of a row be changed after the row is created.
 */
package flattened.model;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.minovel.jmeds.communication.ConnectionInfo;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.message.discovery.SignableMessage;
import org.minovel.jmeds.types.AttributedURI;

/**
 * One row of the message table: a monitored message, or the request, exception or discard
 * reason that stands for it, with its raw copy, times and connection.
 */
public class MessageItemModel {

	private static final String notAvailableText = "N/A";

	/**
	 * Must not be null: getMessageNumber unboxes it and getNumberText calls toString on it.
	 */
	private final Long messageNumber;
	private long identifier;
	private Message message;
	/**
	 * Only read when no message is set; it is never set by the constructor.
	 */
	private MessageHeader header;
	private File rawFile;
	private ConnectionInfo connectionInfo;
	private int discardReason;
	/**
	 * Independent of discardReason and only set through its setter.
	 */
	private String discardReasonText;
	private Exception exception;
	private String type;
	private String action;
	private final AttributedURI optionalMessageId;
	private long startTime;
	/** -1 while the connection is open. */
	private long endTime;

	public MessageItemModel(Long messageNumber, long identifier, Message message, File rawFile,
			ConnectionInfo connectionInfo, int discardReason, Exception exception, String type,
			String action, AttributedURI optionalMessageId, long startTime, long endTime) {
		this.messageNumber = messageNumber;
		this.identifier = identifier;
		this.message = message;
		this.rawFile = rawFile;
		this.connectionInfo = connectionInfo;
		this.discardReason = discardReason;
		this.exception = exception;
		this.type = type;
		this.action = action;
		this.optionalMessageId = optionalMessageId;
		this.startTime = startTime;
		this.endTime = endTime;
	}

	public long getMessageNumber() {
		return messageNumber.longValue();
	}

	public String getNumberText() {
		return messageNumber.toString();
	}

	/**
	 * @return The validation status of a signable message, "not signable" for other messages and
	 *         "N/A" without a message.
	 */
	public String getValidityText() {
		if (message instanceof SignableMessage) {
			// Signable messages are validated against the row's connection on every call, so the
			// text shows the current result.
			return SignableMessage.getValidationStatusText(((SignableMessage) message).validateMessage(connectionInfo, null));
		}
		return message != null ? "not signable" : notAvailableText;
	}

	private static String timeText(long time) {
		// A negative time, such as the -1 of an open connection, gives an empty text; others
		// become time of day in the default time zone to the millisecond, e.g. 13:05:09.042.
		return time < 0 ? "" : new SimpleDateFormat("HH:mm:ss.SSS").format(new Date(time));
	}

	public String getStartTimeText() {
		return timeText(startTime);
	}

	public String getEndTimeText() {
		return timeText(endTime);
	}

	public boolean isIncoming() {
		// A row without connection info counts as outgoing, so getDirection gives "Out".
		return connectionInfo != null && connectionInfo.isIncoming();
	}

	public String getDirection() {
		return isIncoming() ? "In" : "Out";
	}

	/** @return The sender's address, or null. */
	public String getFromText() {
		return connectionInfo == null ? null : connectionInfo.getSourceAddress();
	}

	/** @return The receiver's address, or null. */
	public String getTo() {
		return connectionInfo == null ? null : connectionInfo.getDestinationAddress();
	}

	/** @return The message id of the header, else the optional one, or null. */
	public String getMessageId() {
		// Uses getHeader, so a row that holds only a header still yields its message id.
		MessageHeader messageHeader = getHeader();
		if (messageHeader != null && messageHeader.getMessageId() != null) {
			return messageHeader.getMessageId().toString();
		}
		return optionalMessageId == null ? null : optionalMessageId.toString();
	}

	public File getRawFile() {
		return rawFile;
	}

	public void setRawFile(File rawFile) {
		this.rawFile = rawFile;
	}

	public Message getMessage() {
		return message;
	}

	public void setMessage(Message message) {
		this.message = message;
	}

	/** @return The header of the message, or the header kept without a message. */
	public MessageHeader getHeader() {
		return message != null ? message.getHeader() : header;
	}

	public void setHeader(MessageHeader header) {
		this.header = header;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public int getDiscardReason() {
		return discardReason;
	}

	public void setDiscardReason(int discardReason) {
		this.discardReason = discardReason;
	}

	public String getDiscardReasonText() {
		return discardReasonText;
	}

	public void setDiscardReasonText(String discardReasonText) {
		this.discardReasonText = discardReasonText;
	}

	public long getIdentifier() {
		return identifier;
	}

	public void setIdentifier(long identifier) {
		this.identifier = identifier;
	}

	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	/** @return The action text, never null. */
	public String getAction() {
		// Callers can use the result without a null check.
		return action != null ? action : "";
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public void setConnectionInfo(ConnectionInfo connectionInfo) {
		this.connectionInfo = connectionInfo;
	}
}
