package com.talnoro.swing;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.CompoundBorder;
import javax.swing.border.TitledBorder;

/**
 * Builds the borders the screens share.
 */
public final class SwingFactory {

    private SwingFactory() {
    }

    /**
     * A titled etched border with 5 pixels of space inside.
     */
    public static CompoundBorder createTitledBorder(String title) {
        return createTitledBorder(title, true);
    }

    /**
     * A titled etched border with 5 pixels of space inside; the title is greyed out when the
     * section it frames is disabled.
     */
    public static CompoundBorder createTitledBorder(String title, boolean enabled) {
        TitledBorder titled = BorderFactory.createTitledBorder(BorderFactory.createEtchedBorder(), title);
        if (!enabled) {
            titled.setTitleColor(UIManager.getColor("Label.disabledForeground")); //$NON-NLS-1$
        }
        return BorderFactory.createCompoundBorder(titled, BorderFactory.createEmptyBorder(5, 5, 5, 5));
    }
}
