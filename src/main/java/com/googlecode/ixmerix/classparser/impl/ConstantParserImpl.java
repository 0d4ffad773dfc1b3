/*
 * Decodes a single constant-pool entry. A one-byte tag decides how many of the following bytes to
 * read and how to wrap them in a ConstantEntryDefault. Literal constants keep their value, while
 * reference constants keep one or two unsigned two-byte values. An unknown tag stops parsing with
 * an exception.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.ConstantParser;
import com.googlecode.ixmerix.classparser.types.ConstantEntry;
import com.googlecode.ixmerix.classparser.types.impl.ConstantEntryDefault;

import java.io.DataInput;
import java.io.IOException;

public class ConstantParserImpl implements ConstantParser {

    private static final int CONSTANT_UTF8 = 1;
    private static final int CONSTANT_INTEGER = 3;
    private static final int CONSTANT_FLOAT = 4;
    private static final int CONSTANT_LONG = 5;
    private static final int CONSTANT_DOUBLE = 6;
    private static final int CONSTANT_CLASS = 7;
    private static final int CONSTANT_STRING = 8;
    private static final int CONSTANT_FIELD = 9;
    private static final int CONSTANT_METHOD = 10;
    private static final int CONSTANT_INTERFACEMETHOD = 11;
    private static final int CONSTANT_NAMEANDTYPE = 12;
    private static final int CONSTANT_METHODHANDLE = 15;
    private static final int CONSTANT_METHODTYPE = 16;
    private static final int CONSTANT_DYNAMIC = 17;
    private static final int CONSTANT_INVOKEDYNAMIC = 18;
    private static final int CONSTANT_MODULE = 19;
    private static final int CONSTANT_PACKAGE = 20;

    /**
     * Long and double entries take two pool slots, so the pool parser skips the index that follows
     * them.
     */
    public boolean isEightByteConstantThatUsesTwoPoolEntries(ConstantEntry constant) {
    	if (constant.getTag() == CONSTANT_DOUBLE || constant.getTag() == CONSTANT_LONG) {
    		return true;
    	} 
   
    	return false;
    }

	@Override
	public ConstantEntry parseNextConstant(DataInput dataInputStream) throws Exception {
		// readByte is signed, but every recognised tag is below 128, so the comparisons with the
		// int constants still match. Negative bytes fall through to the default branch.
		byte tag = dataInputStream.readByte();
		ConstantEntry result;
		switch (tag) {
		case CONSTANT_UTF8:
			// readUTF reads a two-byte length followed by modified UTF-8 bytes, which matches how
			// class files store text.
			result = new ConstantEntryDefault(tag, dataInputStream.readUTF());
			break;
		case CONSTANT_INTEGER:
			result = new ConstantEntryDefault(tag, Integer.valueOf(dataInputStream.readInt()));
			break;
		case CONSTANT_FLOAT:
			result = new ConstantEntryDefault(tag, dataInputStream.readFloat());
			break;
		case CONSTANT_LONG:
			result = new ConstantEntryDefault(tag, dataInputStream.readLong());
			break;
		case CONSTANT_DOUBLE:
			result = new ConstantEntryDefault(tag, dataInputStream.readDouble());
			break;
		case CONSTANT_CLASS:
			result = constantWithNameInfo(dataInputStream, tag);
			break;
		case CONSTANT_STRING:
			result = constantWithNameInfo(dataInputStream, tag);
			break;
		case CONSTANT_FIELD:
			result = constantWithNameAndTypeInfo(dataInputStream, tag);
			break;
		case CONSTANT_METHOD:
			result = constantWithNameAndTypeInfo(dataInputStream, tag);
			break;
		case CONSTANT_INTERFACEMETHOD:
			result = constantWithNameAndTypeInfo(dataInputStream, tag);
			break;
		// These tags all carry two two-byte values in the same four-byte layout, so one helper
		// reads them all.
		case CONSTANT_NAMEANDTYPE:
		case CONSTANT_DYNAMIC:
		case CONSTANT_INVOKEDYNAMIC:
			result = constantWithNameAndTypeInfo(dataInputStream, tag);
			break;
		case CONSTANT_METHODHANDLE:
			// A one-byte reference kind, then a two-byte index.
			result = new ConstantEntryDefault(tag, dataInputStream.readUnsignedByte(), dataInputStream.readUnsignedShort());
			break;
		// These tags carry a single two-byte index.
		case CONSTANT_METHODTYPE:
		case CONSTANT_MODULE:
		case CONSTANT_PACKAGE:
			result = constantWithNameInfo(dataInputStream, tag);
			break;
		default:
			// Entries differ in length, so after an unknown tag the rest of the stream could not
			// be read in step.
			throw new IllegalStateException("Unknown constant: " + tag);
		}
		return result;
	}
	
	private ConstantEntry constantWithNameInfo(DataInput dataInputStream, byte tag) throws IOException {
		return new ConstantEntryDefault(tag, dataInputStream.readUnsignedShort());
	}

	/**
	 * Java evaluates arguments left to right, so the first index read becomes the first
	 * constructor argument.
	 */
	private ConstantEntry constantWithNameAndTypeInfo(DataInput dataInputStream, byte tag) throws IOException {
		return new ConstantEntryDefault(tag, dataInputStream.readUnsignedShort(), dataInputStream.readUnsignedShort());
	}
}
