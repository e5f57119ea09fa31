/*
 * Provides a shared default FacadeClassHandlerFactory that treats a few value-like classes as a
 * single string field: Class by its name, BigInteger and BigDecimal by their value, and
 * InetAddress by its host address, for creation only. For a fully registered class, accessor
 * lookup returns a fixed one-field accessor factory. Building an instance reads that field's
 * string from a message node tree and turns it into an object, and message population writes the
 * object back as one string leaf. Lookups that find no registration return the default supplied by
 * the caller.
 */
package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.javaobject.expander.ClassInstanceBuilder;
import com.talnoro.a3.javaobject.utils.JavaObjectMessageBuilder.ClassMessagePopulator;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.type.NativeTypes;

import java.lang.reflect.InvocationTargetException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FacadeClassHandlerFactories {

  /**
   * Pairs a registered class with its builder and an optional populator; a null populator marks a
   * create-only registration.
   */
  private static class CreationFactory {
    public final Class<?> forClass;
    public final ClassInstanceBuilder classInstanceBuilder;
    public final ClassMessagePopulator classMessagePopulator;

    public CreationFactory(Class<?> clazz,ClassInstanceBuilder classInstanceBuilder, ClassMessagePopulator classMessagePopulator) {
      this.forClass = clazz;
      this.classInstanceBuilder = classInstanceBuilder;
      this.classMessagePopulator = classMessagePopulator;
    }
  }

  private static class SimplifiedClassHandlerFactoryImpl implements FacadeClassHandlerFactory {
    /**
     * Keyed by exact class, so only the registered class itself gets the fixed accessor factory,
     * not its subclasses.
     */
    private final Map<Class<?>, ObjectMemberAccessorFactory> m_omaFactories = new HashMap<>();
    /**
     * Searched in registration order using isAssignableFrom, so subclasses and implementations of
     * a registered type also match, and the first matching registration wins.
     */
    private final List<CreationFactory> m_creationFactories = new ArrayList<>();

    /**
     * Registers both directions: the fixed accessor factory, plus one handler that both builds
     * instances and populates messages.
     */
    public void register(Class<?> clazz, SingleStringFieldClassHandler.InstanceHandler instanceHandler, String fieldName) {
      m_omaFactories.put(clazz, FixedMemberAccessorFactory.create(fieldName));
      X_registerCreationFactory(clazz, instanceHandler, fieldName, false);
    }

    /**
     * Create-only: no accessor factory and no populator are registered, so the handler is used
     * only to build an instance from a message.
     */
    public void registerCreationFactory(Class<?> clazz, SingleStringFieldClassHandler.InstanceHandler instanceHandler, String fieldName) {
      X_registerCreationFactory(clazz, instanceHandler, fieldName, true);
    }

    @Override
    public ObjectMemberAccessorFactory getObjectMemberAccessor(Class<?> clazz, ObjectMemberAccessorFactory defFactory) {
      ObjectMemberAccessorFactory ret = m_omaFactories.get(clazz);
      return ret == null ? defFactory : ret;
    }

    @Override
    public ClassInstanceBuilder getClassInstanceBuilder(Class<?> clazz, ClassInstanceBuilder defBuilder) {
      CreationFactory cf = X_getCreationFactoryFor(clazz);

      if (cf != null) {
        return cf.classInstanceBuilder;
      }

      return defBuilder;
    }

    @Override
    public ClassMessagePopulator getClassMessagePopulator(Class<?> clazz, ClassMessagePopulator defPopulator) {
      CreationFactory cf = X_getCreationFactoryFor(clazz);

      // A create-only entry matches the class but has no populator, so the caller's default is
      // returned.
      if (cf != null && cf.classMessagePopulator != null) {
        return cf.classMessagePopulator;
      }

      return defPopulator;
    }

    private CreationFactory X_getCreationFactoryFor(Class<?> clazz) {
      for (CreationFactory cf : m_creationFactories) {
        // For example, a lookup for Inet4Address matches the InetAddress entry, because
        // InetAddress is assignable from it.
        if (cf.forClass.isAssignableFrom(clazz)) {
          return cf;
        }
      }

      return null;
    }

    private void X_registerCreationFactory(Class<?> clazz, SingleStringFieldClassHandler.InstanceHandler instanceHandler, String fieldName, boolean createOnly) {
      SingleStringFieldClassHandler ssfch = new SingleStringFieldClassHandler(fieldName, instanceHandler);
      m_creationFactories.add(new CreationFactory(clazz, ssfch, createOnly ? null : ssfch));
    }
  }

  private static class SingleStringFieldClassHandler implements ClassInstanceBuilder, ClassMessagePopulator {
    private final InstanceHandler m_instanceHandler;
    private final String m_fieldName;

    public interface InstanceHandler {
      Object createInstance(Class<?> clazz, ClassLoader classLoader, String string) throws InstantiationException;
      String getValue(Object instance);
    }

    public SingleStringFieldClassHandler(String fieldName, InstanceHandler factory) {
      m_fieldName = fieldName;
      m_instanceHandler = factory;
    }

    @Override
    public Object buildInstance(Class<?> clazz, ClassLoader classLoader, MessageFieldNode classRoot, boolean getValue)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException, InvocationTargetException {

      String value = null;

      // Only the first child whose name equals the field name is used. If none matches, value
      // stays null and no instance is created.
      for (MessageFieldNode field : classRoot.getChildren()) {
        if (field.getName().equals(m_fieldName)) {
          // With getValue set, a null-marked field yields null and any other field is read through
          // getExpression(true). Without it, the plain expression is taken unless the field's
          // primary action is a NullValueAction.
          if (getValue) {
            value = field.isNull() ? null : field.getExpression(true);
          } else {
            if(field.getPrimaryAction() instanceof NullValueAction) {
              value = null;
            }
            else {
              value = field.getExpression();
            }
          }
          break;
        }
      }

      // A null value returns a null instance directly, without calling the instance handler.
      return value == null ? null : m_instanceHandler.createInstance(clazz, classLoader, value);
    }

    @Override
    public void populateMessage(JavaObjectMessageBuilder builder, MessageFieldNode nodeFactory, Object o, boolean setValue, MessageFieldNode root) {
      // The object is written as a java.lang.String leaf holding the handler's string form of o,
      // then given the configured field name and attached to root.
      MessageFieldNode classNameNode = JavaObjectMessageBuilder.createLeafNode(
          nodeFactory,
          NativeTypes.STRING.getInstance(),
          "java.lang.String",
          m_instanceHandler.getValue(o),
          setValue);

      classNameNode.setName(m_fieldName);
      root.addChild(classNameNode);
    }
  }

  /**
   * A single shared instance. All registrations happen once in the static initialiser below, and
   * getDefault hands out this same object.
   */
  private static final SimplifiedClassHandlerFactoryImpl SCHF = new SimplifiedClassHandlerFactoryImpl();

  static {
    // Class objects travel through their name in the name field. For example, String.class yields
    // java.lang.String, and building passes that string to Class.forName.
    SCHF.register(Class.class, new SingleStringFieldClassHandler.InstanceHandler() {
      @Override public Object createInstance(Class<?> clazz, ClassLoader classLoader, String name) throws InstantiationException {
        try {
          // The class is initialised through the supplied loader; a lookup failure is thrown to
          // the caller.
          return Class.forName(name, true, classLoader);
        } catch (ClassNotFoundException e) {
          // ClassNotFoundException is rewrapped because createInstance may only throw
          // InstantiationException; the original exception is kept as the cause.
          InstantiationException ie = new InstantiationException(name);
          ie.initCause(e);
          throw ie;
        }
      }

      @Override public String getValue(Object instance) {
        return ((Class<?>) instance).getName();
      }
    }, "name");

    SCHF.register(BigInteger.class, new SingleStringFieldClassHandler.InstanceHandler() {
      @Override public Object createInstance(Class<?> clazz, ClassLoader classLoaser, String value) {
        // A malformed number string throws NumberFormatException, which is unchecked and passes
        // straight to the caller; the same holds for BigDecimal below.
        return new BigInteger(value);
      }

      @Override public String getValue(Object instance) {
        return String.valueOf(instance);
      }
    }, "value");

    SCHF.register(BigDecimal.class, new SingleStringFieldClassHandler.InstanceHandler() {
      @Override
      public Object createInstance(Class<?> clazz, ClassLoader classLoader, String value) throws InstantiationException {
        return new BigDecimal(value);
      }

      @Override public String getValue(Object instance) {
        return String.valueOf(instance);
      }
    }, "value");

    // InetAddress is registered create-only, so this factory never returns its populator, and the
    // getValue below throws UnsupportedOperationException if it is called.
    SCHF.registerCreationFactory(InetAddress.class, new SingleStringFieldClassHandler.InstanceHandler() {
      @Override
      public Object createInstance(Class<?> clazz, ClassLoader classLoader, String value) throws InstantiationException {
        try {
          // Resolving a host name may involve a DNS lookup. On any failure the stack trace is
          // printed and null is returned instead of an exception being thrown.
          return InetAddress.getByName(value);
        } catch (Exception ex) {
          ex.printStackTrace();
          return null;
        }
      }

      @Override
      public String getValue(Object instance) {
        throw new UnsupportedOperationException(GHMessages.FacadeClassHandlerFactories_getValueNotSupprted);
      }
    }, "hostAddress");
  }

  /**
   * Every caller shares the same instance and its registrations.
   */
  public static FacadeClassHandlerFactory getDefault() {
    return SCHF;
  }
}
