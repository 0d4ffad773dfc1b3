/*
 * Reads the fixed class-file header that comes before the constant pool.
 */
package com.googlecode.ixmerix.classparser;

import com.googlecode.ixmerix.classparser.types.FileHeaderInfo;

import java.io.DataInput;
import java.io.IOException;

public interface FileHeaderInfoParser {

	FileHeaderInfo parse(DataInput in) throws IOException;

}
