/* Stand-in for the DPWS stack: a plain in-process replacement written from the program's calls. */
package org.minovel.jmeds.security;

/** Local credentials of a connection; opaque. */
public class CredentialInfo {
}
