/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.communication;

/** A device or service could not be reached. */
public class CommunicationException extends Exception {
	private static final long serialVersionUID = 1L;

	public CommunicationException() {
		super();
	}

	public CommunicationException(String message) {
		super(message);
	}
}
