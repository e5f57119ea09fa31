package com.talnoro.schema.version.swing;

import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.a3.a3GUI.MessageEditors;
import com.talnoro.schema.version.model.SchemaGroup;
import com.talnoro.schema.version.model.SchemaGroupFactory;
import com.talnoro.schema.version.model.SchemaGroupVersion;
import com.talnoro.schema.version.model.SchemaGroupVersionFactory;
import com.talnoro.schema.version.model.SchemaRefFactory;
import com.talnoro.schema.version.model.SchemaSourceRefFactory;
import com.talnoro.schema.version.model.SchemaVersionRegistryImpl;
import com.talnoro.schema.version.model.VersionFactory;

import java.awt.GraphicsEnvironment;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JMenu;

import org.junit.jupiter.api.Test;

/**
 * The version screens on a version registry: the group version form opens on the registry's groups
 * and versions and returns what was chosen or typed; the override menu enables the chosen version.
 * Needs a display (Xvfb in CI).
 */
class SchemaGroupVersionComponentTest {

    private static SchemaGroupVersion version(String group, String text) {
        return SchemaGroupVersionFactory.valueOf(SchemaGroupFactory.valueOf(group), VersionFactory.valueOf(text));
    }

    @Test
    void theFormOpensOnTheRegistryAndReturnsTheEditedVersions() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        SchemaVersionRegistryImpl registry = new SchemaVersionRegistryImpl();
        registry.addSchema(version("alpha", "1"), SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf("a"), "a1.xsd"));
        registry.addSchema(version("orders", "1"), SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf("src"), "o1.xsd"));
        registry.addSchema(version("orders", "2"), SchemaRefFactory.valueOf(SchemaSourceRefFactory.valueOf("other"), "x2.xsd"));

        // a source no group owns: the group is typed, and its versions are offered
        List<SchemaGroupVersion> typed = onEdt(() -> {
            SchemaGroupVersionComponent form = new SchemaGroupVersionComponent(registry, SchemaSourceRefFactory.valueOf("new"), "old", "new");
            List<JComboBox> combos = MessageEditors.all(form, JComboBox.class);
            combos.get(0).setSelectedItem("orders");
            assertEquals(2, combos.get(1).getItemCount());
            combos.get(1).setSelectedItem("2");
            combos.get(2).setSelectedItem("3");
            return form.getVersions();
        });
        assertEquals(List.of(version("orders", "2"), version("orders", "3")), typed);

        // an owned source shows its own group, locked, and set versions are locked too
        List<SchemaGroupVersion> owned = onEdt(() -> {
            SchemaGroupVersionComponent form = new SchemaGroupVersionComponent(registry, SchemaSourceRefFactory.valueOf("src"), "old", "new");
            form.setVersions("1", null);
            List<JComboBox> combos = MessageEditors.all(form, JComboBox.class);
            assertFalse(combos.get(0).isEnabled());
            assertFalse(combos.get(1).isEnabled());
            combos.get(2).setSelectedItem("4");
            return form.getVersions();
        });
        assertEquals(List.of(version("orders", "1"), version("orders", "4")), owned);

        // the override menu lists each group's versions and enables the one clicked
        JMenu menu = onEdt(() -> {
            JMenu override = new JMenu(OverrideVersionAction.MENU_NAME);
            OverrideVersionAction.fillMenu(registry, override, v -> false);
            return override;
        });
        SchemaGroup orders = SchemaGroupFactory.valueOf("orders");
        JMenu ordersMenu = (JMenu) menu.getItem(1);
        assertEquals("orders", ordersMenu.getText());
        onEdt(() -> {
            ordersMenu.getItem(1).doClick();
            return null;
        });
        assertEquals(version("orders", "2"), registry.getEnabledVersion(orders));
    }
}
