/*
 * Stand-in for the host workbench's UI, which is not part of this plug-in: just enough for the
 * plug-in's code to compile and run outside the host.
 */
package com.talnoro.eclipse.ui.utils;

import com.talnoro.eclipse.ui.IWorkbenchPage;

import java.awt.GraphicsEnvironment;

import javax.swing.JOptionPane;

/**
 * Switches a page to another perspective after the user agrees. The stand-in has no perspectives:
 * it only asks.
 */
public final class PerspectiveSwitcher {

    private PerspectiveSwitcher() {
    }

    /**
     * Asks the user, with the message, whether to switch to the perspective for the action.
     *
     * @return true if the user agreed; false without a display
     */
    public static boolean doSwitchUserConfirm(IWorkbenchPage page, String perspectiveId, String actionName, String message) {
        if (GraphicsEnvironment.isHeadless()) {
            return false;
        }
        return JOptionPane.showConfirmDialog(null, message, actionName, JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
    }
}
