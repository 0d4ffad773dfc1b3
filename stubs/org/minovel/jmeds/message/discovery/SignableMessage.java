/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.message.discovery;

import org.minovel.jmeds.communication.ConnectionInfo;
import org.minovel.jmeds.message.Message;
import org.minovel.jmeds.message.MessageHeader;
import org.minovel.jmeds.security.CredentialInfo;

/** A discovery message that may carry a signature; the stand-in signs none. */
public abstract class SignableMessage extends Message {
	public static final int VALIDATION_OK = 0;
	public static final int VALIDATION_WARNING = 1;
	public static final int VALIDATION_ERROR = 2;

	protected SignableMessage(int type, MessageHeader header) {
		super(type, header);
	}

	/** 0 ok: unsigned in-process messages are accepted as they are. */
	public int validateMessage(ConnectionInfo connectionInfo, CredentialInfo credentialInfo) {
		return VALIDATION_OK;
	}

	public static String getValidationStatusText(int status) {
		switch (status) {
		case VALIDATION_OK: return "Valid";
		case VALIDATION_WARNING: return "Not signed";
		case VALIDATION_ERROR: return "Invalid signature";
		default: return "Unknown";
		}
	}
}
