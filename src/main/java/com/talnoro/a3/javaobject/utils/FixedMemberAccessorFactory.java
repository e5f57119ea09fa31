/*
 * Returns the same list of read-only string accessors, one per field name given at creation,
 * whatever class or instance it is asked about.
 */
package com.talnoro.a3.javaobject.utils;

import java.util.Arrays;
import java.util.Iterator;

public class FixedMemberAccessorFactory implements ObjectMemberAccessorFactory {
  private final ObjectMemberAccessor[] m_omas;

  private FixedMemberAccessorFactory(ObjectMemberAccessor[] omas) {
    m_omas = omas;
  }

  public static ObjectMemberAccessorFactory create(String... fieldNames) {
    ObjectMemberAccessor[] omas = new ObjectMemberAccessor[fieldNames.length];

    for (int i = 0; i < fieldNames.length; ++i) {
      omas[i] = ReadOnlyMemberAccessor.forStringWithNullValue(fieldNames[i]);
    }

    return new FixedMemberAccessorFactory(omas);
  }

  @Override
  public Iterator<ObjectMemberAccessor> getObjectMemberAccessors(Class<?> clazz, Object instance) {
    // Each call returns a fresh iterator over the same accessor objects built in create, in the
    // order the field names were given.
    return Arrays.asList(m_omas).iterator();
  }
}
