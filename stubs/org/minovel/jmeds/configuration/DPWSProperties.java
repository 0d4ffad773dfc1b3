/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.configuration;

import java.util.LinkedHashSet;
import java.util.Set;

import org.minovel.jmeds.communication.DPWSProtocolVersion;

/** DPWS settings: the active protocol versions and a few values the stand-in only stores. */
public class DPWSProperties {
	private static final DPWSProperties INSTANCE = new DPWSProperties();

	private final Set<DPWSProtocolVersion> versions = new LinkedHashSet<DPWSProtocolVersion>();
	private boolean chunkedEnabled = false;
	private boolean securityEnabled = false;
	private int discoveryTimeout = 5000;
	private int searchTimeout = 5000;

	private DPWSProperties() {
		versions.add(DPWSProtocolVersion.DPWS_VERSION_2009);
	}

	public static DPWSProperties getInstance() {
		return INSTANCE;
	}

	public synchronized void activateDPWSVersion(DPWSProtocolVersion version) {
		versions.add(version);
	}

	public synchronized void deactivateDPWSVersion(DPWSProtocolVersion version) {
		versions.remove(version);
	}

	public boolean getChunkedEnabled() {
		return chunkedEnabled;
	}

	public void setChunkedEnabled(boolean chunkedEnabled) {
		this.chunkedEnabled = chunkedEnabled;
	}

	/** Secure mode: set when the program enables security. */
	public boolean getSecurityEnabled() {
		return securityEnabled;
	}

	public void setSecurityEnabled(boolean securityEnabled) {
		this.securityEnabled = securityEnabled;
	}

	public int getDiscoveryTimeout() {
		return discoveryTimeout;
	}

	public void setDiscoveryTimeout(int discoveryTimeout) {
		this.discoveryTimeout = discoveryTimeout;
	}

	public int getSearchTimeout() {
		return searchTimeout;
	}

	public void setSearchTimeout(int searchTimeout) {
		this.searchTimeout = searchTimeout;
	}
}
