/*
 * Loads the plug-in registry and preferences once. The tests then check how NodeFormatterManager
 * maps compile types to formatter IDs and formatter IDs to field expander IDs, how
 * CompileTypeUtils picks a field's compile type, and how a field's content selects a formatter.
 * The last test drives FixedWidthEditor's two check boxes against a configuration and reads the
 * configuration back. The loaders in registry must run before any manager lookup, since the IDs
 * asserted are those the plug-ins register.
 */
package com.talnoro.a3.a3utils.nodeformatters;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.compiletypes.CompileTypeUtils;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.NodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.fixedwidthprocessors.FixedWidthEditor;
import com.talnoro.a3.a3utils.nodeprocessing.fixedwidthprocessors.FixedWidthNodeProcessorConstants;
import com.talnoro.a3.a3utils.preferences.PreferencePluginLoader;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.swing.JCheckBox;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The node formatters the plug-ins register, the compile types of fields, recognising what a field
 * holds, and the fixed width processor settings.
 */
class NodeFormattersTest {

    /**
     * Runs once before all tests; every manager lookup below depends on what these two loaders
     * register.
     */
    @BeforeAll
    static void registry() throws Exception {
        PluginXmlRegistry.load();
        PreferencePluginLoader.loadPreferencePlugins();
    }

    /**
     * For byte arrays the value is set from the decoded hex as well, so such a field carries bytes
     * as its value and the hex text as its expression.
     */
    private static MessageFieldNode field(String text, Type type) {
        MessageFieldNode node = MessageFieldNodes.create("payload", text, type);
        node.setExpression(text, type);
        if (type == NativeTypes.BYTE_ARRAY.getInstance()) {
            node.setValue(GeneralUtils.fromHex(text), type);
        }
        return node;
    }

    @Test
    void formattersAreOfferedForTheirCompileTypesWithTheirExpanders() {
        NodeFormatterManager manager = NodeFormatterManager.getInstance();
        // The STRING set must include the three text formatters but not the byte array encoding
        // one. As the last assertion shows, that one is offered only for BYTE_ARRAY.
        Set<String> forText = manager.getNodeFormatterIDsForCompileType(NativeTypes.STRING.getInstance());
        assertTrue(forText.containsAll(List.of("XML", "base64_node_formatter", "bytes_string_encoding_node_formatter")), forText.toString());
        assertFalse(forText.contains("byte_array_encoding_node_formatter"));
        // Formatter IDs and field expander IDs are separate names; the manager maps each formatter
        // to its expander.
        assertEquals("base64_fieldexpander", manager.getFieldExpanderID("base64_node_formatter"));
        assertEquals("byte_array_encoding_fieldexpander", manager.getFieldExpanderID("byte_array_encoding_node_formatter"));
        assertEquals(Set.of(NativeTypes.BYTE_ARRAY.getInstance()), manager.getCompileTypesForNodeFormatterId("byte_array_encoding_node_formatter"));
    }

    @Test
    void aFieldsCompileTypeFollowsItsCoreTypeBeforeItsType() {
        MessageFieldNode node = field("<a/>", NativeTypes.STRING.getInstance());
        assertEquals("text/plain", CompileTypeUtils.getCompileType(node).getID());
        // The type stays STRING while the core type becomes XML, and the compile type moves from
        // text/plain to text/xml, so a set core type takes precedence.
        node.setCoreType(NativeTypes.XML.getInstance());
        assertEquals("text/xml", CompileTypeUtils.getCompileType(node).getID());
        // A byte array field with no core type set falls back to its type, giving byte[].
        assertEquals("byte[]", CompileTypeUtils.getCompileType(field("00", NativeTypes.BYTE_ARRAY.getInstance())).getID());
    }

    @Test
    void theContentOfAFieldPicksItsFormatter() {
        NodeFormatterManager manager = NodeFormatterManager.getInstance();
        assertEquals("XML", manager.getNodeFormatterIDForContent(field("<order><item>pen</item></order>", NativeTypes.STRING.getInstance())));
        // Plain words match no recogniser, so the manager returns null rather than a default ID.
        assertNull(manager.getNodeFormatterIDForContent(field("just some words", NativeTypes.STRING.getInstance())));
        // printable bytes are text; the .NET header scores higher than text
        assertEquals("byte_array_encoding_node_formatter", manager.getNodeFormatterIDForContent(field("68656C6C6F", NativeTypes.BYTE_ARRAY.getInstance())));
        // This hex begins with the same bytes as HEADER in DotNetObjectTest, followed by 0C02.
        assertEquals("dotnetobject.nodeformatter",
                manager.getNodeFormatterIDForContent(field("0001000000FFFFFFFF01000000000000000C02", NativeTypes.BYTE_ARRAY.getInstance())));
        // "aGVsbG8=" as bytes, in a field whose core type is text: the Base64 plug-in's recogniser
        MessageFieldNode base64 = field("614756736247383D", NativeTypes.BYTE_ARRAY.getInstance());
        // The node's type stays BYTE_ARRAY; only its core type is changed to STRING.
        base64.setCoreType(NativeTypes.STRING.getInstance());
        assertEquals("base64_node_formatter", manager.getNodeFormatterIDForContent(base64));
    }

    @Test
    void theFixedWidthEditorShowsAndWritesTheFillAndCutSettings() {
        // The configuration starts with a fill extension and one with the ID other, but no cut
        // extension.
        INodeProcessorConfiguration config = new NodeProcessorConfiguration("fixed");
        NodeProcessorExtension fill = new NodeProcessorExtension(FixedWidthNodeProcessorConstants.FILL_PROPERTY);
        config.addNodeProcessorExtension(fill);
        // This extension does not survive: the saved configuration holds only fill and cut.
        config.addNodeProcessorExtension(new NodeProcessorExtension("other"));
        FixedWidthEditor editor = new FixedWidthEditor("Fixed width");
        List<Object> changes = new ArrayList<>();
        editor.setChangeListener(changes::add);
        // The listener is set before the configuration. Only one change is counted after a single
        // click, so loading the configuration fired none.
        editor.setConfiguration(config);

        // Components 0 and 1 are taken to be the fill and cut check boxes, in that order;
        // reordering the editor's components breaks these casts.
        JCheckBox fillBox = (JCheckBox) editor.getComponent(0);
        JCheckBox cutBox = (JCheckBox) editor.getComponent(1);
        assertFalse(fillBox.isSelected());
        // Cut reads as checked although the configuration has no cut extension, while the fill
        // extension as created reads as unchecked.
        assertTrue(cutBox.isSelected());
        cutBox.doClick();
        assertEquals(1, changes.size());

        // Reading the configuration writes both boxes out. Cut now exists and is disabled after
        // the click, and fill stays disabled.
        INodeProcessorConfiguration saved = editor.getConfiguration();
        assertEquals(Set.of(FixedWidthNodeProcessorConstants.FILL_PROPERTY, FixedWidthNodeProcessorConstants.CUT_PROPERTY), Set.copyOf(saved.getExtensionIds()));
        assertFalse(saved.getExtension(FixedWidthNodeProcessorConstants.FILL_PROPERTY).isEnabled());
        assertFalse(saved.getExtension(FixedWidthNodeProcessorConstants.CUT_PROPERTY).isEnabled());
    }
}
