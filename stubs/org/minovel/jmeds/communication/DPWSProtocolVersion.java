/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication;

/** A DPWS version. */
public class DPWSProtocolVersion {
	public static final DPWSProtocolVersion DPWS_VERSION_2006 = new DPWSProtocolVersion("DPWS 2006");
	public static final DPWSProtocolVersion DPWS_VERSION_2009 = new DPWSProtocolVersion("DPWS 1.1");
	public static final DPWSProtocolVersion DPWS_VERSION_2011 = new DPWSProtocolVersion("DPWS 2011");

	private final String name;

	private DPWSProtocolVersion(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
