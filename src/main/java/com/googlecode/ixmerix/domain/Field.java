/*
 * Marker type for one field of a parsed class; declares no members.
 */
package com.googlecode.ixmerix.domain;

public interface Field {
}
