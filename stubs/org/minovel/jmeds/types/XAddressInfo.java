/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

/** A transport address of a device. */
public class XAddressInfo {
	private final URI address;

	public XAddressInfo(URI address) {
		this.address = address;
	}

	public String getHost() {
		return address.getHost();
	}

	@Override
	public String toString() {
		return address.toString();
	}
}
