package com.talnoro.utils.gui;

import javax.swing.JComponent;

/**
 * Told when an input widget that checks its own value goes into or out of its error state, so a
 * dialog can, for example, refuse to close while any of its widgets is in error.
 */
public interface ErrorWidgetListener {

    /**
     * @param source the widget whose state changed
     * @param inErrorState true if its value is now refused
     */
    void errorStateChanged(JComponent source, boolean inErrorState);
}
