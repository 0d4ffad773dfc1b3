/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.attachment.interfaces;

/** An attachment of a parameter value; the stand-in creates none. */
public interface Attachment {
}
