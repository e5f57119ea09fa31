/*
 * Tests the XML field expander that FieldExpanderManager creates. expand puts an XML string into a
 * string-typed node and expands it into child fields; collapse writes the fields back into the
 * node's expression; props asks the manager for properties for the XML expander ID. The registry
 * must be loaded before any of these, which the class-wide setup does once. The properties object
 * is shared between expansion and collapse: expansion writes the input's declaration and layout
 * into it, and collapse applies whatever it holds by then. The last test reaches the addChild
 * helper of the abstract base through an anonymous subclass.
 */
package com.talnoro.a3.xml.fieldexpander;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.xml.XMLPluginConstants;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.type.NativeTypes;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The XML expander, created by the manager from the XML plug-in registered in plugin.xml, turns
 * XML text into fields and writes them back with the XML preferences applied.
 */
class XMLFieldExpanderTest {

    @BeforeAll
    static void registry() throws Exception {
        // Runs once before all tests, because props and createFieldExpander both depend on what
        // the registry has registered.
        PluginXmlRegistry.load();
    }

    /**
     * The node receives the XML twice, as its value when created and again as its expression, both
     * with the string type. Each call creates a new expander from the given properties, and the
     * boolean goes to ExpandSettings unchanged.
     */
    private static MessageFieldNode expand(String xml, FieldExpanderProperties props, boolean values) throws Exception {
        MessageFieldNode node = MessageFieldNodes.create("payload", xml, NativeTypes.STRING.getInstance());
        node.setExpression(xml, NativeTypes.STRING.getInstance());
        IFieldExpander expander = FieldExpanderManager.getInstance().createFieldExpander(props);
        expander.expandField(node, new ExpandSettings(values));
        return node;
    }

    /**
     * A fresh expander is built from the same properties, so anything expansion wrote into them
     * shapes the output. collapseField must report success, and the result is then read from the
     * node's expression.
     */
    private static String collapse(MessageFieldNode node, FieldExpanderProperties props, boolean values) throws Exception {
        IFieldExpander expander = FieldExpanderManager.getInstance().createFieldExpander(props);
        assertTrue(expander.collapseField(node, new DefaultCollapseSettings(values)));
        return node.getExpression();
    }

    private static FieldExpanderProperties props() {
        return FieldExpanderManager.getInstance().createProperties(StaticSchemaProvider.getSchemaProvider(), XMLPluginConstants.XML_EXPANDER_ID);
    }

    @Test
    void expandsXmlIntoFieldsAndCollapsesBack() throws Exception {
        FieldExpanderProperties props = props();
        // Turning off the declaration and forcing a single line lets the collapsed text be
        // compared with one exact string.
        props.put(XMLFieldExpander.XML_DEC_PREF, "false");
        props.put(XMLFieldExpander.XML_FORMAT_PREF, XMLFieldExpander.XML_SINGLE_LINE);
        MessageFieldNode node = expand("<order id=\"7\"><item>pen</item></order>", props, false);

        assertTrue(node.isExpanded());
        MessageFieldNode order = node.getChild(0);
        assertEquals("order", order.getName());
        // The element item and the attribute id are both reached by path from order. The element's
        // text is a child node of item, while the attribute's value is the expression of its own
        // node.
        MessageFieldNode item = MessageFieldNodes.getNodeAtPath(order, "item");
        assertEquals("pen", item.getChild(0).getExpression());
        assertEquals("7", MessageFieldNodes.getNodeAtPath(order, "id").getExpression());

        // Only the text node changes, yet collapse must rebuild the whole document with the
        // attribute and the element order kept; trim removes any trailing line break.
        item.getChild(0).setExpression("ink", NativeTypes.STRING.getInstance());
        String xml = collapse(node, props, false);
        assertEquals("<order id=\"7\"><item>ink</item></order>", xml.trim());
    }

    @Test
    void expansionKeepsTheInputsFormUntilThePreferencesChangeIt() throws Exception {
        FieldExpanderProperties props = props();
        MessageFieldNode node = expand("<a><b>1</b><c/></a>", props, true);
        // the expansion records that the input had no declaration and was on one line
        assertEquals("false", props.get(XMLFieldExpander.XML_DEC_PREF));
        assertEquals(XMLFieldExpander.XML_SINGLE_LINE, props.get(XMLFieldExpander.XML_FORMAT_PREF));

        // Changing the preferences after expansion is what changes the output: a declaration with
        // the chosen encoding, and indented lines, where the first child level must be indented by
        // four spaces.
        props.put(XMLFieldExpander.XML_DEC_PREF, "true");
        props.put(XMLFieldExpander.XML_ENCODING_PREF, "ISO-8859-1");
        props.put(XMLFieldExpander.XML_FORMAT_PREF, XMLFieldExpander.XML_MULTI_LINE);
        String xml = collapse(node, props, true);

        assertTrue(xml.startsWith("<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>"), xml);
        assertTrue(xml.contains("\n    <b>1</b>"), xml);
    }

    @Test
    void theAddChildHelperReturnsTheChildItAdded() throws Exception {
        MessageFieldNode[] added = new MessageFieldNode[1];
        // The anonymous expander adds one child built from the first root of the schema named XML,
        // found through the provider in its properties, and keeps what addChild returned. collapse
        // is never reached in this test, so it returns null.
        AbstractCollapsibleFieldExpander expander = new AbstractCollapsibleFieldExpander(props()) {
            @Override
            protected void doExpandField(MessageFieldNode node, ExpandSettings settings) throws Exception {
                Schema schema = getProperties().getSchemaProvider().getSchema("XML");
                added[0] = addChild(node, schema, schema.getRoots().getChild(0), MessageFieldNodeSettings.NONE, null);
            }

            @Override
            protected Result collapse(MessageFieldNode node, CollapseSettings settings) {
                return null;
            }
        };
        // The node is created without a value because this expansion ignores content. assertSame
        // checks identity, not equality, between the stored result and the node's first child.
        MessageFieldNode node = MessageFieldNodes.create("payload", NativeTypes.STRING.getInstance());
        expander.expandField(node, new ExpandSettings(false));
        assertSame(node.getChild(0), added[0]);
    }
}
