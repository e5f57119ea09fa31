package com.talnoro.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;


import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Map;
import java.util.function.Function;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * A schema as the tool keeps it: saved to and read back from its cache file, and its definitions
 * looked up.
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
}
