/*
 * Builds a properties panel over a model holding b=2. The panel gets a property editor that never
 * shows anything: in add mode it names the property "a" with value "1", in any other mode it sets
 * "3", and it always returns OK. The test finds the new, edit and delete buttons by tooltip,
 * clicks them and checks values and the order of the change events. Header updates and disabling
 * come next. A second test writes enabled flags to an XML config and reads them back.
 */
package com.talnoro.a3.a3GUI;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.talnoro.a3.a3utils.MessageProperty;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.TagSupport;
import com.talnoro.type.NativeTypes;

import java.awt.Component;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JOptionPane;

import org.junit.jupiter.api.Test;

/**
 * The message properties panel: its new, edit and delete buttons change the properties through
 * the property editor (answered here by the test), tell listeners, and header updates add or
 * change a property by name.
 */
class PropertiesPanelTest {

    @Test
    void propertiesAreAddedEditedDeletedAndUpdatedByName() throws Exception {
        int string = NativeTypes.STRING.getType();
        // Starting with b present makes the final count show both the deletion of a and the
        // addition of c.
        PropertiesTableModel model = new PropertiesTableModel(new MessageProperty[] {new MessageProperty("b", string, "2")});
        MessagePropertyEditorFactory editors = () -> new MessagePropertyEditor() {
            @Override
            public int showEditor(Component parent, MessageProperty prop, int mode, boolean hideType, TagSupport ts) {
                // Only an add names the property; an edit keeps the existing name and changes just
                // the value.
                if (mode == ADD_MODE) {
                    prop.setName("a");
                }
                prop.setValue(mode == ADD_MODE ? "1" : "3");
                return JOptionPane.OK_OPTION;
            }
        };
        List<String> events = new ArrayList<>();

        onEdt(() -> {
            PropertiesPanel panel = new PropertiesPanel(model, false, null, editors);
            // The general panel-changed event is skipped, so only the add, edit and delete names
            // are recorded, in firing order.
            panel.addPropertyChangeListener(e -> {
                if (!e.getPropertyName().equals(PropertiesPanel.PROPERTIES_PANEL_CHANGED)) {
                    events.add(e.getPropertyName());
                }
            });
            List<JButton> buttons = new ArrayList<>();
            for (String tip : List.of(GHMessages.PropertiesPanel_new, GHMessages.PropertiesPanel_edit, GHMessages.PropertiesPanel_delete)) {
                // Buttons are matched on their tooltip message text; get throws if a button is
                // missing.
                buttons.add(all(panel, JButton.class).stream().filter(b -> tip.equals(b.getToolTipText())).findFirst().get());
            }

            buttons.get(0).doClick();
            assertEquals("1", panel.getPropertyValue("a"));
            buttons.get(1).doClick(); // the added property is selected
            assertEquals("3", panel.getPropertyValue("a"));
            buttons.get(2).doClick();
            // Once a is deleted, asking for it returns "" rather than null.
            assertEquals("", panel.getPropertyValue("a"));
            assertEquals(List.of(PropertiesPanel.PROPERTY_ADDED, PropertiesPanel.PROPERTY_EDITED, PropertiesPanel.PROPERTY_DELETED), events);

            // Updating an existing name replaces its value (b from 2 to 5); an unknown name (c) is
            // added. That leaves two properties, b and c.
            panel.updateHeaderProperty("b", string, "5");
            panel.updateHeaderProperty("c", string, "x");
            assertEquals(List.of("5", "x", 2), List.of(panel.getPropertyValue("b"), panel.getPropertyValue("c"), panel.getPropertyCount()));

            // Disabling the panel must disable all three buttons.
            panel.setEnabled(false);
            assertFalse(buttons.get(0).isEnabled() || buttons.get(1).isEnabled() || buttons.get(2).isEnabled());
            return null;
        });
    }

    @Test
    void savedPropertiesKeepTheirEnabledState() {
        int string = NativeTypes.STRING.getType();
        SimpleXMLConfig config = new SimpleXMLConfig();
        // One enabled and one disabled property, written and then read back; the loaded array
        // keeps the written order.
        MessageProperty.serialiseMessageProperties(config, new MessageProperty[] {new MessageProperty("on", string, "1", true), new MessageProperty("off", string, "2", false)});
        MessageProperty[] loaded = MessageProperty.getMessageProperties(config);
        assertEquals(List.of(true, false), List.of(loaded[0].isEnabled(), loaded[1].isEnabled()));
    }
}
