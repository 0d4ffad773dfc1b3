/*
 * Reads a count-prefixed table of members, each with access flags, a name index, a descriptor
 * index and attributes. Each one becomes a FieldInfoImpl holding the flags, the name and the class
 * names found in the descriptor.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.AccessFlagParser;
import com.googlecode.ixmerix.classparser.AttributeInfoParser;
import com.googlecode.ixmerix.classparser.FieldInfoParser;
import com.googlecode.ixmerix.classparser.TypesInfoParser;
import com.googlecode.ixmerix.classparser.types.ConstantEntry;
import com.googlecode.ixmerix.classparser.types.ConstantPool;
import com.googlecode.ixmerix.classparser.types.FieldInfo;
import com.googlecode.ixmerix.classparser.types.impl.FieldInfoImpl;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FieldInfoParserImpl implements FieldInfoParser {

	public FieldInfoParserImpl() {
		super();
	}

	public Collection<FieldInfo> parse(DataInput in, AccessFlagParser accessFlagParser, AttributeInfoParser attributeInfoParser, TypesInfoParser typesInfoParser,
			ConstantPool constantPool) throws IOException{

		int fieldsCount = in.readUnsignedShort();
		
		List<FieldInfo> fields = new ArrayList<FieldInfo>(fieldsCount);
		for(int i = 0;i < fieldsCount;i++) {
			int accessFlag = in.readUnsignedShort();
			
			boolean isAbstract = accessFlagParser.isAbstract(accessFlag);
			boolean isPublic = accessFlagParser.isPublic(accessFlag);
			
			int nameIndex = in.readUnsignedShort();
			// The name and descriptor indices are expected to point at text entries, since both
			// are read with toUTF8.
			ConstantEntry entry = constantPool.entryAt(nameIndex);
			
			String fieldName = entry.toUTF8();
			
			int descriptorIndex = in.readUnsignedShort();
			ConstantEntry descriptorEntry = constantPool.entryAt(descriptorIndex);
			String descriptor = descriptorEntry.toUTF8();
			
			// Attributes are parsed only to move the stream past them, and the result is thrown
			// away. Without this call, every later read would be misaligned.
			attributeInfoParser.parse(in, constantPool);
			
			Collection<String> type = typesInfoParser.parse(descriptor);

			FieldInfo field = new FieldInfoImpl(isAbstract, isPublic, fieldName, type);
			
			fields.add(field);
		}
		return fields;
	}

}
