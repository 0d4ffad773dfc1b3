/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.Collection;

import org.minovel.jmeds.communication.structures.OutgoingDiscoveryInfo;

/** What a search looks for: device or service types, scopes, and whether devices or services. */
public class SearchParameter {
	private Collection<OutgoingDiscoveryInfo> searchSet;
	private Collection<QName> deviceTypes;
	private Collection<QName> serviceTypes;
	private ProbeScopeSet scopes;
	private boolean deviceSearch = true;

	public void setSearchSet(Collection<OutgoingDiscoveryInfo> searchSet) {
		this.searchSet = searchSet;
	}

	public Collection<OutgoingDiscoveryInfo> getSearchSet() {
		return searchSet;
	}

	public void setDeviceTypes(Collection<QName> deviceTypes) {
		this.deviceTypes = deviceTypes;
	}

	public Collection<QName> getDeviceTypes() {
		return deviceTypes;
	}

	public void setServiceTypes(Collection<QName> serviceTypes) {
		this.serviceTypes = serviceTypes;
	}

	public Collection<QName> getServiceTypes() {
		return serviceTypes;
	}

	public void setScopes(ProbeScopeSet scopes) {
		this.scopes = scopes;
	}

	public ProbeScopeSet getScopes() {
		return scopes;
	}

	/** True searches devices, false services. */
	public void setDeviceSearch(boolean deviceSearch) {
		this.deviceSearch = deviceSearch;
	}

	public boolean isDeviceSearch() {
		return deviceSearch;
	}
}
