/*
 * Wraps an array of constant entries and resolves indexes into it; valueAtIndex follows one
 * entry's name index to a second entry and returns that entry's text in dotted form.
 */
package com.googlecode.ixmerix.classparser.types.impl;

import com.googlecode.ixmerix.classparser.types.ConstantEntry;
import com.googlecode.ixmerix.classparser.types.ConstantPool;

public class ConstantPoolImpl implements ConstantPool  {

    private final ConstantEntry[] constantPool;

    public ConstantPoolImpl (ConstantEntry[] constantPool) {
        this.constantPool = constantPool;
    }

    @Override
    public ConstantEntry entryAt(int entryIndex) {
        // Any index outside the array, negatives included, is reported as IllegalStateException
        // rather than an array exception.
        if (entryIndex < 0 || entryIndex >= constantPool.length) {
            throw new IllegalStateException("Illegal constant pool index : " + entryIndex);
        }
        return constantPool[entryIndex];
    }

    @Override
    public String valueAtIndex(int entryIndex) {
        if (entryIndex < 0 || entryIndex >= constantPool.length) {
            throw new IllegalStateException("Illegal constant pool index : " + entryIndex);
        }
        ConstantEntry entry = entryAt(entryIndex);
        if (entry == null) return "";
        // Two lookups: the entry at the given index, then the entry its name index points to,
        // which is bounds-checked again; text "java/lang/String" comes back as "java.lang.String".
        return slashesToDots(entryAt(entry.getNameIndex()).toUTF8());
    }

    private String slashesToDots(String s) {
        return s.replace('/', '.');
    }


}
