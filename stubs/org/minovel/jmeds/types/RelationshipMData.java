/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.Collection;

/** A device with the services it hosts. */
public class RelationshipMData {
	private final HostMData host;
	private final Collection<HostedMData> hosted;

	public RelationshipMData(HostMData host, Collection<HostedMData> hosted) {
		this.host = host;
		this.hosted = hosted;
	}

	public URI getType() {
		return new URI("http://docs.oasis-open.org/ws-dd/ns/dpws/2009/01/host");
	}

	public HostMData getHost() {
		return host;
	}

	public Collection<HostedMData> getHosted() {
		return hosted;
	}
}
