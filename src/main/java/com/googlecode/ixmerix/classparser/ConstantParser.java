/*
 * Reads constant-pool entries one at a time and reports which entries take up two pool slots.
 */
package com.googlecode.ixmerix.classparser;

import com.googlecode.ixmerix.classparser.types.ConstantEntry;

import java.io.DataInput;

public interface ConstantParser {

	ConstantEntry parseNextConstant(DataInput in) throws Exception;

	boolean isEightByteConstantThatUsesTwoPoolEntries(ConstantEntry constant);

}
