/*
 * Renders tag-name cells. A name whose description in the store equals a fixed marker string is
 * drawn as an unknown tag, with the given icon, grey text and a tooltip. Any other name gets its
 * icon from TagUtils and black text.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;

import java.awt.Color;
import java.awt.Component;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class TagNameTableCellRenderer extends DefaultTableCellRenderer {

    private final TagDataStore m_store;
    private final Icon m_unknownTagIcon;

    public TagNameTableCellRenderer(TagDataStore store, Icon unknownTagIcon) {
        m_store = store;
        m_unknownTagIcon = unknownTagIcon;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table,
                                                   Object value,
                                                   boolean isSelected,
                                                   boolean hasFocus,
                                                   int row,
                                                   int column) {

        if (value instanceof String) {
            String tagName = (String)value;

            // Whether a tag is unknown is decided only by comparing the store's description with
            // this fixed string.
            boolean unknownTag = "tempTagDes%*&$".equals(m_store.getDescription(tagName));

            if (unknownTag) {
                setIcon(m_unknownTagIcon);
                setForeground(Color.LIGHT_GRAY);
                setToolTipText(GHMessages.TagNameTableCellRenderer_notExistTag);
            }
            else {
                setIcon(TagUtils.getIcon(tagName, m_store));
                setForeground(Color.BLACK);
                setToolTipText(null);
            }
        }
        else {
            // Non-string values lose the icon, but their colour and tooltip stay as set for the
            // previous cell, because one renderer instance draws every cell.
            setIcon(null);
        }

        // Called after the settings above. The superclass sets the text, and for a selected row it
        // replaces the foreground with the table's selection colour, so grey and black appear only
        // on unselected rows.
        super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

        return this;
    }



}
