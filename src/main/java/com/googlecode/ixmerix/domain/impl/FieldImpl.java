/*
 * Domain field backed by one FieldInfo, which it holds without copying.
 */
package com.googlecode.ixmerix.domain.impl;

import com.googlecode.ixmerix.classparser.types.FieldInfo;
import com.googlecode.ixmerix.domain.Field;

public class FieldImpl implements Field {

    private final FieldInfo fieldInfo;

    public FieldImpl(FieldInfo fieldInfo) {
        this.fieldInfo = fieldInfo;
    }

}
