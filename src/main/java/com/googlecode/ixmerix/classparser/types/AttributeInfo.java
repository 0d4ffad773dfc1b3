/*
 * Read-only view of one named attribute and its raw bytes.
 */
package com.googlecode.ixmerix.classparser.types;

public interface AttributeInfo {
    String name();
    byte[] value();
}
