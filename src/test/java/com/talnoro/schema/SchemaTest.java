/*
 * Checks pieces of the schema model in separate tests. One saves a schema to a file with
 * SchemaSerialiser and reads it back through Schema.restoreState. Others check keyed lookup and
 * group ordering among definitions and associations, and cloning. The last checks how
 * ScopedAuthenticator answers server and proxy requests. Each test builds its own objects through
 * SchemaElementFactory or constructors, so nothing is shared between them; only the first touches
 * the file system, in a JUnit temporary folder.
 */
package com.talnoro.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.talnoro.identity.IdentityResource;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.URI;
import java.net.URL;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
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
        // The scalar gets an id and a base type of #Double; two properties are set so the round
        // trip checks that more than one survives.
        Scalar scalar = SchemaElementFactory.createScalar("#Amount", "#Double");
        scalar.setProperty("currency", "EUR");
        scalar.setProperty("scale", "2");
        schema.getScalars().addChild(scalar);
        File file = dir.resolve("Schema1.gsc").toFile();
        // The file is fully written and closed before it is reopened for restoreState.
        new SchemaSerialiser().serialise(file, schema);

        Schema loaded;
        try (InputStream in = new FileInputStream(file)) {
            // NullProgressMonitor is the Eclipse runtime monitor that ignores progress reports.
            loaded = Schema.restoreState(in, new NullProgressMonitor());
        }
        // Map equality ignores order, so the properties may come back in any order.
        assertEquals(Map.of("currency", "EUR", "scale", "2"), loaded.getScalars().getChild("#Amount").getProperties());
    }

    @Test
    void aDefinitionAddedAfterAKeyedLookupIsFoundByTheSameKey() {
        Schema schema = SchemaElementFactory.createSchema();
        // The same key function serves both lookups; adding invoice after the first keyed call
        // checks that a child added later is still found by that key.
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

    /**
     * Creates an association, names it, gives it a group number and attaches it to parent before
     * returning it.
     */
    private static AssocDef child(ListChildren<AssocDef> parent, String name, int group) {
        AssocDef ad = SchemaElementFactory.createAssocDef();
        ad.setName(name);
        ad.setGroup(group);
        parent.addChild(ad);
        return ad;
    }

    @Test
    void aChoiceOptionIsPlacedAfterTheSiblingsBeforeItsChoice() {
        Definition parent = SchemaElementFactory.createDefinition();
        AssocDef a = child(parent, "a", 1);
        // The choice has an empty name and group 2; its option x has group 3, the same number as
        // b, which is added to parent after the choice.
        AssocDef choice = child(parent, "", 2);
        AssocDef x = child(choice, "x", 3);
        child(parent, "b", 3);
        // The result holds x itself and a from group 1 before the choice, while the choice node
        // and b, though b shares x's group number, are left out.
        assertEquals(Set.of(a, x), AssocDef.getAssocDefSiblingsInSameOrPreceedingGroups(x));
    }

    @Test
    void aDefinitionWithNoChildrenAllowedClonesTheSame() {
        Definition empty = SchemaElementFactory.createDefinition();
        empty.setID("empty");
        // Minimum and maximum both 0 is the edge case: the test checks that a maximum of 0 is
        // copied as 0 by clone.
        empty.setMinChild(0);
        empty.setMaxChild(0);
        assertEquals(0, empty.clone().getMaxChild());
        // The clone is compared with equals, not identity.
        assertEquals(empty, empty.clone());
    }

    @Test
    void aScopedPasswordGoesToItsServerButNotToAProxy() throws Exception {
        ScopedAuthenticator authenticator = new ScopedAuthenticator();
        // The provider is registered for the scheme, host and port of the schema server; the
        // lambda supplies the user settings for the identity.
        authenticator.registerIdentityProvider(URI.create("http://schemas.example:8080/"),
                () -> IdentityResource.forUser("user", new IdentityResource.UserSettings("joe", "secret")));
        URL url = new URL("http://schemas.example:8080/order.xsd");
        // A server request for the matching host and port gets the user name from the registered
        // identity.
        assertEquals("joe", authenticator.requestPasswordAuthenticationInstance("schemas.example", null, 8080, "http", "", "basic",
                url, Authenticator.RequestorType.SERVER).getUserName());
        // The same URL requested by a proxy gets null, so the credentials are not handed to the
        // proxy.
        assertNull(authenticator.requestPasswordAuthenticationInstance("proxy.example", null, 3128, "http", "", "basic",
                url, Authenticator.RequestorType.PROXY));
    }
}
