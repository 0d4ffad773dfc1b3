/*
 * Indexed constant pool lookup, as raw entries or as resolved name strings.
 */
package com.googlecode.ixmerix.classparser.types;

public interface ConstantPool {
    ConstantEntry entryAt(int entryIndex);

    String valueAtIndex(int entryIndex);
}
