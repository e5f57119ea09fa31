package com.talnoro.swing.ui;

import javax.swing.JOptionPane;

/**
 * The option pane the screens show their message, confirm and input dialogs with.
 */
public class GHOptionPane extends JOptionPane {

    private static final long serialVersionUID = 1L;
}
