package com.talnoro.type;

import com.talnoro.type.spi.OpaqueType;
import com.talnoro.type.spi.OpaqueTypeContext;

import java.text.ParseException;
import java.util.Comparator;
import java.util.function.Function;
import java.util.function.Predicate;

/**
 * A field type: a type number and name, the implementation that converts, compares and prints
 * values of the type, and the rule deciding which field actions the type supports.
 */
public abstract class Type {

    /**
     * Orders types by name.
     */
    public static final Comparator<Type> COMPARATOR = new Comparator<Type>() {
        @Override
        public int compare(Type t1, Type t2) {
            return t1.getName().compareTo(t2.getName());
        }
    };

    private int m_type;
    private String m_name;
    private final TypeImplementation m_implementation;
    private final Predicate<String> m_supportedActions;
    private final Function<? super String, String> m_properties;

    /**
     * Creates a type with the given number and name, the default implementation, supporting every
     * action.
     */
    protected Type(int type, String name) {
        this(new TypeImplementation(), action -> true, key -> null);
        m_type = type;
        m_name = name;
    }

    /**
     * Creates a type whose number and name are given by overriding getType and getName.
     */
    protected Type(TypeImplementation implementation, Predicate<String> supportedActions, Function<? super String, String> properties) {
        m_implementation = implementation;
        m_supportedActions = supportedActions;
        m_properties = properties;
    }

    /**
     * @return the type number.
     */
    public int getType() {
        return m_type;
    }

    protected void setType(int type) {
        m_type = type;
    }

    /**
     * @return the name of the type.
     */
    public String getName() {
        return m_name;
    }

    protected void setName(String name) {
        m_name = name;
    }

    /**
     * @return the tooltip and icon of the type.
     */
    public abstract TypeInfo getTypeInfo();

    /**
     * @return the implementation that converts, compares and prints values of this type.
     */
    public TypeImplementation getImplementation() {
        return m_implementation;
    }

    /**
     * @return the value of the type property with the given key, or null.
     */
    public String getProperty(String key) {
        return m_properties.apply(key);
    }

    /**
     * @return true if the field action with the given name may be used on fields of this type.
     */
    public boolean isActionSupportted(String actionName) {
        return m_supportedActions.test(actionName);
    }

    /**
     * @return true if a value of the given type can stand in for a value of this type: by
     * default when both have the same type number.
     */
    public boolean isSubstitutableWith(Type type) {
        return type != null && type.getType() == getType();
    }

    /**
     * @return true if this is the message type.
     */
    public boolean isMessage() {
        return getType() == NativeTypes.MESSAGE.getType();
    }

    /**
     * @return true if the implementation needs a context to compare and print values.
     */
    public boolean isOpaque() {
        return m_implementation instanceof OpaqueType;
    }

    /**
     * Converts the object to a value of this type.
     */
    public Object valueOf(Object object) throws ParseException {
        return m_implementation.valueOf(this, object, false);
    }

    /**
     * Converts the object to a value of this type, accepting only exact forms.
     */
    public Object valueOfStrict(Object object) throws ParseException {
        return m_implementation.valueOf(this, object, true);
    }

    /**
     * Checks the object against this type and returns it converted.
     */
    public Object validate(Object object) throws ParseException {
        return valueOf(object);
    }

    /**
     * @return the text form of a value of this type; null for null.
     */
    public String toString(Object object) {
        return m_implementation.toString(object);
    }

    /**
     * @return the text form of a value of an opaque type, given its context.
     */
    public String toString(Object object, OpaqueTypeContext context) {
        return ((OpaqueType) m_implementation).toString(object, context);
    }

    /**
     * @return true if the two values are equivalent for this type.
     */
    public boolean equivalent(Object object1, Object object2) {
        return m_implementation.equivalent(object1, object2);
    }

    /**
     * @return true if the two values of an opaque type are equivalent, given their contexts.
     */
    public boolean equivalent(Object object1, Object object2, OpaqueTypeContext context1, OpaqueTypeContext context2) {
        return ((OpaqueType) m_implementation).equivalent(object1, object2, context1, context2);
    }

    /**
     * Same as equivalent.
     */
    public boolean compare(Object value1, Object value2) {
        return equivalent(value1, value2);
    }

    /**
     * @return the value moved up or down by the increment.
     */
    public Object incrementValue(Object value, Object incrementValue, boolean positive) throws Exception {
        return m_implementation.incrementValue(value, incrementValue, positive);
    }

    /**
     * @return true if the object can be used as an increment of values of this type.
     */
    public boolean isValidIncrementValue(Object incrementValue) {
        return m_implementation.isValidIncrementValue(incrementValue);
    }
}
