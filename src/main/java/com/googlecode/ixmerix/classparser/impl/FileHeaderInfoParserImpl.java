/*
 * Reads the header in file order: a four-byte magic number, then the minor and major versions,
 * then the constant-pool count.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.FileHeaderInfoParser;
import com.googlecode.ixmerix.classparser.types.FileHeaderInfo;
import com.googlecode.ixmerix.classparser.types.impl.FileHeaderInfoImpl;

import java.io.DataInput;
import java.io.IOException;

public class FileHeaderInfoParserImpl implements FileHeaderInfoParser {

	public FileHeaderInfo parse(DataInput in) throws IOException {
		int magic = in.readInt();
		int minorVersion = in.readUnsignedShort();
		int majorVersion = in.readUnsignedShort();
		int constantPoolSize = in.readUnsignedShort();
		
		// The constructor takes the major version before the minor one, the reverse of the order
		// they are read.
		return new FileHeaderInfoImpl(magic, majorVersion, minorVersion, constantPoolSize);
	}

}
