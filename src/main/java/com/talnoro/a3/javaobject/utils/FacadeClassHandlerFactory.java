/*
 * Looks up per-class overrides for member access, instance building and message population. Each
 * method takes a default that the implementation returns when it has no override for the class.
 */
package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.javaobject.expander.ClassInstanceBuilder;
import com.talnoro.a3.javaobject.utils.JavaObjectMessageBuilder.ClassMessagePopulator;

public interface FacadeClassHandlerFactory {
  ObjectMemberAccessorFactory getObjectMemberAccessor(Class<?> clazz, ObjectMemberAccessorFactory defFactory);
  ClassInstanceBuilder getClassInstanceBuilder(Class<?> clazz, ClassInstanceBuilder defBuilder);
  ClassMessagePopulator getClassMessagePopulator(Class<?> clazz, ClassMessagePopulator defPopulator);
}
