/*
 * Builds one BeanAccessor per JavaBeans property of a class, all bound to the same instance, and
 * returns them as an iterator.
 */
package com.talnoro.a3.javaobject.utils;

import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BeanAccessorFactory implements ObjectMemberAccessorFactory {
  public BeanAccessorFactory() {}

  @Override
  public Iterator<ObjectMemberAccessor> getObjectMemberAccessors(Class<?> clazz, Object instance) {
    List<ObjectMemberAccessor> ret = new ArrayList<>();

    try {
      // Using Object.class as the stop class leaves out properties inherited from Object, such as
      // the class property that getClass would otherwise produce.
      BeanInfo info = Introspector.getBeanInfo(clazz, Object.class);

      for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
        ret.add(new BeanAccessor(pd, instance));
      }
    } catch (IntrospectionException e) {
      // After an introspection failure only a warning is logged, and the caller gets an empty
      // iterator.
      LoggerFactory.getLogger(this.getClass().getName()).log(Level.WARNING, e.getMessage());
    }

    return ret.iterator();
  }
}
