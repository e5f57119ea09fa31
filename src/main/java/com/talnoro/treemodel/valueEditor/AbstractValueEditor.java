package com.talnoro.treemodel.valueEditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.GHTextPane;

import java.awt.BorderLayout;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;

/**
 * Edits a text value: a panel holding the text pane that the subclass supplies, a check box that
 * marks whether the value uses tags, and the editor's own right-click menu.
 * <p>
 * The constructor does not touch the text pane: subclasses create it lazily in
 * {@link #getTextArea()}, and their fields are only set once this constructor has returned. The
 * panel is built on the first call to {@link #getComponent()}.
 */
public abstract class AbstractValueEditor implements FormattableComponent {

    private final JCheckBox m_valueCheckBox = new JCheckBox(GHMessages.AbstractValueEditor_useTags);
    private final JPopupMenu m_popupMenu = new JPopupMenu();
    private JPanel m_panel;
    private boolean m_binary;

    /**
     * @return the text pane holding the value; the same pane on every call.
     */
    public abstract GHTextPane getTextArea();

    /**
     * @return the panel with the text pane and the check box, built on the first call.
     */
    @Override
    public JComponent getComponent() {
        if (m_panel == null) {
            m_panel = new JPanel(new BorderLayout());
            m_panel.add(new JScrollPane(getTextArea()), BorderLayout.CENTER);
            m_panel.add(m_valueCheckBox, BorderLayout.SOUTH);
            m_panel.setComponentPopupMenu(m_popupMenu);
            m_valueCheckBox.setInheritsPopupMenu(true);
        }
        return m_panel;
    }

    @Override
    public String getDisplayName() {
        return GHMessages.AbstractValueEditor_value;
    }

    /**
     * @return the text being edited, the value to preview formatting with.
     */
    @Override
    public String getSampleValue() {
        return getValue();
    }

    /**
     * @return the text in the text pane.
     */
    public String getValue() {
        return getTextArea().getText();
    }

    /**
     * Replaces the text in the text pane.
     *
     * @param value the new text, null for none
     */
    public void setValue(String value) {
        getTextArea().setText(value);
    }

    /**
     * Enables or disables editing: the text pane and the check box.
     */
    public void setEnabled(boolean enabled) {
        getTextArea().setEnabled(enabled);
        m_valueCheckBox.setEnabled(enabled);
    }

    /**
     * Ticks or clears the check box; listeners hear of a change.
     */
    public void setCheckBoxValue(boolean selected) {
        m_valueCheckBox.setSelected(selected);
    }

    /**
     * Adds a listener told each time the check box is ticked or cleared.
     */
    public void addValueCheckBoxListener(ItemListener listener) {
        m_valueCheckBox.addItemListener(listener);
    }

    /**
     * Hides the check box; its value and listeners stay.
     */
    public void hideCheckBox() {
        m_valueCheckBox.setVisible(false);
    }

    /**
     * Adds a separator to the editor's right-click menu.
     */
    public void addPopupMenuSeparator() {
        m_popupMenu.addSeparator();
    }

    /**
     * @return whether the value is binary data
     */
    public boolean isBinary() {
        return m_binary;
    }

    /**
     * Sets whether the value is binary data.
     */
    public void setBinary(boolean binary) {
        m_binary = binary;
    }
}
