package com.googlecode.ixmerix.classparser.types.impl;

import com.googlecode.ixmerix.classparser.types.AttributeInfo;

/**
 * Plain holder of an attribute's name and raw bytes, stored as passed.
 */
public class AttributeInfoImpl implements AttributeInfo {

    private final String name;
    private final byte[] value;

    public AttributeInfoImpl(String name, byte[] value) {
        this.name = name;
        // The array is kept, not copied, so later changes by the caller or by a reader of value()
        // show through.
        this.value = value;
    }

    @Override
    public String name() {
        return name;
    }

    @Override
    public byte[] value() {
        return value;
    }

}
