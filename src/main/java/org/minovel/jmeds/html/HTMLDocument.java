/*
 * Declares a single accessor that hands back the implementer's data as bytes.
 */
package org.minovel.jmeds.html;

public interface HTMLDocument {

	public byte[] getData();
	
}
