/*
 * One part of a CompletenessDialog's input: whether it is complete enough for OK to be enabled,
 * and a last check when OK is pressed.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.event.ChangeListener;

public interface CompletenessContribution {

    /** Whether this part of the input is complete. */
    boolean isComplete();

    /** Checked when OK is pressed: a message saying why the input cannot be accepted, or null. */
    String vetoComplete();

    /** Registers a listener told whenever isComplete may have changed. */
    void addChangeListener(ChangeListener listener);
}
