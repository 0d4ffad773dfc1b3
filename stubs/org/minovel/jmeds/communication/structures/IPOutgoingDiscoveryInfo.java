/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication.structures;

import org.minovel.jmeds.communication.connection.udp.UDPClient;

/** An IP interface searches and hellos go out on. */
public class IPOutgoingDiscoveryInfo extends OutgoingDiscoveryInfo {
	private final UDPClient udpClient = new UDPClient();

	public IPOutgoingDiscoveryInfo() {
	}

	public IPOutgoingDiscoveryInfo(String name) {
		super(name);
	}

	public UDPClient getCommunicationProtocolOverUDPClient() {
		return udpClient;
	}
}
