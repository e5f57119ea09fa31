/*
 * Loads the plug-in registry once, then checks TypeManager's lookups: the default type list,
 * lookup by name with fallbacks by number, alias types that share a base number, and the supported
 * types and type mapper of each message formatter. Every test reads the TypeManager.INSTANCE
 * singleton, so they all depend on the load step having run first.
 */
package com.talnoro.type;

import com.talnoro.tags.PluginXmlRegistry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The type registry as the plug-in starts it (registry read from the real plugin.xml): it lists
 * the field types, finds them by name and number, and holds each message formatter's types.
 */
class TypeManagerTest {

    @BeforeAll
    static void createRegistryFromPluginXml() throws Exception {
        // @BeforeAll runs once before every test here, so each lookup below sees the types and
        // formatters that load registers.
        PluginXmlRegistry.load();
    }

    @Test
    void registryListsTheFieldTypes() {
        TypeManager manager = TypeManager.INSTANCE;
        Set<String> shown = new HashSet<>();
        // containsAll is used, so the default list may hold more than the names checked.
        for (Type type : manager.getDefaultTypes()) {
            shown.add(type.getName());
        }
        assertTrue(shown.containsAll(Arrays.asList("Boolean", "Byte", "ByteArray", "Char", "Date", "Date-Time", "Double",
                "Float", "Integer", "Long", "Message", "Object", "Short", "String", "nnString", "Time", "XML", "pojo", "QName")));
        // range and unsigned types are hidden from the default choice but still found by name
        assertFalse(shown.contains("PositiveInteger"));
        // Hidden types are still found by their registered name, and UnsignedLong resolves to
        // UI64.
        assertSame(NativeTypes.POSITIVE_INTEGER.getInstance(), manager.getType("PositiveInteger"));
        assertSame(NativeTypes.UI64.getInstance(), manager.getType("UnsignedLong"));

        // the XML forms and Decimal are aliases: same number as their base, not native
        Type xmlDateTime = manager.getType("XMLDate-Time");
        // The alias shares DATETIME's number but is a separate instance, and getNativeType maps it
        // back to the native one.
        assertEquals(NativeTypes.DATETIME.getType(), xmlDateTime.getType());
        assertFalse(manager.isNativeType(xmlDateTime));
        assertSame(NativeTypes.DATETIME.getInstance(), manager.getNativeType(xmlDateTime));
        assertEquals(NativeTypes.DOUBLE.getType(), manager.getType("Decimal").getType());
        assertTrue(manager.isNativeType(NativeTypes.DATE.getInstance()));
    }

    @Test
    void lookupsFallBackToTheNativeTypeThenString() {
        TypeManager manager = TypeManager.INSTANCE;
        // An unknown name falls back to the number's native type, and an unknown number with no
        // name falls back to String.
        assertSame(NativeTypes.INT.getInstance(), manager.getType("NoSuchType", NativeTypes.INT.getType()));
        assertSame(NativeTypes.STRING.getInstance(), manager.getType(null, 999));
        // The number wins when the name points elsewhere: "String" with the Message number returns
        // Message.
        assertSame(NativeTypes.MESSAGE.getInstance(), manager.getType("String", NativeTypes.MESSAGE.getType()));
        // The name-only lookup gives null instead of falling back.
        assertNull(manager.getType("NoSuchType"));

        // The lowercase "integer" still maps to INT; unknown text and the number -1 both resolve
        // to String.
        assertEquals(NativeTypes.INT.getType(), TypeManager.getTypeInt("integer"));
        assertEquals(NativeTypes.STRING.getType(), TypeManager.getTypeInt("unknown"));
        assertEquals("Date-Time", TypeManager.getTypeString(NativeTypes.DATETIME.getType()));
        assertEquals("String", TypeManager.getTypeString(-1));
        assertTrue(Types.isDate(NativeTypes.TIME.getType()));
        assertFalse(Types.isDate(NativeTypes.INT.getType()));
    }

    @Test
    void formattersGetTheirTypesAndMappers() {
        // The "GH Map" formatter supports INT but not Date, and its mapper turns the unsupported
        // Date into String.
        Set<Type> map = TypeManager.getSupportedTypes("GH Map");
        assertTrue(map.contains(NativeTypes.INT.getInstance()));
        assertFalse(map.contains(NativeTypes.DATE.getInstance()));
        assertSame(NativeTypes.STRING.getInstance(), TypeManager.getTypeMapper("GH Map").mapType(NativeTypes.DATE.getInstance()));

        TypeMapper raw = TypeManager.getTypeMapper("com.talnoro.a3.RawByteArrayMessageFormatter");
        assertSame(NativeTypes.BYTE_ARRAY.getInstance(), raw.mapType(NativeTypes.STRING.getInstance()));
        // An unknown formatter gives null, not an empty set.
        assertNull(TypeManager.getSupportedTypes("no.such.formatter"));
    }
}
