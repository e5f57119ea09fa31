/*
 * Immutable display details for a tag type. The icon is resolved from its path once, in the
 * constructor. The int color is read as RGB, with red in bits 16 to 23, green in bits 8 to 15,
 * blue in bits 0 to 7, and full opacity.
 */
package com.talnoro.tags;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.Icon;

public class DefaultTagDescriptor implements TagDescriptor, Serializable {

    private final String m_displayType;
    private final Icon m_icon;
    private final boolean m_transferable;
    private final Color m_color;
    
    public DefaultTagDescriptor(String type, String iconPath, int color, boolean transferable) {
        m_displayType = type;
        m_icon = GeneralGUIUtils.getIcon(iconPath);
        m_transferable = transferable;
        m_color = new Color(color);
    }
    
    @Override
    public String getDisplayType() {
        return m_displayType;
    }

    @Override
    public Icon getIcon() {
        return m_icon;
    }

    @Override
    public boolean isTransferable() {
        return m_transferable;
    }

    @Override
    public Color getColor() {
        return m_color;
    }
}
