/*
 * Tests whether a class is a Collection or Map type and creates empty instances of such types. A
 * concrete class is instantiated through its no-argument constructor. An interface, or a class
 * that cannot be instantiated, gets a default implementation chosen by the most specific interface
 * it matches. A null class counts as neither a collection nor a map.
 */
package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.nls.GHMessages;

import java.lang.reflect.Method;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.ConcurrentNavigableMap;
import java.util.concurrent.ConcurrentSkipListMap;

public class CollectionUtils {

  public static boolean isCollection(Class<?> clazz) {
    if (clazz == null) {
      return false;
    }
    return Collection.class.isAssignableFrom(clazz);
  }

  public static boolean isMap(Class<?> clazz) {
    if (clazz == null) {
      return false;
    }
    return Map.class.isAssignableFrom(clazz);
  }

  public static Collection<?> createCollection(Class<?> collectionClass)
      throws ClassNotFoundException, IllegalAccessException, InstantiationException {

    if (!isCollection(collectionClass)) {
      throw new IllegalArgumentException(MessageFormat.format(GHMessages.CollectionUtils_notCollection1, collectionClass.getName()));
    }

    if (collectionClass.isInterface()) {
      return X_createDefaultCollection(collectionClass);
    }

    try {
      // Any failure here is swallowed so the default below is used; an abstract class or a missing
      // or inaccessible no-argument constructor are typical causes.
      return (Collection) collectionClass.newInstance();
    } catch (Exception e) {
      // fall back to a default implementation
    }

    // The returned object need not be an instance of collectionClass; for example, an abstract
    // subclass of AbstractList gets an ArrayList because List is matched first.
    return X_createDefaultCollection(collectionClass);
  }

  @Deprecated
  public static Class<?> getCollectionType(Object collectionImpl) {
    if (!(collectionImpl instanceof Collection<?>)) {
      throw new IllegalArgumentException(MessageFormat.format(GHMessages.CollectionUtils_notCollection2,collectionImpl.getClass().getName()));
    }

    // The element type is read from the return type of the first public method named get in
    // reflection order. Because of erasure, ArrayList.get reports Object, and a Set, which has no
    // get method, falls through to Object.
    for (Method m : collectionImpl.getClass().getMethods()) {
      if (m.getName().equals("get")) {
        return m.getReturnType();
      }
    }

    return Object.class;
  }

  /**
   * Checks run from specific to general, so the order matters. SortedSet is tested before Set, so
   * a NavigableSet gets a TreeSet while a plain Set gets a HashSet. Deque and other Queue types
   * get a LinkedList, and anything else assignable to Collection gets an ArrayList. The final
   * throw is reached only for a class that is not a Collection, and createCollection already rules
   * that out.
   */
  private static Collection<Object> X_createDefaultCollection(Class<?> interfaceClass) {
    if (List.class.isAssignableFrom(interfaceClass)) {
      return new ArrayList<>();
    }
    if (SortedSet.class.isAssignableFrom(interfaceClass)) {
      return new TreeSet<>();
    }
    if (Set.class.isAssignableFrom(interfaceClass)) {
      return new HashSet<>();
    }
    if (Queue.class.isAssignableFrom(interfaceClass)) {
      return new LinkedList<>();
    }
    if (Collection.class.isAssignableFrom(interfaceClass)) {
      return new ArrayList<>();
    }

    throw new IllegalArgumentException(MessageFormat.format(GHMessages.CollectionUtils_notSupportInterface, interfaceClass.getName()));
  }

  /**
   * Map interfaces get a matching default implementation; non-instantiable map classes fall back
   * to a HashMap.
   */
  public static Map<?, ?> createMap(Class<?> clazz) {
    if (!isMap(clazz)) {
      throw new IllegalArgumentException(MessageFormat.format(GHMessages.CollectionUtils_notCollection3, clazz.getName()));
    }

    if (clazz.isInterface()) {
      // ConcurrentNavigableMap is tested first because it extends both ConcurrentMap and, through
      // NavigableMap, SortedMap. For example, NavigableMap gets a TreeMap and plain Map gets a
      // HashMap.
      if (ConcurrentNavigableMap.class.isAssignableFrom(clazz)) {
        return new ConcurrentSkipListMap<>();
      }
      if (ConcurrentMap.class.isAssignableFrom(clazz)) {
        return new ConcurrentHashMap<>();
      }
      if (SortedMap.class.isAssignableFrom(clazz)) {
        return new TreeMap<>();
      }
      return new HashMap<>();
    }

    // An abstract class such as AbstractMap, or one without an accessible no-argument constructor,
    // ends at the HashMap below, which is not an instance of clazz.
    try {
      return (Map) clazz.newInstance();
    } catch (Exception e) {
      // fall back to a HashMap
    }

    return new HashMap<>();
  }
}
