/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.ArrayList;

/** A list of transport addresses. */
public class XAddressInfoSet extends ArrayList<XAddressInfo> {
	private static final long serialVersionUID = 1L;

	public XAddressInfoSet() {
	}

	public XAddressInfoSet(XAddressInfoSet other) {
		super(other);
	}
}
