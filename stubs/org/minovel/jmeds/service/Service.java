/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service;

import java.util.Iterator;

import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.reference.DeviceReference;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.QName;
import org.minovel.jmeds.types.URI;

/** A service hosted by a device. */
public interface Service {
	URI getServiceId();

	Iterator<QName> getPortTypes();

	Iterator<Operation> getOperations();

	Iterator<DefaultEventSource> getEventSources();

	ServiceReference getServiceReference(SecurityKey key);

	DeviceReference getParentDeviceReference(SecurityKey key);
}
