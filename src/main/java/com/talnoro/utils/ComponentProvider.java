package com.talnoro.utils;

import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Makes the text components that a panel lays out.
 */
public interface ComponentProvider {

    /**
     * @return a new text component
     */
    JTextComponent createJTextComponent();

    /**
     * @return a new text component placed inside externalComp, which shows its error state
     */
    JTextComponent createInternalJTextComponent(JComponent externalComp);
}
