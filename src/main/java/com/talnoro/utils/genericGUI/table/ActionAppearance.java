/*
 * The name, icon and tooltip of a table action, made with a Builder.
 */
package com.talnoro.utils.genericGUI.table;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.Icon;

/**
 * Holds the name, icon and tooltip that AbstractTableAction hands to its AbstractAction
 * constructor and short description. The Builder gathers them through chained setters that each
 * return the builder, and build copies them into an instance that cannot change. Any value never
 * set stays null, and AbstractTableAction skips a null tooltip.
 */
public final class ActionAppearance {

    private final String m_name;
    private final Icon m_icon;
    private final String m_tooltip;

    private ActionAppearance(Builder builder) {
        m_name = builder.m_name;
        m_icon = builder.m_icon;
        m_tooltip = builder.m_tooltip;
    }

    public String getName() {
        return m_name;
    }

    public Icon getIcon() {
        return m_icon;
    }

    public String getTooltip() {
        return m_tooltip;
    }

    public static class Builder {
        private String m_name;
        private Icon m_icon;
        private String m_tooltip;

        public Builder name(String name) {
            m_name = name;
            return this;
        }

        public Builder icon(Icon icon) {
            m_icon = icon;
            return this;
        }

        /** The icon at the classpath path. */
        public Builder icon(String path) {
            // GeneralGUIUtils.getIcon runs when this setter is called, not in build, and a later
            // call to either icon overload replaces its result.
            m_icon = GeneralGUIUtils.getIcon(path);
            return this;
        }

        public Builder tooltip(String tooltip) {
            m_tooltip = tooltip;
            return this;
        }

        public ActionAppearance build() {
            return new ActionAppearance(this);
        }
    }
}
