/*
 * Immutable holder for one member's flags, name and type names; ParsedJavaClass uses it for both
 * fields and methods.
 */
package com.googlecode.ixmerix.classparser.types.impl;

import com.googlecode.ixmerix.classparser.types.FieldInfo;

import java.util.Collection;

public class FieldInfoImpl implements FieldInfo {

    private final boolean isAbstract;
    private final boolean isPublic;
    private final String fieldOrMethodName;
    private final Collection<String> types;

    /**
     * The types collection is stored as given, not copied, and no argument is checked for null.
     */
    public FieldInfoImpl(boolean isAbstract, boolean isPublic, String fieldName, Collection<String> types) {
        this.isAbstract = isAbstract;
        this.isPublic = isPublic;
        fieldOrMethodName = fieldName;
        this.types = types;
    }

    @Override
    public boolean isAbstract() {
        return isAbstract;
    }

    @Override
    public boolean isPublic() {
        return isPublic;
    }

    @Override
    public String name() {
        return fieldOrMethodName;
    }

    /**
     * Returns the stored collection itself, so callers share it with this object.
     */
    @Override
    public Collection<String> types() {
        return types;
    }
}
