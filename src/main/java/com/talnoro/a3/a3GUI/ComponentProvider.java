package com.talnoro.a3.a3GUI;

import com.talnoro.utils.genericGUI.GHTextComponent;

import javax.swing.JComponent;

/**
 * A provider of text components.
 */
public interface ComponentProvider {

    /**
     * Creates a new free standing JTextComponent.
     * @return the tailored JTextComponent (or sub-classed)
     */
    GHTextComponent createJTextComponent();

    /**
     * Creates a new internal frame editor.
     * @param parent used as a parent object of the text field created
     * @return the internal frame editor JTextComponent (or sub-classed)
     */
    GHTextComponent createInternalJTextComponent(JComponent parent);

}
