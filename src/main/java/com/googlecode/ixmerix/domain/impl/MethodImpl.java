/*
 * Method with no state; each instance is built without arguments.
 */
package com.googlecode.ixmerix.domain.impl;

import com.googlecode.ixmerix.domain.Method;

public class MethodImpl implements Method {

    public MethodImpl() {

    }

}
