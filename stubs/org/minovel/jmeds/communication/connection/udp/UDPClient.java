/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication.connection.udp;

import java.io.IOException;

/** A UDP client; the stand-in only keeps its TTL. */
public class UDPClient {
	private int ttl = -1;

	public void setTTL(int ttl) throws IOException {
		this.ttl = ttl;
	}
}
