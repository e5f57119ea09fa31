/*
 * An icon with a smaller overlay icon painted over its lower right corner.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;

public class DecoratedIcon implements Icon {

    /** The corner the decoration is painted in; the screens use the lower right one. */
    public enum Location {
        LOWER_RIGHT
    }

    private final Icon m_base;
    private final Icon m_decoration;

    public DecoratedIcon(Icon base, Icon decoration, Location location) {
        m_base = base;
        m_decoration = decoration;
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        m_base.paintIcon(c, g, x, y);
        m_decoration.paintIcon(c, g, x + getIconWidth() - m_decoration.getIconWidth(), y + getIconHeight() - m_decoration.getIconHeight());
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
