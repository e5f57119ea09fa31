/*
 * Binds one reflective Field to one instance, so getValue and setValue read and write that field
 * on that object, while getType reports the field's declared type rather than the runtime value's.
 */
package com.talnoro.a3.javaobject.utils;

import java.lang.reflect.Field;

public class ObjectFieldAccessor implements ObjectMemberAccessor {

	private final Field m_field;
	private final Object m_instance;
	
	public ObjectFieldAccessor(Field field, Object instance) {
		m_field = field;
		m_instance = instance;
	}
	
	@Override
	public String getName() {
		return m_field.getName();
	}

	@Override
	public Class<?> getType() {
		return m_field.getType();
	}
	
	@Override
	public Object getValue() throws IllegalAccessException {
		return m_field.get(m_instance);
	}

	@Override
	public void setValue(Object value) throws IllegalAccessException {
		m_field.set(m_instance, value);
	}
}
