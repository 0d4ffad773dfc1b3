/*
 * Immutable holder for the class-level data of ClassInfo, filled once through the constructor.
 * Simple names and package names are not stored; each call derives them by splitting the stored
 * fully qualified names at their last dot, the same way for the class and its superclass.
 */
package com.googlecode.ixmerix.classparser.types.impl;

import com.googlecode.ixmerix.classparser.types.ClassInfo;

import java.util.List;

public class ClassInfoImpl implements ClassInfo {

    private final boolean isClassAbstract;
    private final boolean isInterface;
    private final String fullyQualifiedClassName;
    private final String fullyQualifiedSuperClassName;
    private final List<String> interfaceNames;
    private final boolean isPublic;

    /**
     * Stores the interface list as given, so later changes to that list show through interfaces();
     * no argument is checked for null.
     */
    public ClassInfoImpl(String fullyQualifiedClassName, String fullyQualifiedSuperClassName, List<String> interfaceNames, boolean isClassAbstract, boolean isInterface, boolean isPublic) {
        this.fullyQualifiedClassName = fullyQualifiedClassName;
        this.fullyQualifiedSuperClassName = fullyQualifiedSuperClassName;
        this.interfaceNames = interfaceNames;
        this.isClassAbstract = isClassAbstract;
        this.isInterface = isInterface;
        this.isPublic = isPublic;
    }

    @Override
    public boolean isAbstract() {
        return isClassAbstract;
    }

    @Override
    public boolean isInterface() {
        return isInterface;
    }

    @Override
    public boolean isPublic() {
        return isPublic;
    }

    @Override
    public String fullyQualifiedClassName() {
        return fullyQualifiedClassName;
    }

    @Override
    public String className() {
        return classOf(fullyQualifiedClassName);
    }

    @Override
    public String packageName() {
        return packageOf(fullyQualifiedClassName);
    }

    @Override
    public String fullyQualifiedSuperClassName() {
        return fullyQualifiedSuperClassName;
    }

    @Override
    public String superClassName() {
        // Same splitting as className(), applied to the superclass name.
        return classOf(fullyQualifiedSuperClassName);
    }

    @Override
    public String superPackageName() {
        return packageOf(fullyQualifiedSuperClassName);
    }

    @Override
    public List<String> interfaces() {
        return interfaceNames;
    }

    /**
     * Text before the last dot, so "a.b.C" gives "a.b". A name with no dot gives "", and a null
     * name throws NullPointerException.
     */
    private static String packageOf(String fullyQualifiedClassName) {
        return fullyQualifiedClassName.substring(0, Math.max(0, fullyQualifiedClassName.lastIndexOf(".")));
    }

    /**
     * Text after the last dot, so "a.b.C" gives "C"; with no dot, lastIndexOf returns -1, the
     * start becomes 0 and the whole name comes back. A null name throws NullPointerException.
     */
    private static String classOf(String fullyQualifiedClassName) {
        return fullyQualifiedClassName.substring(fullyQualifiedClassName.lastIndexOf(".")+1, fullyQualifiedClassName.length());
    }

}
