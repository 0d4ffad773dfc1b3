/*
 * Flags, name and referenced type names of one field or method.
 */
package com.googlecode.ixmerix.classparser.types;

import java.util.Collection;

public interface FieldInfo {
    boolean isAbstract();

    boolean isPublic();

    String name();

    Collection<String> types();
}
