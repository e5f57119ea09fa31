/*
 * The platform's menu shortcut modifier: Ctrl on most platforms, Command on the Mac.
 */
package com.talnoro.utils.genericGUI;

import java.awt.GraphicsEnvironment;
import java.awt.Toolkit;
import java.awt.event.InputEvent;

public final class KeyUtils {

    private KeyUtils() {
    }

    /**
     * The shortcut modifier as an old-style mask (as KeyEvent.getModifiers gives), e.g.
     * InputEvent.CTRL_MASK; Ctrl when there is no display.
     */
    @SuppressWarnings("deprecation")
    public static int getPortableControlMask() {
        if (GraphicsEnvironment.isHeadless()) {
            return InputEvent.CTRL_MASK;
        }
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
    }

    /**
     * The shortcut modifier as an extended mask (as InputEvent.getModifiersEx gives), e.g.
     * InputEvent.CTRL_DOWN_MASK; Ctrl when there is no display.
     */
    public static int getPortableControlDownMask() {
        if (GraphicsEnvironment.isHeadless()) {
            return InputEvent.CTRL_DOWN_MASK;
        }
        return Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx();
    }

    /** Whether the shortcut modifier was held down during the event. */
    public static boolean isPortableControlDown(InputEvent e) {
        return (e.getModifiersEx() & getPortableControlDownMask()) != 0;
    }
}
