/*
 * Chooses which member-accessor factory handles a class. The class is tested against registered
 * conditions in registration order, and the call is delegated to the first factory whose condition
 * matches. When none match, a default factory is used; this default must be supplied at creation.
 * Conditions are built from class-name prefixes compiled into regular expressions.
 */
package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicate;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

public class ConditionalAccessorFactory implements ObjectMemberAccessorFactory {
  private final ObjectMemberAccessorFactory m_defaultFactory;
  private final List<PairValue<Predicate<Class<?>>, ObjectMemberAccessorFactory>> m_factories;

  /**
   * Predicate that holds when the class's whole fully qualified name matches the compiled pattern.
   */
  private static class RegExCondition implements Predicate<Class<?>> {
    private final Pattern m_condition;

    private RegExCondition(String pattern) {
      m_condition = Pattern.compile(pattern);
    }

    public static Predicate<Class<?>> createStartsWith(String start) {
      // Dots are escaped so that the prefix is matched literally. For example, java.util becomes
      // the pattern ^java\.util.* , which matches java.util.List and also java.utilities.Foo,
      // because no separator is required after the prefix.
      String pattern = start.replaceAll("\\.", "\\\\.");
      pattern = new StringBuilder("^").append(pattern).append(".*").toString();

      return new RegExCondition(pattern);
    }

    @Override
    public boolean apply(Class<?> clazz) {
      return m_condition.matcher(clazz.getName()).matches();
    }
  }

  private ConditionalAccessorFactory(ObjectMemberAccessorFactory defaultFactory) {
    m_defaultFactory = defaultFactory;
    m_factories = new ArrayList<>();
  }

  /**
   * A null default is rejected here, so getObjectMemberAccessors always has a factory to fall back
   * to.
   */
  public static ConditionalAccessorFactory create(ObjectMemberAccessorFactory defaultFactory) throws NullPointerException {
    if (defaultFactory == null) {
      throw new NullPointerException(GHMessages.ConditionalAccessorFactory_nullFactoryException);
    }
    return new ConditionalAccessorFactory(defaultFactory);
  }

  /**
   * Conditions are checked in the order they were added. When prefixes overlap, the one registered
   * earlier wins.
   */
  public void addStartsWith(String start, ObjectMemberAccessorFactory factory) {
    X_add(RegExCondition.createStartsWith(start), factory);
  }

  @Override
  public Iterator<ObjectMemberAccessor> getObjectMemberAccessors(Class<?> clazz, Object instance) {
    for (PairValue<Predicate<Class<?>>, ObjectMemberAccessorFactory> pair : m_factories) {
      if (pair.getFirst().apply(clazz)) {
        return pair.getSecond().getObjectMemberAccessors(clazz, instance);
      }
    }

    return m_defaultFactory.getObjectMemberAccessors(clazz, instance);
  }

  private void X_add(Predicate<Class<?>> condition, ObjectMemberAccessorFactory factory) {
    m_factories.add(PairValue.of(condition, factory));
  }
}
