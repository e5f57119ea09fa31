package com.talnoro.a3.javaobject.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Returns an iterator of private member accessors for an object instance.
 * Assumes instance is not null.
 * <p>
 * Excludes static fields.
 */
public class ObjectPrivateFieldAccessorFactory implements ObjectMemberAccessorFactory {
	@Override
	public Iterator<ObjectMemberAccessor> getObjectMemberAccessors(Class<?> clazz, Object instance) {
		final List<ObjectMemberAccessor> ret = new ArrayList<>();
		Field[] fields = clazz.getDeclaredFields();
		for ( Field f : fields ) {
			if (shouldInclude(f)) {
				// This is needed because private fields otherwise throw on get or set. It can fail
				// under a security manager or a module boundary.
				f.setAccessible(true);
				ret.add( new ObjectFieldAccessor(f, instance) );
			}
		}
		return ret.iterator();
	}
	
	protected boolean shouldInclude(Field f) {
		int modifiers = f.getModifiers();
		if (Modifier.isPrivate(modifiers)  && !Modifier.isStatic(modifiers)  ) {
			return true;
		} else {
			return false;
		}
	}
	

}
