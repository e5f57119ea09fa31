/*
 * Loads the plugin registry from plugin.xml once for the class, then gathers every
 * SchemaTypePlugin service keyed by its source type. It checks that the XSD and DTD types both
 * have the XML schema type as their super type, and that the DTD descriptor is named DTD.
 */
package com.talnoro.schema.spi;

import com.talnoro.tags.PluginXmlRegistry;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaTypePlugin;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;

import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XSD and DTD schema types load from the real plugin.xml as sub types of XML.
 */
class SchemaTypePluginsTest {

    @BeforeAll
    static void createRegistryFromPluginXml() throws Exception {
        // Runs once before all tests. The ServiceRegistry lookups below find plugins only after
        // this load.
        PluginXmlRegistry.load();
    }

    @Test
    void xsdAndDtdTypesAreRegisteredUnderXml() {
        // Keyed by source type. If two plugins reported the same type, HashMap.put would keep only
        // the later one.
        Map<SchemaType, SchemaTypePlugin> byType = new HashMap<>();
        for (ServiceReference<SchemaTypePlugin> ref : ServiceRegistry.getServiceReferences(SchemaTypePlugin.class)) {
            SchemaTypePlugin plugin = ref.getService();
            byType.put(plugin.getSourceType(), plugin);
        }
        // A source type with no registered plugin gives null from byType.get, so its getSuperType
        // call throws and the test fails.
        assertEquals(XMLSchemaSourceConstants.XML_SCHEMA_TYPE, byType.get(XMLSchemaSourceConstants.XSD_SCHEMA).getSuperType());
        assertEquals(XMLSchemaSourceConstants.XML_SCHEMA_TYPE, byType.get(XMLSchemaSourceConstants.DTD_SCHEMA).getSuperType());
        assertEquals("DTD", byType.get(XMLSchemaSourceConstants.DTD_SCHEMA).getDescriptor().getName());
    }
}
