/*
 * A menu item for an action that MenuUtils may turn into a submenu: when other entries are filed
 * under the path that ends at this item, a submenu of that name takes its place and the item
 * becomes the submenu's first entry.
 */
package com.talnoro.utils.genericGUI.menu;

import javax.swing.Action;
import javax.swing.JMenuItem;

public class ExpandingMenuItem extends JMenuItem {

    private String m_segment;

    public ExpandingMenuItem(Action action) {
        super(action);
    }

    /** The last segment of the path the item was filed under, or null. */
    public String getSegment() {
        return m_segment;
    }

    void setSegment(String segment) {
        m_segment = segment;
    }
}
