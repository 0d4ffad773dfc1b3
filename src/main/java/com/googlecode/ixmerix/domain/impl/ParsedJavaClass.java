/*
 * Adapts the parser's header, class and member data to the JavaClass domain view. Header-based
 * answers come from FileHeaderInfo, names and flags are delegated to ClassInfo, and fields and
 * methods are wrapped into fresh domain lists on each call. imports() combines these sources by
 * gathering every referenced type name and keeping those outside this class's package.
 */
package com.googlecode.ixmerix.domain.impl;

import com.googlecode.ixmerix.classparser.types.ClassInfo;
import com.googlecode.ixmerix.classparser.types.FieldInfo;
import com.googlecode.ixmerix.classparser.types.FileHeaderInfo;
import com.googlecode.ixmerix.domain.Field;
import com.googlecode.ixmerix.domain.JavaClass;
import com.googlecode.ixmerix.domain.Method;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ParsedJavaClass implements JavaClass {

    private final FileHeaderInfo fileHeaderInfo;
    private final ClassInfo classInfo;
    private final Collection<FieldInfo> fieldInfos;
    private final Collection<FieldInfo> methodInfos;

    /**
     * Methods are described by the same FieldInfo type as fields; both collections are stored as
     * given and read again on every fields(), methods() or imports() call.
     */
    public ParsedJavaClass(FileHeaderInfo fileHeaderInfo, ClassInfo classInfo, Collection<FieldInfo> fieldInfos, Collection<FieldInfo> methodInfos) {
        this.fileHeaderInfo = fileHeaderInfo;
        this.classInfo = classInfo;
        this.fieldInfos = fieldInfos;
        this.methodInfos = methodInfos;
    }

    @Override
    public boolean isValid() {
        // Checks for the class file magic number 0xCAFEBABE; magic() is unboxed for the
        // comparison, so a null value throws NullPointerException.
        if (0xCAFEBABE == fileHeaderInfo.magic()) {
            return true;
        }
        else {
            return false;
        }
    }

    @Override
    public String version() {
        // Major then minor, so major 52 and minor 0 give "52.0".
        return fileHeaderInfo.majorVersion() + "." + fileHeaderInfo.minorVersion();
    }

    @Override
    public String className() {
        return classInfo.className();
    }

    @Override
    public String fullyQualifiedName() {
        return classInfo.fullyQualifiedClassName();
    }

    @Override
    public String fullyQualifiedSuperClassName() {
        return classInfo.fullyQualifiedSuperClassName();
    }

    @Override
    public String packageName() {
        return classInfo.packageName();
    }

    @Override
    public boolean isAbstract() {
        return classInfo.isAbstract();
    }

    @Override
    public boolean isInterface() {
        return classInfo.isInterface();
    }

    @Override
    public boolean isPublic() {
        return classInfo.isPublic();
    }

    @Override
    public List<Field> fields() {
        // A new list on each call, so changes by the caller don't reach this object.
        List<Field> fields = new ArrayList<Field>();
        for (FieldInfo fieldInfo : fieldInfos) {
            fields.add(fieldInfoToField(fieldInfo));
        }
        return fields;
    }

    @Override
    public List<Method> methods() {
        List<Method> methods = new ArrayList<Method>();
        for (FieldInfo methodInfo : methodInfos) {
            methods.add(fieldInfoToMethod(methodInfo));
        }
        return methods;
    }

    @Override
    public List<String> imports() {
        List<String> imports = new ArrayList<String>();
        Collection<String> associatedTypes = new ArrayList <String>();
        // Collection order: superclass, interfaces, then each field's types, then each method's
        // types.
        associatedTypes.add(fullyQualifiedSuperClassName());
        associatedTypes.addAll(classInfo.interfaces());
        for (FieldInfo field : fieldInfos) {
            associatedTypes.addAll(field.types());
        }
        for (FieldInfo method : methodInfos) {
            associatedTypes.addAll(method.types());
        }

        // Keeps every type outside this class's package, without removing duplicates.
        for (String associatedType : associatedTypes) {
            // For a class in "a.b", "a.b.Helper" is dropped and "java.util.List" is kept; a name
            // with no dot has package "", so it is kept unless this class has no package either. A
            // null name throws NullPointerException in packageOf.
            if (! packageOf(associatedType).equals(packageName())) {
                imports.add(associatedType);
            }
        }
        return imports;
    }

    private Field fieldInfoToField(FieldInfo fieldInfo) {
        return new FieldImpl(fieldInfo);
    }

    private Method fieldInfoToMethod(FieldInfo methodInfo) {
        return new MethodImpl();
    }


    /**
     * Same rule as ClassInfoImpl: the text before the last dot, or "" if the name has no dot.
     */
    private static String packageOf(String fullyQualifiedClassName) {
        return fullyQualifiedClassName.substring(0, Math.max(0, fullyQualifiedClassName.lastIndexOf(".")));
    }

}
