/*
 * Reads a counted table of members from class-file data, using the helpers passed in for access
 * flags, attributes and descriptor types, and the constant pool for names.
 */
package com.googlecode.ixmerix.classparser;

import com.googlecode.ixmerix.classparser.types.ConstantPool;
import com.googlecode.ixmerix.classparser.types.FieldInfo;

import java.io.DataInput;
import java.io.IOException;
import java.util.Collection;

public interface FieldInfoParser {

	Collection<FieldInfo> parse(DataInput in, AccessFlagParser accessFlagParser, AttributeInfoParser attributeInfoParser, TypesInfoParser typeInfoParser,
			ConstantPool constantPool) throws IOException;

}
