/*
 * Extends bean introspection to interfaces. For an interface, a dynamic proxy class that
 * implements it is introspected instead, so the interface's getters and setters are found as
 * properties of a concrete class, using the interface's own class loader.
 */
package com.talnoro.a3.javaobject.utils;

import java.lang.reflect.Proxy;
import java.util.Iterator;

public class InterfaceBeanAccessorFactory extends BeanAccessorFactory {
  public InterfaceBeanAccessorFactory() {
  }

  @Override
  public Iterator<ObjectMemberAccessor> getObjectMemberAccessors(Class<?> clazz, Object instance) {
    if (clazz.isInterface()) {
      return super.getObjectMemberAccessors(Proxy.getProxyClass(clazz.getClassLoader(), clazz), instance);
    } else {
      return super.getObjectMemberAccessors(clazz, instance);
    }
  }
}
