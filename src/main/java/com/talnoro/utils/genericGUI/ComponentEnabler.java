/*
 * A component whose editing controls can be switched on and off as a whole.
 */
package com.talnoro.utils.genericGUI;

public interface ComponentEnabler {

    /** Enables or disables the component's controls. */
    void setEnabled(boolean enabled);
}
