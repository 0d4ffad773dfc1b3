/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication;

import org.minovel.jmeds.communication.filter.AddressFilter;

/** The one communication manager "DPWS"; it holds the address filter. */
public class CommunicationManager {
	public static final String DPWS_ID = "DPWS";

	private AddressFilter addressFilter = new AddressFilter();

	public String getCommunicationManagerId() {
		return DPWS_ID;
	}

	public void setAddressFilter(AddressFilter addressFilter) {
		this.addressFilter = addressFilter;
	}

	public AddressFilter getAddressFilter() {
		return addressFilter;
	}
}
