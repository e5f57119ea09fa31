package com.talnoro.rule.gui;

import javax.swing.JComponent;

/**
 * A component in a Rule Dialog.
 */
public interface RuleComponent {
    /**
     * @return The title of the component
     */
    String getTitle();

    /**
     * @return The component to add to the rule dialog.
     */
    JComponent getComponent();

    /**
     * Help user navigate to this component. One should call this when they want to
     * focus on this component.
     */
    void focusOn();
}
