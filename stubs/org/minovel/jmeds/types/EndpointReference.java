/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

/** An endpoint reference; equal when the addresses are equal. */
public class EndpointReference {
	private final AttributedURI address;

	public EndpointReference(AttributedURI address) {
		this.address = address;
	}

	public AttributedURI getAddress() {
		return address;
	}

	@Override
	public String toString() {
		return address.toString();
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof EndpointReference && ((EndpointReference) o).address.equals(address);
	}

	@Override
	public int hashCode() {
		return address.hashCode();
	}
}
