/*
 * Stand-in for JIDE's commercial CommandBar (com.jidesoft.action), which no registry serves
 * (jide-oss gives the rest of JIDE): a plain tool bar.
 */
package com.jidesoft.action;

import javax.swing.JToolBar;

/**
 * A tool bar of command buttons.
 */
public class CommandBar extends JToolBar {

    private static final long serialVersionUID = 1L;
}
