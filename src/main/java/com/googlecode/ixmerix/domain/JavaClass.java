/*
 * Domain view of one parsed class: validity, version, names, flags, imports, fields and methods,
 * exposed as plain values and lists.
 */
package com.googlecode.ixmerix.domain;

import java.util.List;

public interface JavaClass {
    boolean isValid();
    String version();
    String fullyQualifiedName();
    String packageName();
    String className();
    String fullyQualifiedSuperClassName();
    List<String> imports();
    boolean isAbstract();
    boolean isInterface();
    boolean isPublic();
    List<Field> fields();
    List<Method> methods();

}
