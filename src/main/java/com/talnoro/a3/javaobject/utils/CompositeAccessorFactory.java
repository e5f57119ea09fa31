/*
 * Merges the member accessors of several factories into one sequence. The factories are asked in
 * the order given, and only the first accessor seen for each member name is kept, so earlier
 * factories take precedence over later ones.
 */
package com.talnoro.a3.javaobject.utils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class CompositeAccessorFactory implements ObjectMemberAccessorFactory {

  private final ObjectMemberAccessorFactory[] m_factories;

  private CompositeAccessorFactory(ObjectMemberAccessorFactory[] facts) {
    m_factories = facts;
  }

  /**
   * With no arguments the composite yields an empty iterator.
   */
  public static ObjectMemberAccessorFactory create(ObjectMemberAccessorFactory... accessorFactories) {
    return new CompositeAccessorFactory(accessorFactories);
  }

  @Override
  public Iterator<ObjectMemberAccessor> getObjectMemberAccessors(Class<?> clazz, Object instance) {
    List<ObjectMemberAccessor> accessors = new ArrayList<>();
    Set<String> fieldNames = new HashSet<>();

    for (ObjectMemberAccessorFactory fact : m_factories) {
      Iterator<ObjectMemberAccessor> accessorIt = fact.getObjectMemberAccessors(clazz, instance);

      while (accessorIt.hasNext()) {
        ObjectMemberAccessor accessor = accessorIt.next();

        // For example, if the first factory yields a and b and the second yields b and c, the
        // result is a and b from the first and c from the second. A repeated name within one
        // factory is also dropped after its first occurrence.
        if (!fieldNames.contains(accessor.getName())) {
          fieldNames.add(accessor.getName());
          accessors.add(accessor);
        }
      }
    }

    return accessors.iterator();
  }
}
