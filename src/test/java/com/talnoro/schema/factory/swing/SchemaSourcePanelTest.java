/*
 * Drives SchemaSourcePanel without a user. restoreState feeds it a config made by
 * createSchemaSourceConfig, and the panel then reports the location type, the raw location and the
 * rendered text. saveState writes a config that the factory turns into a short name. A panel is
 * built for each test with a renderer that keeps the text after the last slash, and a listener
 * records event ids so the source-change event can be checked.
 */
package com.talnoro.schema.factory.swing;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.LocationType;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.JLabel;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The schema source panel: a file or URL location is picked (restored from the selector's
 * config), shown through the renderer, announced to listeners, and saved back with its location
 * type, from which the factory names the source. Needs a display (CI runs it under xvfb-run).
 */
class SchemaSourcePanelTest {

    /**
     * An anonymous factory whose create returns null: the tests use only
     * getShortSelfDescribingString, which works from a saved config.
     */
    private final ExternalSchemaSourceFactory factory = new ExternalSchemaSourceFactory(null, Arrays.asList("xsd")) {
        @Override
        public com.talnoro.schema.SchemaSource create(Config config, com.talnoro.identity.IdentityProvider identityProvider,
                com.talnoro.a3.proxyextension.ProxyExtension.ProxyDefinition proxyDefinition) {
            return null;
        }
    };

    private SchemaSourcePanel panel;
    /**
     * Ids of panel events in the order received; JUnit makes a new test instance per test, so the
     * list starts empty each time.
     */
    private final List<Integer> events = new ArrayList<>();

    @BeforeEach
    void panel() {
        // Skips rather than fails when there is no display, since building the panel needs one.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // The renderer keeps what follows the last slash, so a URL ending /orders.xsd shows as
        // orders.xsd; with no slash, lastIndexOf gives -1 and the whole string is kept.
        panel = new SchemaSourcePanel(new TagSupport(new DefaultTagDataStore()), null, "Identity", new JLabel(),
                location -> location.substring(location.lastIndexOf('/') + 1), Arrays.asList("xsd"), "XSD", null);
        panel.addA3GUIPanelListener(e -> events.add(e.getId()));
    }

    @Test
    void aPickedUrlIsShownRenderedAndSavedRawWithItsType() {
        panel.restoreState(SchemaSourcePanel.createSchemaSourceConfig("http://example.com/schemas/orders.xsd"));
        assertEquals(LocationType.URL, panel.getType());
        assertEquals("http://example.com/schemas/orders.xsd", panel.getLocation());
        // The text field shows the rendered form, while getLocation keeps the raw URL.
        assertEquals("orders.xsd", panel.getURITF().getTextComponent().getText());
        assertTrue(events.contains(SchemaSourcePanel.SCHEMA_SOURCE));

        Config saved = new SimpleXMLConfig();
        panel.saveState(saved);
        assertEquals(SchemaSourcePanel.SCHEMA_SOURCE_CONFIG, saved.getName());
        assertEquals("http://example.com/schemas/orders.xsd", saved.getString("uri"));
        // The short name drops the extension: orders.xsd becomes orders.
        assertEquals("orders", factory.getShortSelfDescribingString(saved));
    }

    @Test
    void aPickedFileIsAFileLocationNamedAfterTheFile() {
        Config config = SchemaSourcePanel.createSchemaSourceConfig("schemas/orders.xsd");
        // A location with no scheme is already typed FILE in the config, before any panel reads
        // it.
        assertEquals(LocationType.FILE, config.getEnum(LocationType.class, "sourceType", null));
        panel.restoreState(config);
        assertEquals(LocationType.FILE, panel.getType());

        Config saved = new SimpleXMLConfig();
        panel.saveState(saved);
        assertEquals("schemas/orders.xsd", saved.getString("uri"));
        // The file path gives the same short name as the URL did, the last segment without .xsd.
        assertEquals("orders", factory.getShortSelfDescribingString(saved));
        // no location at all is reported as unrecognised
        assertEquals(com.talnoro.a3.nls.GHMessages.AbstractSchemaSourceFactory_unrecognisedLocation, factory.getShortSelfDescribingString(new SimpleXMLConfig()));
    }
}
