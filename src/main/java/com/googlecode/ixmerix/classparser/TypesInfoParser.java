/*
 * Extracts type names from a type descriptor string.
 */
package com.googlecode.ixmerix.classparser;

import java.util.Collection;

public interface TypesInfoParser {

	Collection<String> parse(String descriptor);

}
