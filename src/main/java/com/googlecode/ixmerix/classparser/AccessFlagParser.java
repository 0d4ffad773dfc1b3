/*
 * Tests access-flag bits for abstract, interface and public.
 */
package com.googlecode.ixmerix.classparser;

public interface AccessFlagParser {

	boolean isAbstract(int accessFlag);

	boolean isInterface(int accessFlag);

	boolean isPublic(int accessFlag);

}
