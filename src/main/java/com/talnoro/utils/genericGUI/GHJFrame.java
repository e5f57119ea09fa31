/*
 * A top-level window of the screens, named after the kind of window it is (for example
 * "fieldEditor"), so windows of one kind can be told apart. It opens at its default size, centred
 * on the screen.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.JFrame;

public abstract class GHJFrame extends JFrame {

    /**
     * @param windowType the kind of window, set as the frame's name
     * @param title the title
     */
    public GHJFrame(String windowType, String title) {
        super(title);
        setName(windowType);
        setSize(getDefaultWidth(), getDefaultHeight());
        GeneralGUIUtils.centreOnScreen(this);
    }

    /**
     * The width the frame opens at. Called from the constructor, before a subclass's own fields
     * are set.
     */
    protected abstract int getDefaultWidth();

    /**
     * The height the frame opens at. Called from the constructor, before a subclass's own fields
     * are set.
     */
    protected abstract int getDefaultHeight();
}
