/*
 * A named, typed handle on one member of an object, read and written through reflection.
 */
package com.talnoro.a3.javaobject.utils;

import java.lang.reflect.InvocationTargetException;

public interface ObjectMemberAccessor {
	String getName();
	Class<?> getType();
	Object getValue() throws IllegalAccessException, InvocationTargetException;
	void setValue(Object value) throws IllegalAccessException, InvocationTargetException;
}
