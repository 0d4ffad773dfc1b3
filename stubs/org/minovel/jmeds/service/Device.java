/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service;

import java.util.Iterator;

import org.minovel.jmeds.security.SecurityKey;
import org.minovel.jmeds.service.reference.ServiceReference;
import org.minovel.jmeds.types.EndpointReference;
import org.minovel.jmeds.types.LocalizedString;

/** A DPWS device. */
public interface Device {
	EndpointReference getEndpointReference();

	Iterator<LocalizedString> getFriendlyNames();

	Iterator<ServiceReference> getServiceReferences(SecurityKey key);
}
