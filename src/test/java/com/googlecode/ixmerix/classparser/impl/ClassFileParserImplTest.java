/*
 * Compiles two small sources into a temporary directory once, then runs the class-file parser on
 * the resulting class files and checks the names, counts, package and imports it reports. A third
 * test checks that the parser leaves no file open, both after a failed parse and after a good one.
 * Every test reads the class files that compile writes, so compile must run first. One
 * AccessFlagParserImpl is shared by the class-info parser and the top-level parser.
 */
package com.googlecode.ixmerix.classparser.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.BeforeClass;
import org.junit.Test;

import com.googlecode.ixmerix.domain.JavaClass;

/**
 * The class-file parser on class files compiled here: a packaged class whose pool holds long and
 * double slots and the entries of a lambda and a string concatenation, and a default-package class.
 */
public class ClassFileParserImplTest {

	/**
	 * Holds both the sources and the compiled classes; set once by compile and read by every test.
	 */
	private static File dir;

	private final AccessFlagParserImpl afp = new AccessFlagParserImpl();
	private final ClassFileParserImpl parser = new ClassFileParserImpl(new FileHeaderInfoParserImpl(), new ConstantPoolParserImpl(new ConstantParserImpl()),
			new ClassInfoParserImpl(afp), new FieldInfoParserImpl(), new AttributeInfoParserImpl(), afp, new TypesInfoParserImpl());

	@BeforeClass
	public static void compile() throws Exception {
		dir = Files.createTempDirectory("classes").toFile();
		File sample = new File(dir, "Sample.java");
		// The long and double fields put two-slot constants in the pool, and the lambda and the
		// concatenation add their own pool entries.
		Files.writeString(sample.toPath(), "package p.q; public class Sample extends java.util.ArrayList<String> {"
				+ " long big = 1L << 40; double half = 0.5; String text;"
				+ " public Runnable task() { return () -> text = \"x\" + big + half; } }");
		File plain = new File(dir, "Plain.java");
		Files.writeString(plain.toPath(), "public class Plain { java.util.List<String> names; }");
		// The compiler returns 0 on success; because of its package declaration, -d places
		// Sample.class under p/q.
		assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-d", dir.getPath(), sample.getPath(), plain.getPath()));
	}

	@Test
	public void readsNamesAndCountsOfACompiledClass() throws Exception {
		JavaClass javaClass = parser.parse(new File(dir, "p/q/Sample.class"));
		assertTrue(javaClass.isValid());
		assertEquals("p.q.Sample", javaClass.fullyQualifiedName());
		assertEquals("Sample", javaClass.className());
		assertEquals("p.q", javaClass.packageName());
		assertEquals("java.util.ArrayList", javaClass.fullyQualifiedSuperClassName());
		assertTrue(javaClass.isPublic());
		// big, half and text.
		assertEquals(3, javaClass.fields().size());
		// constructor, task and the lambda's body
		assertEquals(3, javaClass.methods().size());
	}

	@Test
	public void defaultPackageClassHasEmptyPackage() throws Exception {
		JavaClass javaClass = parser.parse(new File(dir, "Plain.class"));
		assertEquals("Plain", javaClass.fullyQualifiedName());
		// The default package gives an empty string, not null.
		assertEquals("", javaClass.packageName());
		// The field's type is the only place java.util.List occurs in Plain.
		assertTrue(javaClass.imports().contains("java.util.List"));
	}

	@Test
	public void closesTheFileAfterParsingAndAfterAnError() throws Exception {
		try {
			// A source file must raise IllegalStateException; a normal return reaches fail().
			parser.parse(new File(dir, "Sample.java"));
			fail();
		} catch (IllegalStateException e) {
			// not a class file
		}
		parser.parse(new File(dir, "p/q/Sample.class"));
		Path classes = dir.toPath().toRealPath();
		// On Linux, /proc/self/fd holds one symbolic link per open descriptor; none may lead into
		// the class directory, which is resolved to its real path to match the link targets.
		try (Stream<Path> fds = Files.list(Paths.get("/proc/self/fd"))) {
			assertTrue(fds.map(ClassFileParserImplTest::target).noneMatch(target -> target.startsWith(classes)));
		}
	}

	/**
	 * A link that can't be read yields its own /proc path, which never starts with the class
	 * directory.
	 */
	private static Path target(Path fd) {
		try {
			return Files.readSymbolicLink(fd);
		} catch (IOException e) {
			return fd;
		}
	}
}
