/*
 * Loads a small XSD into a test-owned DefaultSchemaProvider before each test, then applies its
 * order root to hand-built message trees shaped like XML read without a schema.
 * MessageSchemaApplicator.apply places existing data into the schema's fields, or with erase
 * rebuilds the root. MessageSchemaValidator.validate then marks each node that breaks the schema
 * with an error string. order and element build the trees, and names reads each child as
 * name=text, so assertions see both order and kept values. One test also adds the schema to the
 * process-wide StaticSchemaProvider, which the delete check reads.
 */
package com.talnoro.schema.mapping;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.TextNodePayloadMediator;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.problems.Problem;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.DefaultSchemaProvider;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.spi.xsd.XSDSchemaSourceTemplate;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.throwable.GHException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Applying an XSD schema to a message that already holds data, and the validator that then marks
 * where the message breaks the schema.
 */
class MessageSchemaApplicatorTest {

    /**
     * order allows at most two item elements, then exactly one qty of type xs:int; the error
     * messages and delete checks below depend on these limits.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='order'><xs:complexType><xs:sequence>"
            + "<xs:element name='item' type='xs:string' maxOccurs='2'/>"
            + "<xs:element name='qty' type='xs:int'/>"
            + "</xs:sequence></xs:complexType></xs:element></xs:schema>";

    /**
     * One provider per test instance, so sources and schemas added here do not carry over between
     * tests.
     */
    private final DefaultSchemaProvider provider = new DefaultSchemaProvider();
    private Schema schema;

    @BeforeEach
    void loadSchema(@TempDir Path dir) throws Exception {
        File file = dir.resolve("order.xsd").toFile();
        Files.write(file.toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", file.getName());
        config.set("locationURI", file.toURI().toString());
        SchemaSource source = new XSDSchemaSourceTemplate().create(config, null, null);
        provider.addSource(source);
        // The schema is fetched by the source's id, which is the file name set in the config.
        schema = provider.getSchema(source.getID());
    }

    /** An order as imported from XML without a schema: elements holding text. */
    private static MessageFieldNode order(String... namesAndTexts) {
        MessageFieldNode order = element("order");
        // Arguments alternate name and text, so the count must be even or namesAndTexts[i + 1]
        // runs past the end.
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            MessageFieldNode child = element(namesAndTexts[i]);
            // Each element holds one unnamed xml.Text child carrying the value as a string.
            MessageFieldNode text = MessageFieldNodes.create("", NativeTypes.STRING.getInstance());
            text.setMetaType("xml.Text");
            text.setExpression(namesAndTexts[i + 1], NativeTypes.STRING.getInstance());
            child.addChild(text);
            order.addChild(child);
        }
        return order;
    }

    private static MessageFieldNode element(String name) {
        MessageFieldNode node = MessageFieldNodes.create(name, NativeTypes.MESSAGE.getInstance());
        node.setMetaType("xml.Element");
        return node;
    }

    private static List<String> names(MessageFieldNode node) {
        List<String> names = new ArrayList<>();
        for (MessageFieldNode child : node.getChildren()) {
            // Reads each child's first child as its text, so every child must have one, as order
            // builds them.
            names.add(child.getName() + "=" + child.getChild(0).getExpression());
        }
        return names;
    }

    @Test
    void theDataIsKeptAndTheValidatorMarksWhereTheMessageBreaksTheSchema() throws Exception {
        // Three items break maxOccurs 2, and note is not in the schema at all.
        MessageFieldNode order = order("item", "pen", "item", "ink", "qty", "3", "item", "cap", "note", "hi");
        assertTrue(MessageSchemaApplicator.apply(order, new MappingParams(provider, schema, "order")));
        // matched data goes into the schema's places; what does not fit is kept after it
        assertEquals(List.of("item=pen", "item=ink", "qty=3", "item=cap", "note=hi"), names(order));
        // After apply, qty's text has the INT type from xs:int instead of the STRING it was made
        // with.
        assertEquals(NativeTypes.INT.getInstance(), order.getChild(2).getChild(0).getType());

        MessageSchemaValidator.validate(order, provider);
        assertFalse(order.isMatchesSchema());
        // The count error is reported on the parent order, naming the field and how many were
        // found.
        assertEquals("<html><body>Expected at most 2 fields named <b>item</b> (xml.Element), but 3 were found.</body></html>", order.getErrorString());
        MessageFieldNode note = order.getChild(4);
        assertFalse(note.isMatchesSchema());
        assertEquals(GHMessages.MessageTreeSchemaDecorator_notADefinedChild, note.getErrorString());
        // The first item still matches; only the parent and the stray note carry errors.
        assertTrue(order.getChild(0).isMatchesSchema());

        // mended, the message matches; a missing field breaks it again
        order.getChild(4).remove();
        // With note gone, index 3 is the extra item cap; removing it leaves pen, ink and qty,
        // which fits the schema.
        order.getChild(3).remove();
        MessageSchemaValidator.validate(order, provider);
        assertTrue(order.isMatchesSchema(), order.getErrorString());
        // A matching node has a null error string, not an empty one.
        assertNull(order.getErrorString());

        // Index 2 is qty; without it the minimum of one qty is broken.
        order.getChild(2).remove();
        MessageSchemaValidator.validate(order, provider);
        assertEquals("<html><body>Expected at least 1 fields named <b>qty</b> (xml.Element), but 0 were found.</body></html>", order.getErrorString());
    }

    @Test
    void erasingBuildsTheRootAfreshAndAMissingRootIsAProblem() throws Exception {
        MessageFieldNode order = order("note", "hi");
        // erase discards note and builds item and qty from the schema, one of each.
        assertTrue(MessageSchemaApplicator.apply(order, new MappingParams(provider, schema, "order").erase()));
        List<String> fresh = new ArrayList<>();
        for (MessageFieldNode child : order.getChildren()) {
            fresh.add(child.getName());
        }
        assertEquals(List.of("item", "qty"), fresh);

        MappingParams noRoot = new MappingParams(provider, schema, "invoice");
        // An unknown root makes apply return false and record a problem in the params' model
        // instead of throwing.
        assertFalse(MessageSchemaApplicator.apply(order, noRoot));
        Problem problem = noRoot.getProblemsModel().getAllProblems().get(0);
        assertEquals(GHMessages.MessageRootApplicator_NoRootSet, problem.getReport());
        assertEquals(2, problem.getLevel());
        // The problem's source is the message node, shown by its name order.
        assertEquals("order", problem.getSource().toString());

        // by names: an unknown root or schema is an error, no names applies nothing
        assertThrows(GHException.class, () -> MessageSchemaApplicator.apply(order, provider, schema.getName(), "invoice", null, true));
        // The name-based form throws GHException for an unknown root or schema name, unlike the
        // params form.
        assertThrows(GHException.class, () -> MessageSchemaApplicator.apply(order, provider, "gone.xsd", "order", null, true));
        // A null schema name makes the call return false without applying anything.
        assertFalse(MessageSchemaApplicator.apply(order, provider, null, "order", null, true));
    }

    @Test
    void aFieldAtItsMinimumCannotBeDeletedWhileASpareOneCan() {
        MessageFieldNode order = order("item", "pen", "item", "ink", "qty", "3");
        assertTrue(MessageSchemaApplicator.apply(order, new MappingParams(provider, schema, "order")));
        // the delete check reads the schema from the tool's own provider
        StaticSchemaProvider.getSchemaProvider().addSchema(order.getSchemaName(), schema);

        // qty is required once and there is one; item has a spare
        assertFalse(SchemaNodeUtils.canDeleteFromSchema(order.getChild(2)));
        // Two items with a minimum of one leave one spare; the check could find the schema only
        // because it was added to the static provider under the node's schema name.
        assertTrue(SchemaNodeUtils.canDeleteFromSchema(order.getChild(0)));
    }

    @Test
    void aMessageWhoseSchemaIsGoneIsMarkedAsSuch() {
        MessageFieldNode order = order("item", "pen", "qty", "1");
        assertTrue(MessageSchemaApplicator.apply(order, new MappingParams(provider, schema, "order")));
        // Both the source and the stored schema are removed, so the provider can no longer give
        // the schema by name.
        provider.removeSource(schema.getName());
        provider.removeSchema(schema.getName());
        MessageSchemaValidator.validate(order, provider);
        assertFalse(order.isMatchesSchema());
        // The error names the missing schema through the schemaNotExist1 message pattern.
        assertEquals(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_schemaNotExist1, schema.getName()), order.getErrorString());
    }

    @Test
    void aTextPayloadTypedOnlyByItsMetaTypeIsCreatedOnce() {
        // A hand-built schema: a message definition whose only child has the meta type #String and
        // no name set.
        Schema text = SchemaElementFactory.createSchema();
        Definition message = SchemaElementFactory.createDefinition();
        message.setID("message");
        AssocDef body = SchemaElementFactory.createAssocDef();
        body.setMetaType("#String");
        message.addChild(body);
        text.getDefinitions().addChild(message);
        Root root = SchemaElementFactory.createRoot("message");
        text.getRoots().addChild(root);

        MessageFieldNode node = MessageFieldNodes.create("", NativeTypes.MESSAGE.getInstance());
        TextNodePayloadMediator mediator = new TextNodePayloadMediator();
        // The payload is named text, though the association was given no name.
        MessageFieldNode payload = mediator.initPayload(node, text, root, MessageFieldNodeSettings.NONE);
        assertEquals("text", payload.getName());
        // A second call returns the existing payload instead of adding another, so the node keeps
        // one child.
        assertSame(payload, mediator.initPayload(node, text, root, MessageFieldNodeSettings.NONE));
        assertEquals(1, node.getChildCount());
    }
}
