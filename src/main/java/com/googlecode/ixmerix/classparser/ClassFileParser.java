/*
 * Turns a class file on disk into a JavaClass domain object.
 */
package com.googlecode.ixmerix.classparser;

import com.googlecode.ixmerix.domain.JavaClass;

import java.io.File;

public interface ClassFileParser {

	JavaClass parse(File classFile) throws Exception;
}
