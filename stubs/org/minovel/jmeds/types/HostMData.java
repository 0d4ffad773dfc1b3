/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.Collection;

/** Relationship metadata about the hosting device. */
public class HostMData {
	private final EndpointReference epr;
	private final Collection<QName> types;

	public HostMData(EndpointReference epr, Collection<QName> types) {
		this.epr = epr;
		this.types = types;
	}

	public EndpointReference getEndpointReference() {
		return epr;
	}

	public Collection<QName> getTypes() {
		return types;
	}
}
