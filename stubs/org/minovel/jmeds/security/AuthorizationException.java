/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.security;

import org.minovel.jmeds.communication.CommunicationException;

/** A protected device or service refused a request for want of valid credentials. */
public class AuthorizationException extends CommunicationException {
	private static final long serialVersionUID = 1L;

	public AuthorizationException(String message) {
		super(message);
	}
}
