/*
 * Checks that DefaultSchemaProvider picks the right root-selectable factory for a schema, and that
 * the built selectable's combos and preview tree follow each setSelectedRoot call. Each test first
 * registers a schema, either from an XSD file written to a temp folder or built in memory. It then
 * calls selectable(), which asserts the factory class and builds the selectable on the EDT with an
 * in-memory MRU history and a tab factory that returns nulls. Every selection change and every
 * read of the Swing components (previewRows, selectedInCombos, the label scan) runs through
 * MessageEditors.onEdt. The state is read only after the change has run.
 */
package com.talnoro.schema.roots;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3GUI.MessageEditors;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.DefaultSchemaProvider;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.gui.roots.ISchemaRootSelectable;
import com.talnoro.schema.gui.roots.ISchemaRootSelectableFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.spi.xsd.XSDSchemaSourceTemplate;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTree;

import org.eclipse.jface.viewers.ISelectionProvider;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The root selectable with its preview, as the schema provider picks it for a schema: one combo
 * of roots for plain roots, one combo a level for roots that are paths; the preview shows the
 * message of the chosen root. Needs a display (Xvfb in CI).
 */
class SchemaRootSelectablesTest {

    /**
     * Two top-level elements give two plain roots, with no delimiter involved: order with one
     * string child item, and refund, a plain string. Previewing order yields the rows order and
     * item, and previewing refund yields only refund.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='order'><xs:complexType><xs:sequence><xs:element name='item' type='xs:string'/></xs:sequence></xs:complexType></xs:element>"
            + "<xs:element name='refund' type='xs:string'/></xs:schema>";

    /**
     * JUnit 5 creates a new test instance for each test method by default, so schemas added to
     * this provider in one test are not seen by the others.
     */
    private final DefaultSchemaProvider provider = new DefaultSchemaProvider();

    @BeforeEach
    void display() {
        // Aborts, and so skips, every test in the class when there is no display, instead of
        // failing it.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    /**
     * The schema must already be registered under schemaName, through addShopSource or
     * provider.addSchema. Otherwise the lookups below have nothing to return. The factory class is
     * asserted before anything is built, so a wrong pick fails here and not later in a combo
     * check.
     */
    private ISchemaRootSelectable selectable(String schemaName, Class<?> expectedFactory) throws Exception {
        Schema schema = provider.getSchema(schemaName);
        ISchemaRootSelectableFactory factory = provider.getSchemaRootSelectableFactoryBySchema(schemaName);
        assertEquals(expectedFactory, factory.getClass());
        // Keeps the history lists in a map keyed by id. getHistory returns null for an id that was
        // never set, because that is what HashMap.get returns.
        MRUHistorySource history = new MRUHistorySource() {
            private final Map<String, List<String>> lists = new HashMap<>();

            @Override
            public List<String> getHistory(String id) {
                return lists.get(id);
            }

            @Override
            public void setHistory(String id, List<String> list) {
                lists.put(id, list);
            }
        };
        // Every method returns null, so the selectable gets no tab component or selection provider
        // from it.
        TabFactory tabs = new TabFactory() {
            @Override
            public JComponent create(String title) {
                return null;
            }

            @Override
            public <T> T create(String title, Class<T> expectedReturn) {
                return null;
            }

            @Override
            public ISelectionProvider getSelectionProvider() {
                return null;
            }
        };
        // The factory's build runs on the EDT because it creates Swing components, and onEdt hands
        // the built selectable back to the caller.
        return MessageEditors.onEdt(() -> factory.createSchemaRootSelectable(provider, MessageFieldNodeSettings.NONE, RootsModels.all(schema), history,
                new DefaultTagDataStore(), tabs).build());
    }

    /** Names of the shown preview tree's rows, or none when no preview is shown. */
    /** Writes {@link #XSD} as shop.xsd and adds it as a schema source. */
    private void addShopSource(Path dir) throws Exception {
        // The file's name, shop.xsd, becomes the source id below, and it is also the name the
        // tests pass to selectable() to find the schema.
        File file = dir.resolve("shop.xsd").toFile();
        Files.write(file.toPath(), XSD.getBytes(StandardCharsets.UTF_8));
        SimpleXMLConfig config = new SimpleXMLConfig();
        config.set("id", file.getName());
        // The location is the file URI, so the source reads the XSD from the temp folder.
        config.set("locationURI", file.toURI().toString());
        provider.addSource(new XSDSchemaSourceTemplate().create(config, null, null));
    }

    /**
     * Only rows the tree currently displays are counted, since getRowCount and getPathForRow cover
     * visible rows only. For the order root this gives the list order, item.
     */
    private static List<String> previewRows(ISchemaRootSelectable selectable) throws Exception {
        return MessageEditors.onEdt(() -> {
            List<String> rows = new ArrayList<>();
            List<JTree> trees = MessageEditors.all(selectable.getComponent(), JTree.class);
            // the preview panel shows its last component
            JTree tree = trees.isEmpty() ? new JTree((javax.swing.tree.TreeModel) null) : trees.get(trees.size() - 1);
            for (int row = 0; row < tree.getRowCount(); row++) {
                rows.add(((com.talnoro.a3.a3utils.MessageFieldNode) tree.getPathForRow(row).getLastPathComponent()).getName());
            }
            return rows;
        });
    }

    /**
     * Returns the selected item of each combo, in the order MessageEditors.all finds them. The
     * path tests compare this to a list in level order, such as orders then cancel (xml.Element).
     */
    @SuppressWarnings("rawtypes")
    private static List<Object> selectedInCombos(ISchemaRootSelectable selectable) throws Exception {
        return MessageEditors.onEdt(() -> {
            List<Object> selected = new ArrayList<>();
            for (JComboBox combo : MessageEditors.all(selectable.getComponent(), JComboBox.class)) {
                selected.add(combo.getSelectedItem());
            }
            return selected;
        });
    }

    /**
     * Starts with the default factory's initial pick, the first root order. It then switches to
     * refund, and finally to invoice, which the XSD does not declare.
     */
    @Test
    void plainRootsAreChosenFromOneComboAndPreviewed(@TempDir Path dir) throws Exception {
        addShopSource(dir);

        ISchemaRootSelectable selectable = selectable("shop.xsd", DefaultSchemaRootSelectableFactory.class);
        assertEquals("order", selectable.getSelectedRoot());
        assertEquals(List.of("order", "item"), previewRows(selectable));

        MessageEditors.onEdt(() -> {
            selectable.setSelectedRoot("refund");
            return null;
        });
        assertEquals(List.of("refund"), previewRows(selectable));

        // a root the schema lacks shows no preview but says so
        MessageEditors.onEdt(() -> {
            selectable.setSelectedRoot("invoice");
            return null;
        });
        assertTrue(previewRows(selectable).isEmpty());
        List<String> labels = new ArrayList<>();
        // Collects the text of every label so the test can find the message for an invalid root
        // among them.
        for (JLabel label : MessageEditors.onEdt(() -> MessageEditors.all(selectable.getComponent(), JLabel.class))) {
            labels.add(label.getText());
        }
        assertTrue(labels.contains(GHMessages.AbstractPreviewSchemaRootSelectable_noValidRootSelected), labels.toString());
    }

    /**
     * A null root must leave isRootSelected false and the preview empty, and a later valid root
     * must bring the preview back.
     */
    @Test
    void noRootClearsTheChoiceAndARootCanBeChosenAfter(@TempDir Path dir) throws Exception {
        addShopSource(dir);

        ISchemaRootSelectable selectable = selectable("shop.xsd", DefaultSchemaRootSelectableFactory.class);
        MessageEditors.onEdt(() -> {
            selectable.setSelectedRoot(null);
            return null;
        });
        assertFalse(selectable.isRootSelected());
        assertTrue(previewRows(selectable).isEmpty());

        MessageEditors.onEdt(() -> {
            selectable.setSelectedRoot("refund");
            return null;
        });
        assertEquals(List.of("refund"), previewRows(selectable));
    }

    @Test
    void rootsThatArePathsGetOneComboALevel() throws Exception {
        // Builds the schema by hand so that its roots are path ids split by the delimiter "/".
        Schema schema = SchemaElementFactory.createSchema();
        schema.setName("shop");
        schema.getRoots().setRootDelimiter("/");
        for (String id : new String[] {"orders/new", "orders/cancel", "status"}) {
            Definition definition = SchemaElementFactory.createDefinition();
            definition.setID(id);
            // The definition name is the part after the first slash. For orders/new, indexOf gives
            // 6, so the name is new. For status, indexOf gives -1, so substring(0) keeps status.
            definition.setName(id.substring(id.indexOf('/') + 1));
            definition.setMetaType("xml.Element");
            // Each definition gets one string child named note, so every preview shows the root's
            // name followed by note.
            AssocDef note = SchemaElementFactory.createAssocDef();
            note.setID("#String");
            note.setName("note");
            definition.addChild(note);
            schema.getDefinitions().addChild(definition);
            // Each definition is also registered as a root under the same id.
            schema.getRoots().addChild(SchemaElementFactory.createRoot(id));
        }
        provider.addSchema("shop", schema);

        // Roots that contain the delimiter are expected to make the provider choose the
        // multiple-root factory.
        ISchemaRootSelectable selectable = selectable("shop", MultipleRootSelectableFactory.class);
        // A root is already selected right after build, before any setSelectedRoot call.
        assertTrue(selectable.isRootSelected());
        MessageEditors.onEdt(() -> {
            selectable.setSelectedRoot("orders/cancel");
            return null;
        });
        assertEquals("orders/cancel", selectable.getSelectedRoot());
        // the folder in the first combo, the root (with its kind) in the second
        assertEquals(List.of("orders", "cancel (xml.Element)"), selectedInCombos(selectable));
        assertEquals(List.of("cancel", "note"), previewRows(selectable));

        MessageEditors.onEdt(() -> {
            selectable.setSelectedRoot("status");
            return null;
        });
        assertEquals("status", selectable.getSelectedRoot());
        assertEquals(List.of("status", "note"), previewRows(selectable));
        // status has no folder level, so after selecting it no combo may still hold orders.
        assertFalse(selectedInCombos(selectable).contains("orders"));
    }

    @Test
    void aRootShownByItsNameAloneIsTheSelectedRoot() throws Exception {
        Schema schema = SchemaElementFactory.createSchema();
        schema.setName("desk");
        schema.getRoots().setRootDelimiter("/");
        for (String id : new String[] {"orders/cancel", "orders/new"}) {
            Definition definition = SchemaElementFactory.createDefinition();
            definition.setID(id);
            schema.getDefinitions().addChild(definition);
            schema.getRoots().addChild(SchemaElementFactory.createRoot(id));
        }
        // a named root without a meta type is shown by its name alone
        schema.getRoots().getChild("orders/new").setName("fresh");
        // Registered under desk, the same name the selectable lookup below uses.
        provider.addSchema("desk", schema);

        ISchemaRootSelectable selectable = selectable("desk", MultipleRootSelectableFactory.class);
        MessageEditors.onEdt(() -> {
            selectable.setSelectedRoot("orders/new");
            return null;
        });
        assertEquals(List.of("orders", "fresh"), selectedInCombos(selectable));
        assertEquals("orders/new", selectable.getSelectedRoot());
    }
}
