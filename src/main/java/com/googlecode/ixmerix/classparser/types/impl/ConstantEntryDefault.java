package com.googlecode.ixmerix.classparser.types.impl;

import com.googlecode.ixmerix.classparser.types.ConstantEntry;

/**
 * One constant pool slot: either a value (UTF8, integer, float, long, double) or one or two
 * indexes into the pool (class, string, field, method, name and type...).
 */
public class ConstantEntryDefault implements ConstantEntry {

    private final byte tag;
    private final Object value;
    private final int nameIndex;
    private final int typeIndex;

    public ConstantEntryDefault(byte tag, Object value) {
        this.tag = tag;
        this.value = value;
        // Value entries carry no indexes; both read as 0.
        this.nameIndex = 0;
        this.typeIndex = 0;
    }

    public ConstantEntryDefault(byte tag, int nameIndex) {
        // One-index entries, such as class or string, get a type index of 0.
        this(tag, nameIndex, 0);
    }

    public ConstantEntryDefault(byte tag, int nameIndex, int typeIndex) {
        this.tag = tag;
        // Index entries hold no value, so value() and toUTF8() give null for them.
        this.value = null;
        this.nameIndex = nameIndex;
        this.typeIndex = typeIndex;
    }

    @Override
    public Object value() {
        return value;
    }

    @Override
    public byte getTag() {
        return tag;
    }

    @Override
    public int getNameIndex() {
        return nameIndex;
    }

    /**
     * The text of a UTF8 entry; other entries give the text of their value, or null.
     */
    @Override
    public String toUTF8() {
        return value == null ? null : value.toString();
    }

    @Override
    public int getTypeIndex() {
        return typeIndex;
    }

}
