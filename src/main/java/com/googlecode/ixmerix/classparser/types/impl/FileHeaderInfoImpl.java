/*
 * Immutable holder for four boxed header values; ParsedJavaClass compares magic() against
 * 0xCAFEBABE and joins the two version numbers into a version string.
 */
package com.googlecode.ixmerix.classparser.types.impl;

import com.googlecode.ixmerix.classparser.types.FileHeaderInfo;

public class FileHeaderInfoImpl implements FileHeaderInfo {

    private final Integer magic;
    private final Integer majorVersion;
    private final Integer minorVersion;
    private final Integer constantPoolSize;

    /**
     * Any value may be null here; ParsedJavaClass unboxes magic in isValid, so a null magic throws
     * NullPointerException there.
     */
    public FileHeaderInfoImpl(Integer magic, Integer majorVersion, Integer minorVersion, Integer constantPoolSize) {
        this.magic = magic;
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
        this.constantPoolSize = constantPoolSize;
    }

    @Override
    public Integer constantPoolSize() {
        return constantPoolSize;
    }

    @Override
    public Integer magic() {
        return magic;
    }

    @Override
    public Integer majorVersion() {
        return majorVersion;
    }

    @Override
    public Integer minorVersion() {
        return minorVersion;
    }

}
