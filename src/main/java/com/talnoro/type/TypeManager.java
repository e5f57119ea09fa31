/*
 * Keeps one registry of every known Type, filled from NativeTypes, from four fixed alias types,
 * from three built-in message type plug-ins and from any TypePlugin services announced later.
 * Types are looked up by name through a TypeSet, and native types by type int through a map that
 * keeps the first NativeTypes constant seen for each int. Each plug-in with a formatter id also
 * records that formatter's type set and TypeMapper, which the static accessors expose. The static
 * helpers convert between type names and their positions in SUPPORTED_TYPES, and unknown input
 * falls back to the string type.
 */
package com.talnoro.type;

import com.talnoro.a3.a3utils.MapMessageTypePlugin;
import com.talnoro.a3.a3utils.RawByteArrayMessageTypePlugin;
import com.talnoro.a3.a3utils.TextMessageTypePlugin;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.type.spi.DecimalType;
import com.talnoro.type.xml.XMLDateTimeType;
import com.talnoro.type.xml.XMLDateType;
import com.talnoro.type.xml.XMLTimeType;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Provides access to all known {@link Type}s, both native
 * and aliases.
 * <p>
 * This object is a Singleton and as such the {@link #INSTANCE}
 * constant should be used to gain access to it.
 *
 */
public enum TypeManager {

    /**
     * This is the only instance. Enum constants are built before the later static fields, so the
     * constructor must not read SUPPORTED_TYPES, which is still null while it runs.
     */
    INSTANCE;

    /**
     * Every registered type is kept here, keyed by name, so the first type added under a name
     * wins.
     */
    private final TypeSet allTypes = new TypeSet();
    /**
     * These are only the NativeTypes marked visible by default. getDefaultTypes copies them.
     */
    private final Set<Type> defaultTypes = new HashSet<>();
    private final Map<Integer, Type> nativeTypes = new HashMap<>();

    /**
     * Both maps are keyed by message formatter id and written only by register.
     */
    private final Map<String, Set<Type>> formatterTypes = new HashMap<>();
    private final Map<String, TypeMapper> formatterMapper = new HashMap<>();

    /**
     * Returns the integer value that represents the stringified <code>type</code>, as recognised by the supported types.
     *
     * @return - the index of <code>type</code> in the supported types, or the string type if it is not recognised.
     */
    public static final int getTypeInt(String type) {
        // A null name gets the string type rather than an exception.
        if (type == null) {
            return NativeTypes.STRING.getType();
        }

        // The match ignores case, so "INT" and "int" give the same position. The result is an
        // index into SUPPORTED_TYPES, and any name not found gives the string type's int.
        for (int i = 0; i < SUPPORTED_TYPES.length; i++) {
            if (SUPPORTED_TYPES[i].equalsIgnoreCase(type)) {
                return i;
            }
        }

        return NativeTypes.STRING.getType();
    }

    /**
     * @return the name of the supported type at index <code>type</code>, or the
     * string type's name if the index is out of range.
     * @see #getTypeInt(String)
     */
    public static final String getTypeString(int type) {
        // Out-of-range indexes, including negatives, give the string type's name rather than
        // throwing.
        if (type >= 0 && type < SUPPORTED_TYPES.length) {
            return SUPPORTED_TYPES[type];
        }

        return NativeTypes.STRING.getName();
    }

    /**
     * getTypeInt and getTypeString both depend on the order of this array, so reordering or
     * inserting entries changes the int each name maps to.
     */
    public static final String[] SUPPORTED_TYPES = {
        NativeTypes.BYTE.getName(),
        NativeTypes.SHORT.getName(),
        NativeTypes.INT.getName(),
        NativeTypes.LONG.getName(),
        NativeTypes.FLOAT.getName(),
        NativeTypes.DOUBLE.getName(),
        NativeTypes.CHAR.getName(),
        NativeTypes.STRING.getName(),
        NativeTypes.BOOLEAN.getName(),
        NativeTypes.DATE.getName(),
        NativeTypes.TIME.getName(),
        NativeTypes.DATETIME.getName(),
        NativeTypes.MESSAGE.getName(),
        NativeTypes.OBJECT.getName(),
        NativeTypes.BYTE_ARRAY.getName(),
        NativeTypes.XML.getName(),
        NativeTypes.JAVA_OBJECT.getName()
    };

    TypeManager() {
        for (NativeTypes t : NativeTypes.values()) {

            if (t.isVisibleByDefault()) {
                defaultTypes.add(t.getInstance());
            }

            Integer integer = t.getType();
            // When several NativeTypes constants share a type int, only the first keeps the native
            // slot. The others are still added to allTypes and so can still be found by name.
            if (!nativeTypes.containsKey(integer)) {
                nativeTypes.put(integer, t.getInstance());
            }
            allTypes.add(t.getInstance());
        }

        addAliasedTypes();

        register(new MapMessageTypePlugin());
        register(new TextMessageTypePlugin());
        register(new RawByteArrayMessageTypePlugin());

        // The listener registers each TypePlugin service as it is announced. A null service is
        // reported on standard error. A service whose classes cannot be loaded is logged at INFO
        // level and skipped, so one broken plug-in does not stop the manager from being built.
        ServiceRegistry.ServiceListener<TypePlugin> listener = new ServiceRegistry.ServiceListener<TypePlugin>(TypePlugin.class) {
            @Override
            public void callback(ServiceReference<TypePlugin> extension) {
                try {
                    TypePlugin plugin = extension.getService();
                    if (plugin != null) {
                        TypeManager.this.register(plugin);
                    } else {
                        System.err.println("Plug-in failed to return TypePlugin object for " + extension.getUniqueIdentifier());
                    }
                } catch (NoClassDefFoundError e) {
                    LoggerFactory.getLogger(TypeManager.class.getName()).log(Level.INFO, "Plug-in unable to load TypePlugin object for " + extension.getUniqueIdentifier() + " as missing JARs");
                }
            }

        };
        ServiceRegistry.registerServiceListener(listener);
    }

    /**
     * A plug-in that returns no types is ignored completely, even if it has a formatter id or
     * mapper.
     */
    private void register(TypePlugin plugin) {
        Set<Type> types = plugin.getTypes();
        if (types != null) {
            allTypes.addAll(types);

            String formatterId = plugin.getMessageFormatterID();
            if (formatterId != null) {
                // A second plug-in with the same formatter id replaces the earlier type set. The
                // earlier mapper is kept if the new plug-in returns no mapper.
                formatterTypes.put(formatterId, types);

                TypeMapper mapper = plugin.getTypeMapper();
                if (mapper != null) {
                    formatterMapper.put(formatterId, mapper);
                }
            }
        }
    }

    /**
     * Adds the XML date, time, date-time and decimal aliases to the set of all types.
     */
    @Deprecated
    private void addAliasedTypes() {
        allTypes.add(XMLDateType.INSTANCE);
        allTypes.add(XMLTimeType.INSTANCE);
        allTypes.add(XMLDateTimeType.INSTANCE);
        allTypes.add(DecimalType.INSTANCE);
    }

    /**
     * @return a list of types that the user will see in
     * most views that offer a choice of Type.
     */
    public TypeSet getDefaultTypes() {
        // A fresh TypeSet is returned on every call, so callers can change it without touching the
        // manager's defaults.
        TypeSet list = new TypeSet();
        list.addAll(defaultTypes);
        return list;
    }

    /**
     * @param typeInt - the type int to get the native {@link Type} for.
     * @return The native Type for the <code>typeInt</code> passed in,
     *         <code>null</code> if the type int is not recognised
     *         as a native type.
     */
    @Deprecated
    public Type getNativeType(int typeInt) {
        return nativeTypes.get(typeInt);
    }

    /**
     * @return The native type for the supplied alias, or <code>null</code> if no native
     * type is registered for its type int.
     */
    public Type getNativeType(Type alias){
        return getNativeType(alias.getType());
    }

    /**
     * @param name - the literal name of the {@link Type} to be returned.
     * @return a type with the name <code>name</code>. If no such
     * Type exists then this will be <code>null</code>
     */
    public Type getType(String name) {
        return allTypes.findByName(name);
    }

    /**
     * @param name - the name of the {@link Type} to be returned. This is optional.
     * @param typeInt - the type int that represents the native type of the {@link Type}.
     * <br>If a complex message type is being used this is moot and must match the
     * internal <code>NativeTypes</code> MESSAGE type.
     * @return the best matching {@link Type} that satisfies the search conditions. It will
     * first return the type of the specific name. If it cannot find that, then it 'falls back'
     * to the native {@link Type} that matches <code>typeInt</code>, and finally to the string type.
     */
    public Type getType(String name, int typeInt) {
        // Message type ints always return the native message type, and the name is ignored.
        if (typeInt == NativeTypes.MESSAGE.getType()) {
            return NativeTypes.MESSAGE.getInstance();
        }

        Type t = null;
        if (StringUtils.isNotEmpty(name)) {
            t = allTypes.findByName(name);
        }

        // The fallback runs in order: name, then native type for the int, then the string type.
        // For example, an unknown name with the int type's int gives the native int type, and an
        // unknown int as well gives the string type.
        if (t == null) {
            t = getNativeType(typeInt);
        }

        if (t == null) {
            t = NativeTypes.STRING.getInstance();
        }
        return t;
    }

    /**
     * Returns whether an instance of Type is in fact a native type.
     * @param type - the type to check.
     */
    public boolean isNativeType(Type type) {

        if (type != null) {
            // Only the type stored in the native slot for its int counts. Another type with the
            // same int, such as an alias, compares unequal and returns false.
            Type n = getNativeType(type.getType());
            return ObjectUtils.equals(type, n);
        }

        return false;
    }

    /**
     * Returns the TypeMapper for the specified message formatter.
     */
    public static TypeMapper getTypeMapper(String messageFormatterId) {
        // This gives null for any formatter whose plug-in supplied no mapper or was never
        // registered.
        return INSTANCE.formatterMapper.get(messageFormatterId);
    }

    /**
     * Returns all the types supported by the specified formatter.
     */
    public static Set<Type> getSupportedTypes(String messageFormatterId) {
        return INSTANCE.formatterTypes.get(messageFormatterId);
    }

}
