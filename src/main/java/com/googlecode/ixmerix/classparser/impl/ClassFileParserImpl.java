/*
 * Parses a class file by running injected section parsers in the order the format lays the
 * sections out: header, constant pool, class info, fields, then methods. All of them read from one
 * shared DataInput, so each parser must consume exactly its own bytes before the next one starts.
 * The constant pool built second is passed to every later parser for name lookups, and the results
 * are combined into a ParsedJavaClass. The stream is closed whether parsing returns normally or
 * throws.
 */
package com.googlecode.ixmerix.classparser.impl;

import com.googlecode.ixmerix.classparser.AccessFlagParser;
import com.googlecode.ixmerix.classparser.AttributeInfoParser;
import com.googlecode.ixmerix.classparser.ClassFileParser;
import com.googlecode.ixmerix.classparser.ClassInfoParser;
import com.googlecode.ixmerix.classparser.ConstantPoolParser;
import com.googlecode.ixmerix.classparser.FieldInfoParser;
import com.googlecode.ixmerix.classparser.FileHeaderInfoParser;
import com.googlecode.ixmerix.classparser.TypesInfoParser;
import com.googlecode.ixmerix.classparser.types.ClassInfo;
import com.googlecode.ixmerix.classparser.types.ConstantPool;
import com.googlecode.ixmerix.classparser.types.FieldInfo;
import com.googlecode.ixmerix.classparser.types.FileHeaderInfo;
import com.googlecode.ixmerix.domain.JavaClass;
import com.googlecode.ixmerix.domain.impl.ParsedJavaClass;

import java.io.Closeable;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.Collection;

public class ClassFileParserImpl implements ClassFileParser {

	private final FileHeaderInfoParser fileHeaderInfoParser;
	private final ConstantPoolParser constantPoolParser;
	private final ClassInfoParser classInfoParser;
	private final FieldInfoParser fieldInfoParser;
	private final AttributeInfoParser attributeInfoParser;
	private final AccessFlagParser accessFlagParser;
	private final TypesInfoParser typesInfoParser;

	/**
	 * The collaborators are kept for the parser's lifetime and none are checked for null here, so
	 * a null shows up only when parse reaches it.
	 */
	public ClassFileParserImpl(FileHeaderInfoParser fileHeaderInfoParser, ConstantPoolParser constantPoolParser, ClassInfoParser classInfoParser, FieldInfoParser fieldInfoParser,
			AttributeInfoParser attributeInfoParser, AccessFlagParser accessFlagParser,
			TypesInfoParser typesInfoParser) {
		super();
		this.fileHeaderInfoParser = fileHeaderInfoParser;
		this.constantPoolParser = constantPoolParser;
		this.classInfoParser = classInfoParser;
		this.fieldInfoParser = fieldInfoParser;
		this.attributeInfoParser = attributeInfoParser;
		this.accessFlagParser = accessFlagParser;
		this.typesInfoParser = typesInfoParser;
	}

	public JavaClass parse(File classFile) throws Exception {
		DataInput in = createDataInputStream(classFile);
		try {
			FileHeaderInfo fileHeaderInfo = fileHeaderInfoParser.parse(in);
			ConstantPool constantPool = constantPoolParser.parse(in, fileHeaderInfo);
			ClassInfo classInfo = classInfoParser.parse(in, constantPool);
			Collection<FieldInfo> fieldInfos = fieldInfoParser.parse(in, accessFlagParser, attributeInfoParser, typesInfoParser, constantPool);
			// Methods share the table layout of fields, so the field parser is reused for them.
			// This second call must follow the first because it reads the next table in the
			// stream.
			Collection<FieldInfo> methodInfos = fieldInfoParser.parse(in, accessFlagParser, attributeInfoParser, typesInfoParser, constantPool);

			return new ParsedJavaClass(fileHeaderInfo, classInfo, fieldInfos, methodInfos);
		} finally {
			// DataInput has no close method, so the stream is closed only when the object is also
			// Closeable, as the default DataInputStream is.
			if (in instanceof Closeable) {
				((Closeable) in).close();
			}
		}
	}

	/**
	 * The stream is not buffered here, and parse closes it; subclasses may override to supply another
	 * source.
	 */
	protected DataInput createDataInputStream(File classFile) throws FileNotFoundException {
		return new DataInputStream(new FileInputStream(classFile));
	}

}
