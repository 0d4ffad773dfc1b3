/*
 * Class file header values: magic number, both version numbers and pool size.
 */
package com.googlecode.ixmerix.classparser.types;

public interface FileHeaderInfo {
    Integer magic();
    Integer majorVersion();
    Integer minorVersion();
    Integer constantPoolSize();
}
