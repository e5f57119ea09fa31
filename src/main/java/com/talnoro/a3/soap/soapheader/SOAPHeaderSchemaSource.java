/*
 * Builds a schema of SOAP headers from the schema of the WSDL source identified by wsdlId. On each
 * refresh the WSDL source is refreshed, and its properties whose names end in "SoapHeader" are
 * collected. A new schema is then filled in three steps: copied properties, cloned definitions
 * plus two generic XML definitions, and finally roots. Roots must come last, because appendRoots
 * looks up body and header definitions in the new schema, and also the "xml.Element" and
 * "Undefined_SOAP_Header" definitions that appendDefinitions adds.
 */
package com.talnoro.a3.soap.soapheader;

import com.talnoro.schema.AbstractSchemaSource;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;

public class SOAPHeaderSchemaSource extends AbstractSchemaSource {

    public static final String SOAP_HEADERS_ID_SUFFIX = "-SoapHeaders";
    private static final SchemaType SCHEMA_TYPE = new SchemaType("SOAPHeaders", null);

    /**
     * ID of the WSDL schema source, looked up in the static provider each time the schema is
     * refreshed.
     */
    private final String wsdlId;

    public SOAPHeaderSchemaSource(String id, String wsdlId) {
        super(id);
        this.wsdlId = wsdlId;
    }

    @Override
    public SchemaType getType() {
        return SCHEMA_TYPE;
    }

    /**
     * Any exception from refreshing the WSDL source propagates to the caller, and no header schema
     * is built.
     */
    @Override
    protected Schema refreshSchema(SchemaWarningHandler handler) throws Exception {

        // retrieve soap header root nodes
        Schema wsdlSchema = StaticSchemaProvider.getSchemaProvider().getSource(wsdlId).refresh(handler);
        List<SchemaProperty> soapHeaderProperties = getSoapHeadersFromSchema(wsdlSchema);

        return createNewSOAPHeaderSchema(wsdlSchema, soapHeaderProperties);
    }

    public Schema createNewSOAPHeaderSchema(Schema wsdlSchema, List<SchemaProperty> soapHeaders) {
        Schema headerSchema = SchemaElementFactory.createSchema();
        headerSchema.setTargetNamespace(wsdlSchema.getTargetNamespace());
        // The new schema is named after this source's own ID, not the WSDL's.
        headerSchema.setName(getID());

        // add properties
        appendSchemaProperties(wsdlSchema, headerSchema);

        // add definitions
        appendDefinitions(wsdlSchema, headerSchema);

        // append header roots
        appendRoots(soapHeaders, headerSchema);

        return headerSchema;
    }

    /**
     * The match is case-sensitive on the suffix: "AuthSoapHeader" matches and "AuthSoapheader"
     * does not. A null schema gives an empty list.
     */
    public static List<SchemaProperty> getSoapHeadersFromSchema(Schema schema) {
        List<SchemaProperty> soapHeaders = new ArrayList<>();
        if (schema != null) {
            for (SchemaProperty property : schema.getProperties()) {
                if (property.getName().endsWith("SoapHeader")) {
                    soapHeaders.add(property);
                }
            }
            return soapHeaders;
        } else {
            return soapHeaders;
        }
    }

    /**
     * Properties are passed over directly, while the definitions below go through clone().
     */
    private static void appendSchemaProperties(Schema schema, Schema headerSchema) {
        for (SchemaProperty schemaProperty : schema.getProperties()) {
            headerSchema.addProperty(schemaProperty);
        }
    }

    /**
     * appendRoots later clears the children of body definitions it finds in headerSchema. Those
     * are the clones made here, so the WSDL schema's own definition objects are not the ones
     * rewritten.
     */
    private static void appendDefinitions(Schema schema, Schema headerSchema) {
        for (Definition def : schema.getDefinitions().getChildrenRO()) {
            headerSchema.getDefinitions().addChild(def.clone());
        }

        headerSchema.getDefinitions().addChild(createXMLDefinition());
        headerSchema.getDefinitions().addChild(createUndefinedSOAPHeaderDefinition());
    }

    private static void appendRoots(List<SchemaProperty> soapHeaders, Schema headerSchema) {
        // compile soap header properties where possible
        Map<SchemaProperty, List<SchemaProperty>> compiledSchemaProperties = new HashMap<SchemaProperty, List<SchemaProperty>>();
        // Groups headers with an equal name and source category under the first such property
        // seen. For example, A in "x:B1", A in "x:B1" and A in "x:B2" give two groups.
        // ObjectUtils.equals lets null names or categories match each other.
        for (SchemaProperty property : soapHeaders) {
            boolean match = false;
            for (SchemaProperty alreadyCompiledProp : compiledSchemaProperties.keySet()) {
                if (ObjectUtils.equals(alreadyCompiledProp.getName(), property.getName())
                        && ObjectUtils.equals(alreadyCompiledProp.getSourceCategory(), property.getSourceCategory())) {
                    // match found
                    match = true;
                    compiledSchemaProperties.get(alreadyCompiledProp).add(property);
                    break;
                }
            }
            if (!match) {
                // match not found
                List<SchemaProperty> value = new ArrayList<SchemaProperty>();
                value.add(property);
                compiledSchemaProperties.put(property, value);
            }
        }

        // append a root for each compiled property
        for (Map.Entry<SchemaProperty, List<SchemaProperty>> entry : compiledSchemaProperties.entrySet()) {
            // Iterates a HashMap, so the order of the roots does not follow the order of
            // soapHeaders.
            Definition bodyDef = getBodyDefinition(headerSchema, entry.getKey());
            // Groups whose body definition is not found in headerSchema add no root and are
            // skipped without error.
            if (bodyDef != null) {
                Root root = SchemaElementFactory.createRoot(bodyDef.getID());
                headerSchema.getRoots().addChild(root);

                // The body definition's children are replaced by one reference per header that
                // resolves, then generic XML element and attribute entries.
                bodyDef.clearAllChildren();
                for (SchemaProperty schemaProperty : entry.getValue()) {
                    AssocDef headerAD = createHeaderAD(headerSchema, schemaProperty);
                    if (headerAD != null) {
                        bodyDef.addChild(headerAD);
                    }
                }

                // Lets the body also hold any number of other XML elements and string attributes.
                bodyDef.addChild(createAssocDef("xml.Element", true, null, null, null, true, true, null, 0, -1, 0, -1));
                bodyDef.addChild(createAssocDef("#String", true, null, null, "xml.Attribute", true, null, 0, 0, -1, null, null));
            }
        }

        // The catch-all root is always added, even when there are no header properties.
        Root customRoot = SchemaElementFactory.createRoot("Undefined_SOAP_Header");
        customRoot.setName("Undefined_SOAP_Header");
        headerSchema.getRoots().addChild(customRoot);
    }

    /**
     * The property value is a qualified name resolved against headerSchema's definitions. Returns
     * null when nothing matches, and the caller then skips that header.
     */
    private static AssocDef createHeaderAD(Schema s, SchemaProperty property) {
        String qname = property.getValue();
        Definition def = s.getDefinitions().getChild(s.getQNameProvider(), qname);

        String id = def == null ? null : def.getID();

        AssocDef ad = null;
        if (id != null) {
            ad = SchemaElementFactory.createAssocDef();
            ad.setID(id);
            ad.setIDFixed(true);
            ad.setName(def.getName());
            ad.setNameFixed(true);
        }
        return ad;

    }

    private static Definition getBodyDefinition(Schema s, SchemaProperty prop) {
        // retrieve the relevant body definition
        String sourceCat = prop.getSourceCategory();
        // Removes everything up to and including the first colon, so "wsdl:MyBody" becomes
        // "MyBody". With no colon, indexOf gives -1, and adding 1 keeps the whole string.
        String bodyID = sourceCat.substring(sourceCat.indexOf(":") + 1);
        return s.getDefinitions().getChild(bodyID);
    }

    /**
     * Takes any number of XML elements and string attributes, the same wildcard entries given to
     * body definitions.
     */
    private static Definition createUndefinedSOAPHeaderDefinition() {
        Definition def = SchemaElementFactory.createDefinition();
        def.setID("Undefined_SOAP_Header");
        def.setMaxChild(-1);
        def.setMinChild(0);
        def.setName("Undefined_SOAP_Header");
        def.setNameFixed(true);

        def.addChild(createAssocDef("xml.Element", true, null, null, null, true, true, null, 0, -1, 0, -1));
        def.addChild(createAssocDef("#String", true, null, null, "xml.Attribute", true, null, 0, 0, -1, null, null));

        return def;
    }

    /**
     * Generic XML element definition: attributes, nested elements that point back to
     * "xml.Element", and text, CDATA, comment, processing instruction and doc type entries.
     */
    private static Definition createXMLDefinition() {
        Definition def = SchemaElementFactory.createDefinition();
        def.setID("xml.Element");
        def.setMinChild(0);
        def.setMaxChild(-1);
        def.setMinChild(0);
        def.setMaxChild(-1);
        def.setMetaType("xml.Element");
        def.addChild(createAssocDef("#String", true, null, null, "xml.Attribute", true, null, 0, 0, -1, null, null));
        def.addChild(createAssocDef("xml.Element", true, "", null, null, true, true, null, 0, -1, null, null));
        def.addChild(createAssocDef("#String", true, "", true, "xml.Text", null, null, null, 0, -1, null, null));
        def.addChild(createAssocDef("#String", true, "", true, "xml.CData", null, null, null, 0, -1, null, null));
        def.addChild(createAssocDef("#String", true, "", true, "xml.Comment", null, null, null, 0, -1, null, null));
        def.addChild(createAssocDef("#String", true, null, null, "xml.Processing Instruction", true, null, null, 0, -1, null, null));
        def.addChild(createAssocDef("#String", true, null, null, "xml.Doc Type", true, null, -2, 0, -1, null, null));
        return def;
    }

    /**
     * Only non-null arguments are applied, so a null keeps whatever default SchemaElementFactory
     * gave the new AssocDef.
     */
    private static AssocDef createAssocDef(String id, Boolean fixedId, String name, Boolean fixedName, String metaInfo, Boolean noEmptyNames, Boolean isAny,
            Integer group, Integer minOccurs, Integer maxOccurs, Integer minChild, Integer maxChild) {
        AssocDef def = SchemaElementFactory.createAssocDef();
        if (id != null) {
            def.setID(id);
        }
        if (fixedId != null) {
            def.setIDFixed(fixedId);
        }
        if (name != null) {
            def.setName(name);
        }
        if (fixedName != null) {
            def.setNameFixed(fixedName);
        }
        if (metaInfo != null) {
            def.setMetaType(metaInfo);
        }
        if (noEmptyNames != null) {
            def.setNoEmptyNames(noEmptyNames);
        }
        if (isAny != null) {
            def.setAny(isAny);
        }
        if (group != null) {
            def.setGroup(group);
        }
        if (minOccurs != null) {
            def.setMinOccurs(minOccurs);
        }
        if (maxOccurs != null) {
            def.setMaxOccurs(maxOccurs);
        }
        if (minChild != null) {
            def.setMinChild(minChild);
        }
        if (maxChild != null) {
            def.setMaxChild(maxChild);
        }

        return def;
    }
}
