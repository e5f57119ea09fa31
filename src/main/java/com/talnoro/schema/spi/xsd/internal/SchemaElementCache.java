/*
 * Keeps schema components that have already been built, with one map for each XSD component kind,
 * each keyed by qualified name, so a definition can be found again instead of rebuilt. Callers
 * fill the maps through the add methods. get and isCached choose the map from the XSDType they are
 * given. SIMPLETYPE lookups fall back to the built-in types, and TYPE lookups search complex, then
 * simple, then built-in types. The constructor builds the built-in XML Schema datatypes and
 * anyType once and keeps them in their own map, which clear leaves alone and size does not count.
 */
package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.spi.xsd.internal.xsdnode.XSDType;
import com.talnoro.xml.QName;

import java.util.HashMap;
import java.util.Map;

public class SchemaElementCache {

    /**
     * Adding a name that is already present replaces its entry; this holds for every map here.
     */
    private final Map<QName, SchemaElement> elements = new HashMap<>();

    private final Map<QName, AssocDef> simpleTypes = new HashMap<>();
    private final Map<QName, Definition> complexTypes = new HashMap<>();

    private final Map<QName, AssocDef> attributes = new HashMap<>();
    /**
     * Only the constructor fills this map, and clear never empties it, so these entries last as
     * long as the cache.
     */
    private final Map<QName, AssocDef> builtInSimpleTypes = new HashMap<>();
    private final Map<QName, Definition> attributeGroups = new HashMap<>();
    private final Map<QName, SchemaElement> groups = new HashMap<>();

    public SchemaElementCache() {
        addDefaultSchemaElements();
    }

    /**
     * Returns null when either argument is null, when the XSDType has no case below, or when the
     * chosen maps hold nothing for the name.
     */
    public SchemaElement get(final QName name, final XSDType type) {
        if (name == null || type == null) {
            return null;
        }

        switch (type) {
            case ATTRIBUTE:
                return attributes.get(name);
            case ATTRIBUTEGROUP:
                return attributeGroups.get(name);
            case COMPLEXTYPE:
                return complexTypes.get(name);
            case ELEMENT:
                return elements.get(name);
            case GROUP:
                return groups.get(name);
            case SIMPLETYPE:
                // A simple type added under the same QName as a built-in type hides the built-in
                // one.
                AssocDef aDef = simpleTypes.get(name);
                if (aDef == null) {
                    aDef = builtInSimpleTypes.get(name);
                }
                return aDef;
            case TYPE:
                // Complex types are checked first, so a name stored as both a complex and a simple
                // type resolves to the complex definition.
                SchemaElement element = complexTypes.get(name);
                if (element == null) {
                    element = simpleTypes.get(name);
                }
                if (element == null) {
                    element = builtInSimpleTypes.get(name);
                }
                return element;
            default:
                break;
        }
        return null;
    }

    /**
     * Uses the same maps in the same order as get, but with containsKey, so a name stored with a
     * null value counts as cached while get returns null for it.
     */
    public boolean isCached(final QName name, final XSDType type) {
        if (name == null || type == null) {
            return false;
        }

        switch (type) {
            case ATTRIBUTE:
                return attributes.containsKey(name);
            case ATTRIBUTEGROUP:
                return attributeGroups.containsKey(name);
            case COMPLEXTYPE:
                return complexTypes.containsKey(name);
            case ELEMENT:
                return elements.containsKey(name);
            case GROUP:
                return groups.containsKey(name);
            case SIMPLETYPE:
                // True when either the user-defined or the built-in simple type map holds the
                // name.
                return simpleTypes.containsKey(name) == true ? true : builtInSimpleTypes.containsKey(name);
            case TYPE:
                if (complexTypes.containsKey(name)) {
                    return true;
                }
                if (simpleTypes.containsKey(name)) {
                    return true;
                }
                if (builtInSimpleTypes.containsKey(name)) {
                    return true;
                }
                return false;
            default:
                break;
        }
        return false;
    }

    /**
     * Reset the cache. The built-in simple types are kept.
     */
    void clear() {
        attributeGroups.clear();
        attributes.clear();
        elements.clear();
        groups.clear();
        simpleTypes.clear();
        complexTypes.clear();
    }

    /**
     * Built-in types are left out, so a newly constructed cache reports 0 even though get already
     * finds its built-in types.
     */
    public int size() {
        int size = attributeGroups.size();
        size += attributes.size();
        size += elements.size();
        size += groups.size();
        size += simpleTypes.size();
        size += complexTypes.size();
        return size;
    }

    public void addAttributeGroupDefinition(final QName attributeGroup, final Definition attributeGroupDefinition) {
        attributeGroups.put(attributeGroup, attributeGroupDefinition);
    }

    public void addAttributeAssocDef(final QName attribute, final AssocDef attributeAssocDef) {
        attributes.put(attribute, attributeAssocDef);
    }

    public void addElementSchemaElement(final QName element, final SchemaElement elementSchemaElement) {
        elements.put(element, elementSchemaElement);
    }

    public void addGroupAssocDef(final QName group, final SchemaElement groupAssocDef) {
        groups.put(group, groupAssocDef);
    }

    public void addSimpleTypeAssocDef(final QName type, final AssocDef simpleTypeAssocDef) {
        simpleTypes.put(type, simpleTypeAssocDef);
    }

    public void addComplexTypeDefinition(final QName type, final Definition complexTypeDefinition) {
        complexTypes.put(type, complexTypeDefinition);
    }

    /**
     * Names listed twice, such as NMTOKENS, build the same entry again and overwrite it, so each
     * QName ends up with one entry.
     */
    private void addDefaultSchemaElements() {
        String[] list = {"string", "anyURI", "base64Binary", "normalizedString", "token", "NMTOKENS", "QName", "duration", "NOTATION", "language", "NMTOKEN", "NCName", "NMTOKENS", "ID", "IDREF",
            "ENTITY", "IDREFS", "ENTITIES", "anySimpleType", "Name", "unsignedInt", "negativeInteger", "nonNegativeInteger", "normalizedString", "positiveInteger", "integer", "int", "nonPositiveInteger",
            "double", "decimal", "float", "unsignedLong", "long", "unsignedShort", "short", "unsignedByte", "byte", "boolean", "hexBinary", "dateTime", "date", "time", "gYearMonth", "gYear", "gMonthDay",
            "gDay", "gMonth",};

        for (String type : list) {
            createInBuiltXSDTypes(type);
        }

        // anyType is built separately because it is marked as any with a fixed ID and no text meta
        // type, and it gets none of the child or occurrence limits given to the simple types.
        QName anyType = new QName("http://www.w3.org/2001/XMLSchema", "anyType");
        AssocDef ad = SchemaElementFactory.createAssocDef();
        ad.setID("xml.Element");
        ad.setIDFixed(true);
        ad.setGroup(0);
        ad.setAny(true);
        builtInSimpleTypes.put(anyType, ad);
    }

    /**
     * Every built-in type is keyed in the XML Schema namespace and gets its ID from XSDUtils based
     * on the local name. anySimpleType alone gets a non-fixed ID and the anySimpleType flag. Every
     * type gets one required child, minOccurs 0 and maxOccurs -1.
     */
    private void createInBuiltXSDTypes(final String type) {
        QName stringType = new QName("http://www.w3.org/2001/XMLSchema", type);
        AssocDef ad = SchemaElementFactory.createAssocDef();
        ad.setID(XSDUtils.getAssocDefIDFromXSDType(type));
        if (type.equals("anySimpleType")) {
            ad.setIDFixed(false);
            ad.setAnySimpleType(true);
        } else {
            ad.setIDFixed(true);
        }
        ad.setMetaType("xml.Text");
        ad.setGroup(0);
        ad.setAny(false);
        ad.setMinChild(1);
        ad.setMaxChild(1);
        ad.setMinOccurs(0);
        ad.setMaxOccurs(-1);
        builtInSimpleTypes.put(stringType, ad);
    }
}
