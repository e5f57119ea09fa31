/*
 * Loads an XSD whose import gives only a namespace, and checks that the import is read from a
 * folder for that namespace under the directory named by a system property. The test points the
 * property at a temporary folder and loads once with the folder empty, reading the warning and the
 * cache lookups. It then writes the imported schema into the folder and loads again. Each load
 * builds a config with an id and a file URI and refreshes a new XSD source. The property is
 * JVM-wide state, so it is cleared after each test.
 */
package com.talnoro.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.spi.xsd.XSDSchemaSourceTemplate;

import java.io.File;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An XSD that imports a namespace by name only: the import cannot be fetched until a copy of the
 * imported schema is placed in the external schema cache, under the folder the warning names.
 */
class ExternalSchemaCacheDirectoryTest {

    /**
     * The cache root is set through this JVM-wide property before the first load, so it has to be
     * cleared afterwards or later tests would see it.
     */
    private static final String PROPERTY = "ghc.schemas.externalschemacache.dir";
    /**
     * The import names urn:b but gives no schemaLocation, so the test expects b:address to resolve
     * only once a cached copy exists.
     */
    private static final String MAIN = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' xmlns:b='urn:b'>"
            + "<xs:import namespace='urn:b'/>"
            + "<xs:element name='ship' type='b:address'/></xs:schema>";
    /**
     * elementFormDefault='qualified' makes the local street element namespace-qualified, which is
     * why the field is expected as b:street rather than street.
     */
    private static final String IMPORTED = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema' targetNamespace='urn:b' elementFormDefault='qualified'>"
            + "<xs:complexType name='address'><xs:sequence><xs:element name='street' type='xs:string'/></xs:sequence></xs:complexType>"
            + "</xs:schema>";

    @TempDir
    Path dir;

    @AfterEach
    void clearCacheDirectory() {
        System.clearProperty(PROPERTY);
    }

    /**
     * Builds a new source on each call, so the second load in the test resolves the import again
     * rather than reusing the first source.
     */
    private Schema load(File file, SchemaWarningHandler warnings) throws Exception {
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", file.getName());
        config.set("locationURI", file.toURI().toString());
        return new XSDSchemaSourceTemplate().create(config, null, null).refresh(warnings);
    }

    private static List<String> shipFields(Schema schema) {
        List<String> names = new ArrayList<>();
        // Only children whose meta type is xml.Element are kept, so any other kind of child on the
        // referenced type is left out of the list.
        for (AssocDef ad : schema.getRoots().getChild("ship").getReferencedDefinition().getChildrenRO()) {
            if ("xml.Element".equals(ad.getMetaType())) {
                names.add(ad.getName());
            }
        }
        return names;
    }

    @Test
    void anImportedNamespaceIsReadFromItsCachedCopy() throws Exception {
        Path cache = dir.resolve("cache");
        System.setProperty(PROPERTY, cache.toString());
        File main = dir.resolve("main.xsd").toFile();
        Files.write(main.toPath(), MAIN.getBytes(StandardCharsets.UTF_8));

        // not cached yet: the warning says where a copy would be read from
        SchemaWarningHandler warnings = new SchemaWarningHandler();
        load(main, warnings);
        // The folder for urn:b is the cache root plus b, made absolute, so the comparison holds
        // whatever form the temp path had when it was set.
        String expectedFolder = cache.resolve("b").toAbsolutePath().toString();
        assertEquals(expectedFolder, ExternalSchemaCacheDirectory.getCachePathForNamespace(URI.create("urn:b")));
        // String.valueOf is used because the handler's toString returns null when nothing was
        // collected, as the second load shows.
        assertTrue(String.valueOf(warnings).contains(expectedFolder), String.valueOf(warnings));
        // Nothing is in the folder yet, so the lookup gives null rather than a URI.
        assertNull(ExternalSchemaCacheDirectory.getSchemaForNamespace(URI.create("urn:b")));

        // The copy's file name is free; only its folder ties it to urn:b, as the lookup that
        // follows returns its URI.
        Path copy = Files.createDirectories(cache.resolve("b")).resolve("address.xsd");
        Files.write(copy, IMPORTED.getBytes(StandardCharsets.UTF_8));
        assertEquals(copy.toFile().toURI(), ExternalSchemaCacheDirectory.getSchemaForNamespace(URI.create("urn:b")));
        SchemaWarningHandler none = new SchemaWarningHandler();
        // With the copy in place, ship resolves to b:address, its one element field is b:street,
        // and no warning is recorded.
        assertEquals(List.of("b:street"), shipFields(load(main, none)));
        assertNull(none.toString());
    }
}
