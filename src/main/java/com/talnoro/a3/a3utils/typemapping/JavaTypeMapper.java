/*
 * Maps Java class names to native types, built once into a singleton. The constructor fills three
 * unmodifiable maps: primitive classes, wrapper/String/Date mappings, and primitive mappings.
 * Lookups by name check the primitive mappings first and then the others, so a primitive name
 * resolves through getMapping and isMappable. getClassNames and getMappings list only the
 * non-primitive map, so primitives are never enumerated. Only the Date mapping carries a
 * conversion function, which turns strings and GHDate values into Date.
 */
package com.talnoro.a3.a3utils.typemapping;

import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GHDate;
import com.google.common.base.Function;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Maps wrapper, new and primitives classes to native Types
 */
public class JavaTypeMapper implements LanguageTypeMapper {

    /**
     * Created eagerly when the class loads, so every caller of getInstance shares these maps.
     */
    private static final JavaTypeMapper INSTANCE = new JavaTypeMapper();
    
    /**
     * Keyed by Class.getName(), which for a primitive is its keyword, for example "int" to
     * int.class.
     */
    private final Map<String, Class<?>> m_primitiveClasses;
    private final Map<String, Mapping> m_mappings;
    /**
     * Kept apart from m_mappings so primitive entries are resolvable but never appear in
     * getClassNames or getMappings.
     */
    private final Map<String, Mapping> m_primitiveMappings;

    private JavaTypeMapper() {
        m_primitiveClasses = X_initPrimitiveClasses();
        m_mappings = X_initMappings();
        m_primitiveMappings = X_initPrimitiveMappings();
    }

    public static JavaTypeMapper getInstance() {
        return INSTANCE;
    }
    
    /**
     * The returned map is unmodifiable; any put on it throws UnsupportedOperationException.
     */
    public Map<String, Class<?>> getPrimitiveClasses() {
        return m_primitiveClasses;
    }
    
    @Override
    public Collection<String> getClassNames() {
        // Insertion order of a LinkedHashMap, so names come out as Long, Integer, Short, Float,
        // Double, Character, Byte, Boolean, String, Date.
        return m_mappings.keySet();
    }

    @Override
    public Mapping getMapping(String className) {
        // Primitive entries win over the wrapper map; a name found in neither map, or null, yields
        // null.
        if (m_primitiveMappings.containsKey(className)) {
            return m_primitiveMappings.get(className);
        }
        return m_mappings.get(className);
    }

    @Override
    public Collection<Mapping> getMappings() {
        return m_mappings.values();
    }
    
    @Override
    public boolean isMappable(String className) {
        // True exactly when getMapping would find an entry in either map.
        if (m_primitiveMappings.containsKey(className) || m_mappings.containsKey(className)) {
            return true;
        }
        return false;
    }

    private Map<String, Class<?>> X_initPrimitiveClasses() {
        final Map<String, Class<?>> temp = new HashMap<>();
        temp.put(long.class.getName(), long.class);
        temp.put(int.class.getName(), int.class);
        temp.put(short.class.getName(), short.class);
        temp.put(byte.class.getName(), byte.class);
        temp.put(double.class.getName(), double.class);
        temp.put(float.class.getName(), float.class);
        temp.put(boolean.class.getName(), boolean.class);
        temp.put(char.class.getName(), char.class);
        return Collections.unmodifiableMap(temp);
    }

    private Map<String, Mapping> X_initMappings() {
        Map<String, Mapping> ret = new LinkedHashMap<>();
        Mapping m = new JavaMapping(Long.class, NativeTypes.LONG.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(Integer.class, NativeTypes.INT.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(Short.class, NativeTypes.SHORT.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(Float.class, NativeTypes.FLOAT.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(Double.class, NativeTypes.DOUBLE.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(Character.class, NativeTypes.CHAR.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(Byte.class, NativeTypes.BYTE.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(Boolean.class, NativeTypes.BOOLEAN.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(String.class, NativeTypes.STRING.getInstance());
        ret.put(m.getClassName(), m);
        // Strings are parsed with a default SimpleDateFormat; a string that fails to parse falls
        // through and comes back unchanged. A GHDate becomes a Date with the same millisecond
        // time, and any other value, null included, is returned as is.
        m = new JavaMapping(Date.class, NativeTypes.DATETIME.getInstance(), new Function<Object, Object>() {
            @Override
            public Object apply(Object from) {
                if (from instanceof String) {
                    try {
                        return new SimpleDateFormat().parse((String) from);
                    } catch (ParseException e) {

                    }
                }
                if (from instanceof GHDate) {
                    return new Date(((GHDate) from).getTime());
                }
                return from;
            }
        });
        ret.put(m.getClassName(), m);
        // Wrapped so callers of getMappings or getClassNames cannot alter the shared table.
        return Collections.unmodifiableMap(ret);
    }

    /**
     * Uses the same NativeTypes constants as the wrapper table, so for example int and Integer map
     * to the same NativeTypes entry (INT).
     */
    private Map<String, Mapping> X_initPrimitiveMappings() {
        Map<String, Mapping> ret = new LinkedHashMap<>();
        Mapping m = new JavaMapping(long.class, NativeTypes.LONG.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(int.class, NativeTypes.INT.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(short.class, NativeTypes.SHORT.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(float.class, NativeTypes.FLOAT.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(double.class, NativeTypes.DOUBLE.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(char.class, NativeTypes.CHAR.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(byte.class, NativeTypes.BYTE.getInstance());
        ret.put(m.getClassName(), m);
        m = new JavaMapping(boolean.class, NativeTypes.BOOLEAN.getInstance());
        ret.put(m.getClassName(), m);
        return Collections.unmodifiableMap(ret);
    }

}
