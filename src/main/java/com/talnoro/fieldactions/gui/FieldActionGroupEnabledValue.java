/*
 * Holds one integer state for a field action group's enabled status, which
 * FieldActionGroupEnabledRenderer reads; the constants name the expected states, but setState
 * accepts any int without checking.
 */
package com.talnoro.fieldactions.gui;

/**
 * Models the enabled or disabled state of a <code>FieldActionGroup</code>
 *
 */
public class FieldActionGroupEnabledValue {
    
    public static final int ALL_ENABLED = 0;
    public static final int PARTIALLY_ENABLED = 1;
    public static final int ALL_DISABLED = 2;
    public static final int NO_ACTIONS = 3;
    
    private int m_state = 0;
    
    public FieldActionGroupEnabledValue(final int value) {        
        
        setState(value);
    }
    
    public int getState() {
        return m_state;
    }
    
    public void setState(final int state) {
        this.m_state = state;
    }
    

    
}
