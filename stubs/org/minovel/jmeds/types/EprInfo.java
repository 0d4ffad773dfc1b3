/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

/** An endpoint reference of a service with its transport address. */
public class EprInfo {
	private final EndpointReference epr;

	public EprInfo(EndpointReference epr) {
		this.epr = epr;
	}

	public EndpointReference getEndpointReference() {
		return epr;
	}

	@Override
	public String toString() {
		return epr.toString();
	}
}
