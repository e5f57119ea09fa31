/*
 * An icon with a smaller overlay icon painted over one of its corners.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class DecoratedIcon implements Icon {

    /** The corner the decoration is painted in. */
    public enum Location {
        UPPER_LEFT, UPPER_RIGHT, LOWER_LEFT, LOWER_RIGHT
    }

    private final Icon m_base;
    private final Icon m_decoration;
    private final Location m_location;

    public DecoratedIcon(Icon base, Icon decoration, Location location) {
        m_base = base;
        m_decoration = decoration;
        m_location = location;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        m_base.paintIcon(c, g, x, y);
        int dx = x;
        int dy = y;
        if (m_location == Location.UPPER_RIGHT || m_location == Location.LOWER_RIGHT) {
            dx = x + getIconWidth() - m_decoration.getIconWidth();
        }
        if (m_location == Location.LOWER_LEFT || m_location == Location.LOWER_RIGHT) {
            dy = y + getIconHeight() - m_decoration.getIconHeight();
        }
        m_decoration.paintIcon(c, g, dx, dy);
    }

    @Override
    public int getIconWidth() {
        return Math.max(m_base.getIconWidth(), m_decoration.getIconWidth());
    }

    @Override
    public int getIconHeight() {
        return Math.max(m_base.getIconHeight(), m_decoration.getIconHeight());
    }
}
