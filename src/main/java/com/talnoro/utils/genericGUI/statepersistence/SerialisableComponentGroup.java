/*
 * A component made of several serialisable parts whose state can be saved either for this one
 * instance or for all instances alike.
 */
package com.talnoro.utils.genericGUI.statepersistence;

public interface SerialisableComponentGroup {

    /**
     * Puts back a state given by serialiseInternalState.
     *
     * @param isPerInstance true when the state belongs to this instance only
     */
    void restoreInternalState(String state, boolean isPerInstance);

    /**
     * The group's state as a string.
     *
     * @param isPerInstance true when the state is saved for this instance only
     */
    String serialiseInternalState(boolean isPerInstance);
}
