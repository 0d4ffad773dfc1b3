/*
 * Reads the class-level section of class-file data, resolving names through a constant pool that
 * has already been parsed.
 */
package com.googlecode.ixmerix.classparser;

import com.googlecode.ixmerix.classparser.types.ClassInfo;
import com.googlecode.ixmerix.classparser.types.ConstantPool;

import java.io.DataInput;
import java.io.IOException;

public interface ClassInfoParser {

	ClassInfo parse(DataInput in, ConstantPool constantPool) throws IOException;

}
