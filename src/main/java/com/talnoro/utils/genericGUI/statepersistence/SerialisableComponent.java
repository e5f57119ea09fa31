/*
 * A component whose state (column widths, settings...) can be saved as a string and put back.
 */
package com.talnoro.utils.genericGUI.statepersistence;

public interface SerialisableComponent {

    /** Puts back a state given by serialiseInternalState; null when there is none. */
    void restoreInternalState(String state);

    /** The component's state as a string, or null. */
    String serialiseInternalState();
}
