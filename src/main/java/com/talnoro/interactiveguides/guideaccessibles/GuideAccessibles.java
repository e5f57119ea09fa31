package com.talnoro.interactiveguides.guideaccessibles;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JComponent;

/**
 * Marks components for interactive guides, and collects the marked ones of a component tree.
 * The marks are kept as client properties of the components.
 */
public final class GuideAccessibles {

    private static final String ID_KEY = "guideAccessible.id"; //$NON-NLS-1$
    private static final String ACCESSIBLE_KEY = "guideAccessible"; //$NON-NLS-1$
    private static final String CONTAINER_NAME_KEY = "guideAccessible.containerName"; //$NON-NLS-1$

    private GuideAccessibles() {
    }

    /**
     * Marks the component as reachable under the id, through the given accessible.
     */
    public static void setGuideAccessible(JComponent component, String id, GuideAccessible accessible) {
        component.putClientProperty(ID_KEY, id);
        component.putClientProperty(ACCESSIBLE_KEY, accessible);
    }

    /**
     * Marks the component as reachable under the id.
     *
     * @return the component
     */
    public static JComponent guideEnable(JComponent component, String id) {
        setGuideAccessible(component, id, new GuideAccessible(component));
        return component;
    }

    /**
     * Names the container, so the ids of the marked components inside it are taken within that
     * name.
     */
    public static void setGuideAccessibleContainerName(JComponent container, String name) {
        container.putClientProperty(CONTAINER_NAME_KEY, name);
    }

    /**
     * Registers the component, if marked, then, within the component's name if it has one, what a
     * {@link GuideAccessibleContainer} registers itself and everything inside it.
     */
    public static void registerAll(Component component, RegistrationContext context) {
        RegistrationContext inner = context;
        if (component instanceof JComponent) {
            JComponent jc = (JComponent) component;
            Object accessible = jc.getClientProperty(ACCESSIBLE_KEY);
            if (accessible instanceof GuideAccessible) {
                context.register((String) jc.getClientProperty(ID_KEY), (GuideAccessible) accessible);
            }
            Object name = jc.getClientProperty(CONTAINER_NAME_KEY);
            if (name instanceof String) {
                inner = context.child((String) name);
            }
        }
        if (component instanceof GuideAccessibleContainer) {
            ((GuideAccessibleContainer) component).registerGuideAccessibles(inner);
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                registerAll(child, inner);
            }
        }
    }
}
