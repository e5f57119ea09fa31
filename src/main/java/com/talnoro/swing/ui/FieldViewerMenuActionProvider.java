/*
 * The actions of a field viewer's right-click menu, each bound to the viewer's text pane: lay the
 * value out as JSON, lay it out as XML, and find a text in the value.
 */
package com.talnoro.swing.ui;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JOptionPane;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

/**
 * Menu actions for a read-only field value pane.
 */
public final class FieldViewerMenuActionProvider {

    private static final ObjectMapper JSON = new ObjectMapper();

    private FieldViewerMenuActionProvider() {
    }

    /**
     * An action that lays the pane's text out as indented JSON; text that is not JSON is left.
     */
    public static Action getFormatJSON(final GHTextPane pane) {
        return new AbstractAction("Format JSON") { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                String formatted = formatJSON(pane.getText());
                if (formatted != null) {
                    pane.setText(formatted);
                    pane.setCaretPosition(0);
                }
            }
        };
    }

    /**
     * An action that lays the pane's text out as indented XML; text that is not XML is left.
     */
    public static Action getFormatXML(final GHTextPane pane) {
        return new AbstractAction("Format XML") { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                pane.formatXML();
            }
        };
    }

    /**
     * An action that asks for a text and selects its next occurrence after the caret, ignoring
     * case and wrapping round to the start.
     */
    public static Action getSearchValue(final GHTextPane pane) {
        return new AbstractAction("Find...") { //$NON-NLS-1$
            @Override
            public void actionPerformed(ActionEvent e) {
                String wanted = JOptionPane.showInputDialog(pane, "Find:", pane.getSelectedText()); //$NON-NLS-1$
                if (wanted == null || wanted.isEmpty()) {
                    return;
                }
                int index = indexOfIgnoreCase(pane.getText(), wanted, pane.getSelectionEnd());
                if (index < 0) {
                    JOptionPane.showMessageDialog(pane, "\"" + wanted + "\" was not found."); //$NON-NLS-1$ //$NON-NLS-2$
                    return;
                }
                pane.requestFocusInWindow();
                pane.select(index, index + wanted.length());
            }
        };
    }

    /**
     * @return the text as indented JSON, or null if it is not JSON
     */
    static String formatJSON(String text) {
        if (text == null || text.trim().isEmpty()) {
            return null;
        }
        try {
            JsonNode node = JSON.readTree(text);
            return JSON.writerWithDefaultPrettyPrinter().writeValueAsString(node);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return the first index of wanted at or after from, else the first before it, else -1
     */
    static int indexOfIgnoreCase(String text, String wanted, int from) {
        String haystack = text.toLowerCase();
        String needle = wanted.toLowerCase();
        int index = haystack.indexOf(needle, Math.min(Math.max(from, 0), haystack.length()));
        return index >= 0 ? index : haystack.indexOf(needle);
    }
}
