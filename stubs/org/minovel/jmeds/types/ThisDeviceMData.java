/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

import java.util.Collection;

/** Metadata of a device instance. */
public class ThisDeviceMData {
	private final Collection<LocalizedString> friendlyNames;
	private final String firmwareVersion;
	private final String serialNumber;

	public ThisDeviceMData(Collection<LocalizedString> friendlyNames, String firmwareVersion, String serialNumber) {
		this.friendlyNames = friendlyNames;
		this.firmwareVersion = firmwareVersion;
		this.serialNumber = serialNumber;
	}

	public Collection<LocalizedString> getFriendlyNames() {
		return friendlyNames;
	}

	public String getFirmwareVersion() {
		return firmwareVersion;
	}

	public String getSerialNumber() {
		return serialNumber;
	}
}
