package com.talnoro.a3.javaobject.utils;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Returns an iterator of public member accessors for a class.
 * Assumes instance is not null.
 * <p>
 * Excludes static fields.
 *
 */
public class ObjectPublicFieldAccessorFactory implements ObjectMemberAccessorFactory {
	@Override
    public Iterator<ObjectMemberAccessor> getObjectMemberAccessors(Class<?> clazz, Object instance) {
		final List<ObjectMemberAccessor> ret = new ArrayList<>();
		Field[] fields = clazz.getFields();
		for ( Field f : fields ) {
			if (shouldInclude(f)) {
				ret.add( new ObjectFieldAccessor(f, instance) );
			}
		}
		return ret.iterator();
	}
	
	protected boolean shouldInclude(Field f) {
		int modifiers = f.getModifiers();
		if ( !Modifier.isStatic(modifiers)  ) {
			return true;
		} else {
			return false;
		}
	}
}
