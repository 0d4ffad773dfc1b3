/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.Collection;

/** Relationship metadata about a hosted service. */
public class HostedMData {
	private final Collection<EprInfo> eprInfos;
	private final URI serviceId;
	private final Collection<QName> types;

	public HostedMData(Collection<EprInfo> eprInfos, URI serviceId, Collection<QName> types) {
		this.eprInfos = eprInfos;
		this.serviceId = serviceId;
		this.types = types;
	}

	public Collection<EprInfo> getEprInfoSet() {
		return eprInfos;
	}

	public URI getServiceId() {
		return serviceId;
	}

	public Collection<QName> getTypes() {
		return types;
	}

	@Override
	public String toString() {
		return serviceId + " " + types;
	}
}
