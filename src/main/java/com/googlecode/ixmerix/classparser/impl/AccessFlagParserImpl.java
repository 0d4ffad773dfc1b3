/*
 * Decodes access-flag bit masks. Each test ANDs the flag with a single mask, so other set bits do
 * not affect the result.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.AccessFlagParser;

public class AccessFlagParserImpl implements AccessFlagParser {

	private static final int ACC_PUBLIC = 0x0001;
	private static final int ACC_INTERFACE = 0x0200;
	private static final int ACC_ABSTRACT = 0x0400;

	public boolean isAbstract(int accessFlag) {

		boolean isAbstract = (accessFlag & ACC_ABSTRACT) != 0;

		// Interfaces count as abstract even without the abstract bit, so a flag of 0x0200 on its
		// own returns true here.
		if (isAbstract || isInterface(accessFlag)) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isInterface(int accessFlag) {
		boolean isInterface = (accessFlag & ACC_INTERFACE) != 0;

		if (isInterface) {
			return true;
		} else {
			return false;
		}
	}

	public boolean isPublic(int accessFlag) {
		boolean isPublic = (accessFlag & ACC_PUBLIC) != 0;

		if (isPublic) {
			return true;
		} else {
			return false;
		}
	}

}
