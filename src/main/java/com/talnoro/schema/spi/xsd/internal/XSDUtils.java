/*
 * Converts between XML Schema built-in type names and the "#"-prefixed association-definition IDs,
 * using two static lookup tables that are filled when the class is initialised. The forward table
 * folds many XSD types into "#String" and gives each numeric, boolean, binary and date type its
 * own ID. The reverse table picks one XSD type per ID. getXSDTypeEnumFromType first reduces a Type
 * to its native base type through TypeManager and then uses the reverse table.
 */
package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;

import java.util.HashMap;
import java.util.Map;

public class XSDUtils {

    /**
     * Looks the XSD type name up in the forward table and falls back to "#String" when the name
     * has no entry, so the result is never null; for example INT's name gives "#Integer", and a
     * name absent from the table gives "#String".
     */
    public static String getAssocDefIDFromXSDType(String type) {

        String a3Type = s_XSDToA3Map.get(type);
        if(a3Type == null) {
            a3Type = "#String";
        }
        return a3Type;
    }

    /**
     * Returns null for an ID without an entry. The mapping is not a strict inverse of the forward
     * one: both INTEGER and INT give "#Integer", but "#Integer" comes back as INT, and many
     * string-like types come back as STRING.
     */
    public static XSDTYPE getXSDTypeEnumFromAssocDefID(String id) {

        return s_A3ToXSDMap.get(id);
    }

    /**
     * Returns null when TypeManager finds no native base type. Otherwise the native type's name
     * gets a "#" prefix and goes through the reverse table, so a native type named "Long" gives
     * "#Long" and then LONG.
     */
    public static XSDTYPE getXSDTypeEnumFromType(Type primType) {
        Type basePrimativeType = TypeManager.INSTANCE.getNativeType(primType);
        if (basePrimativeType == null) {
            return null;
        }

        String name = basePrimativeType.getName();

        if(basePrimativeType == NativeTypes.OBJECT.getInstance()) {
            // special case for a "ByteArray", which is mapped to a NativeTypes.OBJECT.
            return s_A3ToXSDMap.get("#ByteArray");
        }

        // Any native name without a "#"-prefixed entry in the reverse table makes this return
        // null.
        return s_A3ToXSDMap.get("#" + name);
    }

    /**
     * Keys are the XSDTYPE names returned by getName(). Many keys share "#String", so this table
     * cannot be inverted directly, which is why a separate reverse table exists.
     */
    private static final Map<String, String> s_XSDToA3Map = new HashMap<>();
    static {
        s_XSDToA3Map.put(XSDTYPE.STRING.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.ANY_URI.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.NORMALIZED_STRING.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.TOKEN.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.NM_TOKENS.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.DURATION.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.NOTATION.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.LANGUAGE.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.NM_TOKEN.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.NCNAME.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.ID.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.IDREF.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.ENTITY.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.IDREFS.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.ENTITIES.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.ANY_SIMPLETYPE.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.NAME.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.BASE64_BINARY.getName(), "#String");
        s_XSDToA3Map.put(XSDTYPE.G_YEAR_MONTH.getName(),"#String");
        s_XSDToA3Map.put(XSDTYPE.G_YEAR.getName(),"#String");
        s_XSDToA3Map.put(XSDTYPE.G_MONTH_DAY.getName(),"#String");
        s_XSDToA3Map.put(XSDTYPE.G_DAY.getName(),"#String");
        s_XSDToA3Map.put(XSDTYPE.G_MONTH.getName(),"#String");
        s_XSDToA3Map.put(XSDTYPE.QNAME.getName(), "#QName");
        s_XSDToA3Map.put(XSDTYPE.INTEGER.getName(), "#Integer");
        s_XSDToA3Map.put(XSDTYPE.INT.getName(), "#Integer");
        s_XSDToA3Map.put(XSDTYPE.UNSIGNED_INT.getName(), "#UnsignedInt");
        s_XSDToA3Map.put(XSDTYPE.NON_NEGATIVE_INTEGER.getName(), "#NonNegativeInteger");
        s_XSDToA3Map.put(XSDTYPE.NON_POSITIVE_INTEGER.getName(), "#NonPositiveInteger");
        s_XSDToA3Map.put(XSDTYPE.POSITIVE_INTEGER.getName(), "#PositiveInteger");
        s_XSDToA3Map.put(XSDTYPE.NEGATIVE_INTEGER.getName(), "#NegativeInteger");
        s_XSDToA3Map.put(XSDTYPE.DOUBLE.getName(), "#Double");
        s_XSDToA3Map.put(XSDTYPE.DECIMAL.getName(), "#Decimal");
        s_XSDToA3Map.put(XSDTYPE.FLOAT.getName(), "#Float");
        s_XSDToA3Map.put(XSDTYPE.LONG.getName(), "#Long");
        s_XSDToA3Map.put(XSDTYPE.UNSIGNED_LONG.getName(), "#UnsignedLong");
        s_XSDToA3Map.put(XSDTYPE.SHORT.getName(), "#Short");
        s_XSDToA3Map.put(XSDTYPE.UNSIGNED_SHORT.getName(), "#UnsignedShort");
        s_XSDToA3Map.put(XSDTYPE.BYTE.getName(), "#Byte");
        s_XSDToA3Map.put(XSDTYPE.UNSIGNED_BYTE.getName(), "#UnsignedByte");
        s_XSDToA3Map.put(XSDTYPE.BOOLEAN.getName(), "#Boolean");
        s_XSDToA3Map.put(XSDTYPE.HEX_BINARY.getName(), "#ByteArray");
        s_XSDToA3Map.put(XSDTYPE.DATE_TIME.getName(), "#XMLDate-Time");
        s_XSDToA3Map.put(XSDTYPE.DATE.getName(), "#XMLDate");
        s_XSDToA3Map.put(XSDTYPE.TIME.getName(), "#XMLTime");
    }

    /**
     * Each key maps to a single XSDTYPE. The three legacy keys below are reachable only through
     * this table and have no matching forward entries.
     */
    private static final Map<String, XSDTYPE> s_A3ToXSDMap = new HashMap<>();
    static {
        s_A3ToXSDMap.put("#QName", XSDTYPE.QNAME);
        s_A3ToXSDMap.put("#String", XSDTYPE.STRING);
        s_A3ToXSDMap.put("#Integer", XSDTYPE.INT);
        s_A3ToXSDMap.put("#UnsignedInt", XSDTYPE.UNSIGNED_INT);
        s_A3ToXSDMap.put("#NonNegativeInteger", XSDTYPE.NON_NEGATIVE_INTEGER);
        s_A3ToXSDMap.put("#NonPositiveInteger", XSDTYPE.NON_POSITIVE_INTEGER);
        s_A3ToXSDMap.put("#PositiveInteger", XSDTYPE.POSITIVE_INTEGER);
        s_A3ToXSDMap.put("#NegativeInteger", XSDTYPE.NEGATIVE_INTEGER);
        s_A3ToXSDMap.put("#Decimal", XSDTYPE.DECIMAL);
        s_A3ToXSDMap.put("#Double", XSDTYPE.DOUBLE);
        s_A3ToXSDMap.put("#Float", XSDTYPE.FLOAT);
        s_A3ToXSDMap.put("#Long", XSDTYPE.LONG );
        s_A3ToXSDMap.put("#UnsignedLong", XSDTYPE.UNSIGNED_LONG);
        s_A3ToXSDMap.put("#Short", XSDTYPE.SHORT);
        s_A3ToXSDMap.put("#UnsignedShort", XSDTYPE.UNSIGNED_SHORT);
        s_A3ToXSDMap.put("#Byte", XSDTYPE.BYTE);
        s_A3ToXSDMap.put("#UnsignedByte", XSDTYPE.UNSIGNED_BYTE);
        s_A3ToXSDMap.put("#Boolean", XSDTYPE.BOOLEAN);
        s_A3ToXSDMap.put("#ByteArray", XSDTYPE.HEX_BINARY);
        s_A3ToXSDMap.put("#XMLDate-Time", XSDTYPE.DATE_TIME);
        s_A3ToXSDMap.put("#XMLDate", XSDTYPE.DATE);
        s_A3ToXSDMap.put("#XMLTime", XSDTYPE.TIME);

        // legacy date/time ids map to hex binary
        s_A3ToXSDMap.put("#Date-Time", XSDTYPE.HEX_BINARY);
        s_A3ToXSDMap.put("#Date", XSDTYPE.HEX_BINARY);
        s_A3ToXSDMap.put("#Time", XSDTYPE.HEX_BINARY);
    }
}
