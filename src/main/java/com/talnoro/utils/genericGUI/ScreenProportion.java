/*
 * A fraction of the screen a window is sized to.
 */
package com.talnoro.utils.genericGUI;

public enum ScreenProportion {
    THIRD(3);

    private final int m_divisor;

    ScreenProportion(int divisor) {
        m_divisor = divisor;
    }

    /** This proportion of the given length, e.g. THIRD of 1920 is 640. */
    public int of(int length) {
        return length / m_divisor;
    }
}
