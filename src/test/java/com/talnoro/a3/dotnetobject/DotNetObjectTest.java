/*
 * Checks the .NET object support on a machine without the native bridge. A schema source over an
 * assembly file, the field expander's expand and direct bridge calls each raise
 * NativeBridgeException, while content recognition runs and collapse returns false without
 * throwing. A second test feeds AssemblyXmlParser an assembly description as XML. It checks the
 * schema built from the description, and skipped types are reported to a callback.
 */
package com.talnoro.a3.dotnetobject;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * .NET objects: everything up to the native bridge runs here, and the bridge, which needs Windows,
 * refuses with its own error.
 */
class DotNetObjectTest {

    /**
     * The same leading bytes that NodeFormattersTest feeds to get dotnetobject.nodeformatter.
     */
    private static final String HEADER = "0001000000FFFFFFFF0100000000000000";

    @Test
    void theSchemaAndTheExpanderStopAtTheBridgeWithItsError(@TempDir Path dir) throws Exception {
        PluginXmlRegistry.load();
        Path dll = Files.write(dir.resolve("Shop.dll"), new byte[] {'M', 'Z'});
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", "Shop.dll");
        config.set("uri", dll.toUri().toString());
        SchemaSource source = new DotNetObjectSchemaSourceTemplate().create(config, null, null);
        // refresh fails with the framework-missing message itself, which the next line compares by
        // value.
        NativeBridgeException refused = assertThrows(NativeBridgeException.class, () -> source.refresh(new SchemaWarningHandler()));
        assertEquals(GHMessages.GHDotNetUtils_DotNetFrameworkMissingError, refused.getMessage());

        String hex = HEADER + "0C02000000";
        MessageFieldNode node = MessageFieldNodes.create("payload", hex, NativeTypes.BYTE_ARRAY.getInstance());
        node.setExpression(hex, NativeTypes.BYTE_ARRAY.getInstance());
        // The recogniser accepts the hex expression directly, so this check runs without the
        // bridge.
        assertTrue(DotNetObjectContentRecognition.isBinarySerialisedForm(node.getExpression()));
        IFieldExpander expander = FieldExpanderManager.getInstance().createFieldExpander(
                FieldExpanderManager.getInstance().createProperties(StaticSchemaProvider.getSchemaProvider(), "dotnetobject.fieldexpander"));
        assertThrows(NativeBridgeException.class, () -> expander.expandField(node, new ExpandSettings(false)));
        // Collapse returns false instead of throwing after the failed expand.
        assertFalse(expander.collapseField(node, new DefaultCollapseSettings(false)));
        // A direct call to the bridge fails the same way.
        assertThrows(NativeBridgeException.class, () -> GHDotNetUtils.getBridge().convertAssembly(dll.toString()));
    }

    @Test
    void theBridgesAssemblyXmlBecomesASchemaOfItsUsableTypes() throws Exception {
        String xml = "<assembly>"
                + "<type name='Order' namespace='Shop' isSerialisable='true' hasDefaultConstructor='true'>"
                + "<Field name='qty' type='System.Int32' isPublic='true' canWrite='true' value='0'/>"
                + "<Property name='code' type='System.String' isPublic='true' canWrite='false' value='X'/></type>"
                + "<type name='Lock' namespace='Shop' isSerialisable='false' hasDefaultConstructor='true'/>"
                + "</assembly>";
        List<String> skipped = new ArrayList<>();
        AssemblyXmlParser parser = new AssemblyXmlParser();
        // Skipped types are collected so their reasons can be asserted; the two load exception
        // callbacks are left empty.
        parser.setCallback(new AssemblyXmlParser.AssembleyXmlParserCallback() {
            @Override
            public void typeSkipped(AssemblyXmlParser.Type type, String reason) {
                skipped.add(type.getQName() + ": " + reason);
            }

            @Override
            public void typeLoadException(AssemblyXmlParser.Type type, String message) {
            }

            @Override
            public void assemblyLoadException(String message) {
            }
        });
        parser.parse(xml);

        Definition order = parser.getSchema().getDefinitions().getChild("Shop.Order");
        // Definitions and roots are keyed by namespace plus type name, Shop.Order, while the
        // root's own name is just Order.
        assertEquals("Order", parser.getSchema().getRoots().getChild("Shop.Order").getName());
        // Children keep the XML order: the field qty first, the property code second.
        AssocDef qty = order.getChild(0);
        AssocDef code = order.getChild(1);
        assertEquals("qty", qty.getName());
        // qty can be written, so its value is not fixed. code has canWrite false, so its value X
        // is fixed.
        assertFalse(qty.isValueFixed());
        assertEquals("code", code.getName());
        assertTrue(code.isValueFixed());
        // Lock is not serialisable. It gets no definition and is reported to typeSkipped with the
        // warning text instead.
        assertNull(parser.getSchema().getDefinitions().getChild("Shop.Lock"));
        assertEquals(List.of("Shop.Lock: " + GHMessages.AssemblyXmlParser_nonSerializableWarning), skipped);
    }
}
