/*
 * A top-level window of the screens, named after the kind of window it is (for example
 * "fieldEditor"), so windows of one kind can be told apart.
 */
package com.talnoro.utils.genericGUI;

import javax.swing.JFrame;

public class GHJFrame extends JFrame {

    /**
     * @param windowType the kind of window, set as the frame's name
     * @param title the title
     */
    public GHJFrame(String windowType, String title) {
        super(title);
        setName(windowType);
    }
}
