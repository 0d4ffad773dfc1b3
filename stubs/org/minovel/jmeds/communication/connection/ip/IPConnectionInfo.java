/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication.connection.ip;

import org.minovel.jmeds.communication.ConnectionInfo;

/** A connection over IP. */
public class IPConnectionInfo extends ConnectionInfo {
	/** TTL of multicast messages, -1 = default. */
	public static int ttlForMulticast = -1;

	public IPConnectionInfo(String source, String destination, boolean incoming) {
		super(source, destination, incoming);
	}
}
