/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import org.minovel.jmeds.communication.ConnectionInfo;

/** The discovery data of a hello and the connection it came on. */
public class HelloData {
	private final DiscoveryData data;
	private final ConnectionInfo connectionInfo;

	public HelloData(DiscoveryData data, ConnectionInfo connectionInfo) {
		this.data = data;
		this.connectionInfo = connectionInfo;
	}

	public DiscoveryData getDiscoveryData() {
		return data;
	}

	public ConnectionInfo getConnectionInfo() {
		return connectionInfo;
	}

	public EndpointReference getEndpointReference() {
		return data.getEndpointReference();
	}
}
