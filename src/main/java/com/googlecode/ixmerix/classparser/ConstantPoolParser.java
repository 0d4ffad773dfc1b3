/*
 * Builds the constant pool from class-file data, using the parsed header to learn how many entries
 * to read.
 */
package com.googlecode.ixmerix.classparser;

import com.googlecode.ixmerix.classparser.types.ConstantPool;
import com.googlecode.ixmerix.classparser.types.FileHeaderInfo;

import java.io.DataInput;

public interface ConstantPoolParser {

	ConstantPool parse(DataInput in, FileHeaderInfo fileHeaderInfo) throws Exception;

}
