/*
 * Describes a parsed class: its flags, its own and its superclass's names split into package and
 * simple parts, and its interfaces.
 */
package com.googlecode.ixmerix.classparser.types;

import java.util.List;

public interface ClassInfo {
    boolean isAbstract();

    boolean isInterface();

    boolean isPublic();

    String fullyQualifiedClassName();

    String className();

    String packageName();

    String fullyQualifiedSuperClassName();

    String superClassName();

    String superPackageName();

    List<String> interfaces();
}
