/*
 * Reads the access flags, the this-class and superclass indices and the list of interface indices,
 * and turns each index into a name through the constant pool.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.AccessFlagParser;
import com.googlecode.ixmerix.classparser.ClassInfoParser;
import com.googlecode.ixmerix.classparser.types.ClassInfo;
import com.googlecode.ixmerix.classparser.types.ConstantPool;
import com.googlecode.ixmerix.classparser.types.impl.ClassInfoImpl;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ClassInfoParserImpl implements ClassInfoParser {

	private final AccessFlagParser accessFlagParser;

	public ClassInfoParserImpl(AccessFlagParser accessFlagParser) {
		super();
		this.accessFlagParser = accessFlagParser;
	}

	public ClassInfo parse(DataInput in, ConstantPool constantPool) throws IOException {

		// Reads two bytes unsigned, so values with the high bit set stay positive.
		int accessFlag = in.readUnsignedShort();

		// Abstract is also reported for interfaces, following the flag parser's rule.
		boolean isClassAbstract = accessFlagParser.isAbstract(accessFlag);
		boolean isInterface = accessFlagParser.isInterface(accessFlag);
		boolean isPublic = accessFlagParser.isPublic(accessFlag);

		int classNameIndex = in.readUnsignedShort();
		String fullyQualifiedClassName = constantPool.valueAtIndex(classNameIndex);

		int superClassNameIndex = in.readUnsignedShort();
		String fullyQualifiedSuperClassName = constantPool.valueAtIndex(superClassNameIndex);

		// A count of zero skips the loop and yields an empty list. Otherwise each two-byte index
		// is resolved in stream order.
		int interfaceCount = in.readUnsignedShort();
		List<String> interfaceNames = new ArrayList<String>(interfaceCount);
		for(int i = 0;i < interfaceCount;i++) {
			int entryIndex = in.readUnsignedShort();
			interfaceNames.add(constantPool.valueAtIndex(entryIndex));
		}
		return new ClassInfoImpl(fullyQualifiedClassName, fullyQualifiedSuperClassName, interfaceNames, isClassAbstract, isInterface, isPublic);
	}

}
