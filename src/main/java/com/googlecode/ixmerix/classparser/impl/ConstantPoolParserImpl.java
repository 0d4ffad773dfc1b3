/*
 * Fills an array sized by the header count. Reading starts at index 1 because pool slot 0 is
 * unused, so slot 0 stays null.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.ConstantParser;
import com.googlecode.ixmerix.classparser.ConstantPoolParser;
import com.googlecode.ixmerix.classparser.types.ConstantEntry;
import com.googlecode.ixmerix.classparser.types.ConstantPool;
import com.googlecode.ixmerix.classparser.types.FileHeaderInfo;
import com.googlecode.ixmerix.classparser.types.impl.ConstantPoolImpl;

import java.io.DataInput;

public class ConstantPoolParserImpl implements ConstantPoolParser {

    private final ConstantParser constantParser;

    public ConstantPoolParserImpl(ConstantParser constantParser) {
        super();
        this.constantParser = constantParser;
    }

    public ConstantPool parse(DataInput dataInput, FileHeaderInfo fileHeaderInfo) throws Exception {
        ConstantEntry[] constantPool = new ConstantEntry[fileHeaderInfo.constantPoolSize()];

        // For example, a count of 4 with a long at index 1 reads entries into slots 1 and 3. Slot
        // 2 stays null because the long also takes that slot.
        for (int i = 1; i < fileHeaderInfo.constantPoolSize(); i++) {
            ConstantEntry constant = constantParser.parseNextConstant(dataInput);
            constantPool[i] = constant;
            if (constantParser.isEightByteConstantThatUsesTwoPoolEntries(constant)) {
                i++;
            }
        }

        return new ConstantPoolImpl(constantPool);
    }

}
