/*
 * Reads a group of attribute entries from class-file data, using the constant pool, and returns
 * them as a collection.
 */
package com.googlecode.ixmerix.classparser;

import com.googlecode.ixmerix.classparser.types.AttributeInfo;
import com.googlecode.ixmerix.classparser.types.ConstantPool;

import java.io.DataInput;
import java.io.IOException;
import java.util.Collection;

public interface AttributeInfoParser {

	Collection<AttributeInfo> parse(DataInput in, ConstantPool constantPool) throws IOException;

}
