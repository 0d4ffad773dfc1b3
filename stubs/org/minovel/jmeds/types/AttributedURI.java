/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.types;

/** A URI as used in addressing headers. */
public class AttributedURI extends URI {
	public AttributedURI(String text) {
		super(text);
	}
}
