/*
 * Exposes one JavaBeans property of a given object through the ObjectMemberAccessor interface,
 * reading and writing it by reflection through the descriptor's getter and setter.
 */
package com.talnoro.a3.javaobject.utils;

import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;

public class BeanAccessor implements ObjectMemberAccessor {

  private final PropertyDescriptor m_descriptor;
  private final Object m_instance;

  public BeanAccessor(PropertyDescriptor pd, Object instance) {
    m_descriptor = pd;
    m_instance = instance;
  }

  @Override
  public String getName() {
    return m_descriptor.getName();
  }

  @Override
  public Class<?> getType() {
    return m_descriptor.getPropertyType();
  }

  @Override
  public Object getValue() throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    // A write-only property has no read method, so it reads as null instead of failing; an
    // exception thrown inside the getter arrives wrapped in InvocationTargetException.
    if (m_descriptor.getReadMethod() != null) {
      return m_descriptor.getReadMethod().invoke(m_instance);
    }

    return null;
  }

  @Override
  public void setValue(Object value) throws IllegalAccessException, IllegalArgumentException, InvocationTargetException {
    // A read-only property has no write method, so the write is skipped without any error.
    if (m_descriptor.getWriteMethod() != null) {
      m_descriptor.getWriteMethod().invoke(m_instance, value);
    }
  }
}
