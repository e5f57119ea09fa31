package com.talnoro.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.schema.mapping.MessageSchemaApplicator;
import com.talnoro.schema.spi.xsd.XSDSchemaSourceTemplate;
import com.talnoro.type.NativeTypes;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A schema as the tool keeps it: saved to and read back from its cache file, its definitions looked
 * up, and the schema's bounds checked when a message node is deleted.
 */
class SchemaTest {

    @Test
    void aScalarWithSeveralPropertiesIsReadBackFromItsSavedFile(@TempDir Path dir) throws Exception {
        Schema schema = SchemaElementFactory.createSchema();
        Scalar scalar = SchemaElementFactory.createScalar("#Amount", "#Double");
        scalar.setProperty("currency", "EUR");
        scalar.setProperty("scale", "2");
        schema.getScalars().addChild(scalar);
        File file = dir.resolve("Schema1.gsc").toFile();
        new SchemaSerialiser().serialise(file, schema);

        Schema loaded;
        try (InputStream in = new FileInputStream(file)) {
            loaded = Schema.restoreState(in, new NullProgressMonitor());
        }
        assertEquals(Map.of("currency", "EUR", "scale", "2"), loaded.getScalars().getChild("#Amount").getProperties());
    }

    @Test
    void aDefinitionAddedAfterAKeyedLookupIsFoundByTheSameKey() {
        Schema schema = SchemaElementFactory.createSchema();
        Function<Definition, String> byId = Definition::getID;
        Definition order = new Definition();
        order.setID("order");
        schema.getDefinitions().addChild(order);
        assertSame(order, schema.getDefinitions().getChild(byId, "order"));

        Definition invoice = new Definition();
        invoice.setID("invoice");
        schema.getDefinitions().addChild(invoice);
        assertSame(invoice, schema.getDefinitions().getChild(byId, "invoice"));
    }

    @Test
    void aFieldAtItsMinimumCannotBeDeletedWhileASpareOneCan(@TempDir Path dir) throws Exception {
        Path xsd = dir.resolve("order.xsd");
        Files.write(xsd, ("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
                + "<xs:element name='order'><xs:complexType><xs:sequence>"
                + "<xs:element name='item' type='xs:string' maxOccurs='3'/>"
                + "<xs:element name='qty' type='xs:int'/>"
                + "</xs:sequence></xs:complexType></xs:element></xs:schema>").getBytes(StandardCharsets.UTF_8));
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", "order.xsd");
        config.set("locationURI", xsd.toUri().toString());
        SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
        provider.addSource(new XSDSchemaSourceTemplate().create(config, null, null));
        Schema schema = provider.getSchema("order.xsd");

        MessageFieldNode order = element("order", "item", "pen", "item", "ink", "qty", "3");
        assertTrue(MessageSchemaApplicator.apply(order, new MappingParams(provider, schema, "order")));

        // qty is required once and there is one; item has a spare
        assertFalse(SchemaNodeUtils.canDeleteFromSchema(order.getChild(2)));
        assertTrue(SchemaNodeUtils.canDeleteFromSchema(order.getChild(0)));
    }

    /** An element as imported from XML without a schema, holding the named text elements. */
    private static MessageFieldNode element(String name, String... namesAndTexts) {
        MessageFieldNode node = MessageFieldNodes.create(name, NativeTypes.MESSAGE.getInstance());
        node.setMetaType("xml.Element");
        for (int i = 0; i < namesAndTexts.length; i += 2) {
            MessageFieldNode child = element(namesAndTexts[i]);
            MessageFieldNode text = MessageFieldNodes.create("", NativeTypes.STRING.getInstance());
            text.setMetaType("xml.Text");
            text.setExpression(namesAndTexts[i + 1], NativeTypes.STRING.getInstance());
            child.addChild(text);
            node.addChild(child);
        }
        return node;
    }
}
