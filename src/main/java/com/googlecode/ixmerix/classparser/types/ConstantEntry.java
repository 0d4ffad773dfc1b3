/*
 * One constant pool entry: its tag, value, text and index links.
 */
package com.googlecode.ixmerix.classparser.types;

public interface ConstantEntry {
    Object value();

    byte getTag();

    int getNameIndex();

    String toUTF8();

    int getTypeIndex();
}
