/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.Collection;

/** What a device announces: address, metadata version, scopes, types and transport addresses. */
public class DiscoveryData {
	private final EndpointReference epr;
	private final long metadataVersion;
	private final Collection<URI> scopes;
	private final Collection<QName> types;
	private final XAddressInfoSet xAddresses;

	public DiscoveryData(EndpointReference epr, long metadataVersion, Collection<URI> scopes, Collection<QName> types, XAddressInfoSet xAddresses) {
		this.epr = epr;
		this.metadataVersion = metadataVersion;
		this.scopes = scopes;
		this.types = types;
		this.xAddresses = xAddresses;
	}

	public DiscoveryData(DiscoveryData data) {
		this(data.epr, data.metadataVersion, data.scopes, data.types, data.xAddresses);
	}

	public EndpointReference getEndpointReference() {
		return epr;
	}

	public long getMetadataVersion() {
		return metadataVersion;
	}

	public Collection<URI> getScopes() {
		return scopes;
	}

	public Collection<QName> getTypes() {
		return types;
	}

	public XAddressInfoSet getXAddressInfoSet() {
		return xAddresses;
	}

	/** Addresses learnt over discovery only; the stand-in has none. */
	public XAddressInfoSet getDiscoveryXAddressInfoSet() {
		return new XAddressInfoSet();
	}

	@Override
	public String toString() {
		return "DiscoveryData [epr=" + epr + ", types=" + types + ", scopes=" + scopes + ", xAddresses=" + xAddresses + ", metadataVersion=" + metadataVersion + "]";
	}
}
