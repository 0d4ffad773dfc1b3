/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.service.reference;

import org.minovel.jmeds.security.SecurityKey;

/** A reference to a device or service; location 1 = remote, 2 = local. */
public interface Reference {
	int LOCATION_REMOTE = 1;

	int getLocation();

	SecurityKey getSecurityKey();
}
