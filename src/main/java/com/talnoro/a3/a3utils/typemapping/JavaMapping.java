/*
 * Maps one Java class (a primitive, its wrapper, String or Date) to a native Type. Values arrive
 * as the text of a field and are coerced to the class, either by a conversion function given at
 * construction or by parsing the text as the class's primitive.
 */
package com.talnoro.a3.a3utils.typemapping;

import com.talnoro.type.Type;
import com.google.common.base.Defaults;
import com.google.common.base.Function;
import com.google.common.primitives.Primitives;

/**
 * A {@link Mapping} of a Java class.
 */
public class JavaMapping implements Mapping {

    private final Class<?> m_class;
    private final Type m_type;
    private final Function<Object, Object> m_conversion;

    /**
     * @param clazz the mapped class
     * @param type the native type of its values
     */
    public JavaMapping(Class<?> clazz, Type type) {
        this(clazz, type, null);
    }

    /**
     * @param clazz the mapped class
     * @param type the native type of its values
     * @param conversion turns a field value into a value of the class, or null to parse the text
     */
    public JavaMapping(Class<?> clazz, Type type, Function<Object, Object> conversion) {
        m_class = clazz;
        m_type = type;
        m_conversion = conversion;
    }

    @Override
    public String getClassName() {
        return m_class.getName();
    }

    /**
     * @return the primitive's keyword for a primitive or its wrapper, otherwise the class name
     */
    @Override
    public String getPrimitiveString() {
        return X_primitive().getName();
    }

    /**
     * @return the value of an unset field: zero or false for a primitive and its wrapper, "" for
     *         String, otherwise null
     */
    @Override
    public Object getPrimitiveDefaultValue() {
        if (m_class == String.class) {
            return ""; //$NON-NLS-1$
        }
        return Defaults.defaultValue(X_primitive());
    }

    @Override
    public Type getType() {
        return m_type;
    }

    /**
     * Converts a field value to the mapped class. Text is parsed as the primitive; blank text gives
     * the default value.
     */
    @Override
    public Object coerceValue(Object value) {
        if (m_conversion != null) {
            return m_conversion.apply(value);
        }
        final Class<?> primitive = X_primitive();
        if (value == null || m_class.isInstance(value)) {
            return value;
        }
        final String text = value.toString();
        if (primitive == String.class) {
            return text;
        }
        if (text.trim().isEmpty() && primitive != char.class) {
            return getPrimitiveDefaultValue();
        }
        if (primitive == long.class) {
            return Long.valueOf(text.trim());
        } else if (primitive == int.class) {
            return Integer.valueOf(text.trim());
        } else if (primitive == short.class) {
            return Short.valueOf(text.trim());
        } else if (primitive == byte.class) {
            return Byte.valueOf(text.trim());
        } else if (primitive == double.class) {
            return Double.valueOf(text.trim());
        } else if (primitive == float.class) {
            return Float.valueOf(text.trim());
        } else if (primitive == boolean.class) {
            return Boolean.valueOf(text.trim());
        } else if (primitive == char.class) {
            return text.isEmpty() ? getPrimitiveDefaultValue() : Character.valueOf(text.charAt(0));
        }
        return value;
    }

    /**
     * The primitive class of the mapped class, or the class itself.
     */
    private Class<?> X_primitive() {
        return Primitives.unwrap(m_class);
    }

    @Override
    public String toString() {
        return getClassName() + " -> " + (m_type != null ? m_type.getName() : null); //$NON-NLS-1$
    }
}
