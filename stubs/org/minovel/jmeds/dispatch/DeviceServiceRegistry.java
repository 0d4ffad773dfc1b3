/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.dispatch;

import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.URI;

/** Access to the one device reference per (address, key). */
public class DeviceServiceRegistry {
	public static DeviceReference getDeviceReference(EndpointReference epr, SecurityKey key, String comManId) {
		return LocalBus.deviceReference(epr, key);
	}

	/** A reference that reaches the device only through the given transport address. */
	public static DeviceReference getDeviceReference(EndpointReference epr, URI xAddress, SecurityKey key, String comManId) {
		return LocalBus.deviceReference(epr, key, xAddress);
	}
}
