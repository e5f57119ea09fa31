/*
 * Supplies the member accessors for a class, each bound to the given instance.
 */
package com.talnoro.a3.javaobject.utils;

import java.util.Iterator;

public interface ObjectMemberAccessorFactory {
	public Iterator<ObjectMemberAccessor> getObjectMemberAccessors(Class<?> clazz, Object instance);
}
