package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.Component;

/**
 * A component that an interactive guide can point the user at.
 */
public class GuideAccessible {

    private final Component m_component;

    /**
     * @param component the component, may be null while it is not built
     */
    public GuideAccessible(Component component) {
        m_component = component;
    }

    /**
     * @return the component, or null
     */
    public Component getComponent() {
        return m_component;
    }
}
