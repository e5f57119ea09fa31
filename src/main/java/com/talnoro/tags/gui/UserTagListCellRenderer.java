/*
 * List renderer that draws every entry with the user-tag icon and outlines in red any entry whose
 * text is not a tag in the store.
 */
package com.talnoro.tags.gui;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.user.UserTagUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

/**
 * Renders user tags.
 */
public class UserTagListCellRenderer extends DefaultListCellRenderer {

    /**
     * A plain red outline, since the compound border has no inner border.
     */
    private static final Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), null);

    private final TagDataStore m_tagDataStore;

    private final JComponent m_component;

    public UserTagListCellRenderer(TagDataStore tds, JComponent component) {
        super();
        m_tagDataStore = tds;
        m_component = component;
    }

    @Override
    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
        // The superclass runs first to set text and colours, and the icon and border set after it
        // override its choices.
        super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        setIcon(UserTagUtils.TEST_SCOPE_DESCRIPTOR_TEMPLATE.getIcon());
        // The red border appears only when the owning component is enabled and the value is
        // non-null, with the value's toString used as the tag name to look up. Otherwise the
        // border is cleared.
        if( m_component.isEnabled() && value != null && !m_tagDataStore.contains(value.toString())) {
            setBorder(s_errorBorder);
        } else {
            setBorder(null);
        }
        return this;
    }
}
