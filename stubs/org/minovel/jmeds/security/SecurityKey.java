/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.security;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.minovel.jmeds.communication.structures.OutgoingDiscoveryInfo;

/** The interfaces and credentials a reference was found with; equal by value (null = no interfaces). */
public class SecurityKey {
	public static final SecurityKey EMPTY_KEY = new SecurityKey(null, null);

	private final Set<OutgoingDiscoveryInfo> discoveryInfos = new HashSet<OutgoingDiscoveryInfo>();
	private final CredentialInfo credentialInfo;

	public SecurityKey(Collection<OutgoingDiscoveryInfo> discoveryInfos, CredentialInfo credentialInfo) {
		if (discoveryInfos != null) {
			this.discoveryInfos.addAll(discoveryInfos);
		}
		this.credentialInfo = credentialInfo;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof SecurityKey && ((SecurityKey) o).discoveryInfos.equals(discoveryInfos) && Objects.equals(((SecurityKey) o).credentialInfo, credentialInfo);
	}

	@Override
	public int hashCode() {
		return discoveryInfos.hashCode();
	}

	@Override
	public String toString() {
		return "SecurityKey " + discoveryInfos + (credentialInfo == null ? "" : " with credentials");
	}
}
