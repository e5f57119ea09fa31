/*
 * Settings wrapper that hides top-level message fields outside the document/literal body parts
 * recorded for the selected binding and operation. The static getSettings factories wrap only
 * schema IDs that look like input or output roots and return the base settings unchanged
 * otherwise. The constructor finds the "operation:parts" schema property, parses each
 * space-separated part into a QName and keeps the schema's namespace map. getOverridingOccurences
 * then calls isIncluded, which resolves a child's prefixed ID through that map and gives 0
 * occurrences to parts not listed. All other behaviour goes to the wrapped settings through
 * delegate().
 */
package com.talnoro.a3.soap.wsdl;

import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.soap.wsdl.gui.WSDLRootSelection;
import com.talnoro.lang.Provider;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProperty;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.utils.StringUtils;
import com.talnoro.xml.QName;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Extension of {@link MessageFieldNodeSettings} which will limit the message structure based on the type declaration (element/type) of the
 * document/literal body.
 */
public class WSDLPartsSettings extends ForwardingMessageFieldNodeSettings {

    public static MessageFieldNodeSettings getSettings(final MessageFieldNodeSettings baseMessageFieldNodeSettings, String schemaID, Schema knownSchema, SchemaProperties props) {
        MessageFieldNodeSettings settings = baseMessageFieldNodeSettings;
        // Wraps only input/output roots; for any other ID the caller's settings are returned as
        // they came in.
        if (isWSDLRoot(schemaID)) {
            settings = new WSDLPartsSettings(settings, knownSchema, schemaID, props);
        }
        return settings;
    }
    
    public static MessageFieldNodeSettings getSettings(final MessageFieldNodeSettings baseMessageFieldNodeSettings, String schemaID, String schemaName, SchemaProperties props) {
        MessageFieldNodeSettings settings = baseMessageFieldNodeSettings;
        if (isWSDLRoot(schemaID)) {
            settings = new WSDLPartsSettings(settings, schemaName, schemaID, props);
        }
        return settings;
    }

    private static boolean isWSDLRoot(String schemaID) {
        // matches needs the whole ID to fit and at least one character on each side, so
        // "x__INPUT__y" matches but "__INPUT__y" does not. A null schemaID throws here.
        return schemaID.matches("(.+__INPUT__.+)") || schemaID.matches("(.+__OUTPUT__.+)");
    }

    private final MessageFieldNodeSettings m_wrappedSettings;
    private final List<QName> m_includedParts = new ArrayList<QName>();
    /**
     * Filled only when a parts property is found; isIncluded reads it only when parts exist, so it
     * is never read while still null.
     */
    private Map<String,String> m_namespaces;

    public WSDLPartsSettings(MessageFieldNodeSettings wrappedSettings, String schemaName, String schemaID, SchemaProperties configuredProps) {
        // Looks up the schema by name; if no schema is found, the other constructor gets null and
        // adds no parts, so every child stays included.
        this(wrappedSettings, StaticSchemaProvider.getSchemaProvider().getSchema(schemaName), schemaID, configuredProps);
    }
    
    public WSDLPartsSettings(MessageFieldNodeSettings wrappedSettings, Schema schema, String schemaID, SchemaProperties configuredProps) {
        this.m_wrappedSettings = wrappedSettings;

        // Work out which parts are included in the body
        SchemaProperty partsProps = getBodyPartsProp(schema, schemaID, configuredProps);
        if (partsProps != null) {
            // Get all the namespaces
            m_namespaces = Schema.getXMLNamespaces(schema);

            // Iterate over the uri:type pairs
            String[] parts = partsProps.getValue().split(" ");
            for (String part : parts) {
                QName qName = getQName(part, false);
                m_includedParts.add(qName);
            }            
        }
    }

    @Override
    public int getOverridingOccurences(MessageFieldNode parentNode, AssocDef child) {
        // Zero occurrences removes a child left out of the body parts; included children keep the
        // inherited count.
        if (isIncluded(child, MessageFieldNodeFactory.getPathForAssocDef(parentNode, child))) {
            return super.getOverridingOccurences(parentNode, child);
        } else {
            return 0;
        }
    }
    
    private static SchemaProperty getBodyPartsProp(Schema schema, String schemaId, SchemaProperties configuredProps) {
        
        if (schema == null || configuredProps == null) {
            return null;
        }
        
        // The binding property picks which binding's parts apply; with no binding, a custom
        // selection or an ignore selection, the method returns null and nothing is filtered.
        SchemaProperty bindingProp = configuredProps.get(WSDLConstants.BINDING_PROPERTY);
        if (bindingProp != null) {
            String binding = bindingProp.getValue();
            //    If custom or ignore selected, don't bother
            if (!(WSDLRootSelection.CUSTOM.equals(binding) || WSDLRootSelection.IGNORE.equals(binding))) {
                // For example binding "B" and schema ID "S" give source category "B:S", which must
                // equal the property's category exactly.
                String sourceCategory = binding + ":" + schemaId;
                for (SchemaProperty schemaProp : schema.getProperties()){
                    if (schemaProp.getName().equals("operation:parts") &&
                            schemaProp.getSourceCategory().equals(sourceCategory)) {
                        return schemaProp;
                    }
                }
            }
        }
        return null;
    }

    public boolean isIncluded(AssocDef intendedAD, Provider<String> nodePath) {
        // Everything passes when there is no definition, no parts list or an ID starting with "#".
        // Only paths with exactly one slash are filtered, for example "/Order"; "/Order/Id" and
        // deeper paths always pass.
        if (intendedAD == null || m_includedParts.isEmpty() || intendedAD.getID().startsWith("#") || StringUtils.count(nodePath.get(), '/') != 1) {
            return true;
        }
        
        // Unlike the stored parts, a definition ID has a prefix before its colon, so the prefix is
        // mapped to its namespace before the lookup in the parts list.
        QName adName = getQName(intendedAD.getID(), true);
        return (m_includedParts.contains(adName));
    }
    
    
    private QName getQName(String part, boolean isPrefix) {
        String namespace = null;
        String localName = null;
        
        int colon = part.lastIndexOf(":");
        localName = part;
        // Text before the last colon is either a namespace prefix or the namespace itself
        if (colon != -1) {
            // Splits at the last colon, so a namespace URI that holds colons stays whole.
            String pre = part.substring(0, colon);
            if (isPrefix) {
                namespace = m_namespaces.get(pre);
            } else {
                namespace = pre;
            }
            // When the colon is the last character, the local name stays the whole string, colon
            // included.
            if (colon < (part.length())-1) {
                localName = part.substring(colon +1);
            }
            
        }
        
        QName qName = new QName(namespace, localName);
        return qName;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected MessageFieldNodeSettings delegate() {
        // Every call not overridden here goes to the settings given at construction.
        return m_wrappedSettings;
    }

}
