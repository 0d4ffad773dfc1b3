/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.xmlpull.v1;

/** Thrown by the memento parser on malformed input. */
public class XmlPullParserException extends Exception {
	private static final long serialVersionUID = 1L;

	public XmlPullParserException(String message) {
		super(message);
	}
}
