/*
 * Reads a count-prefixed list of attributes from a DataInput, resolving each name through the
 * constant pool and keeping each value as raw bytes, and returns them in stream order.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.AttributeInfoParser;
import com.googlecode.ixmerix.classparser.types.AttributeInfo;
import com.googlecode.ixmerix.classparser.types.ConstantPool;
import com.googlecode.ixmerix.classparser.types.impl.AttributeInfoImpl;

import java.io.DataInput;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AttributeInfoParserImpl implements AttributeInfoParser {

	/**
	 * Reads the two-byte count, then for each attribute its name index, four-byte length and that
	 * many bytes of value.
	 */
	public Collection<AttributeInfo> parse(DataInput in, ConstantPool constantPool) throws IOException {
		// Unsigned, so the count lies in 0..65535; zero gives an empty list.
		int attributesCount = in.readUnsignedShort();

		List<AttributeInfo> attributes = new ArrayList<AttributeInfo>(attributesCount);
		for(int i = 0;i < attributesCount;i++) {
			String name = constantPool.entryAt(in.readUnsignedShort()).toUTF8();
			byte[] value = new byte[in.readInt()];
			// Throws EOFException if the stream ends before the declared length.
			in.readFully(value);
			attributes.add(new AttributeInfoImpl(name, value));
		}
		return attributes;
	}

}
