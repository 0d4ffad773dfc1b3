/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication;

import org.minovel.jmeds.security.CredentialInfo;

/** The way one message took: sender and receiver ("host:port"), and whether it came in to the client. */
public class ConnectionInfo {
	private final String source;
	private final String destination;
	private final boolean incoming;

	public ConnectionInfo(String source, String destination, boolean incoming) {
		this.source = source;
		this.destination = destination;
		this.incoming = incoming;
	}

	public boolean isIncoming() {
		return incoming;
	}

	public String getSourceAddress() {
		return source;
	}

	public String getDestinationAddress() {
		return destination;
	}

	/** Local credentials; the stand-in uses none. */
	public CredentialInfo getLocalCredentialInfo() {
		return null;
	}

	public String getCommunicationManagerId() {
		return CommunicationManager.DPWS_ID;
	}

	@Override
	public String toString() {
		return source + " -> " + destination;
	}
}
