/*
 * Collects class names from a descriptor by pairing each 'L' with the next ';', then replaces
 * slashes with dots.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.TypesInfoParser;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class TypesInfoParserImpl implements TypesInfoParser {

	private static final char CLASS_DESCRIPTOR = 'L';
	private static final char END_OF_TYPE_IDENTIFIER = ';';
	
	public TypesInfoParserImpl() {
		super();
	}

	public Collection<String> parse(String descriptor) {
		List<String> types = new ArrayList<String>();
		
		for(int i = 0;i < descriptor.length();i++) {
			// For example, "(ILjava/lang/String;)V" finds 'L' at 2 and ';' at 19 and adds
			// java/lang/String. Primitive letters add nothing.
			int startIndex = descriptor.indexOf(CLASS_DESCRIPTOR, i);
			if(startIndex >= 0) {
				// Setting i to the ';' position means the characters of the class name just read
				// are not scanned again for 'L'.
				i = descriptor.indexOf(END_OF_TYPE_IDENTIFIER, startIndex + 1);
				types.add(descriptor.substring(startIndex + 1, i));
			}
		}
		return slashesToDots(types);
	}
	
	private Collection<String> slashesToDots(List<String> types) {
		Collection<String> qualifiedTypes = new ArrayList<String>();
		for(String s : types) {
			qualifiedTypes.add(s.replace('/', '.'));
		}
		return qualifiedTypes;
	}

}
