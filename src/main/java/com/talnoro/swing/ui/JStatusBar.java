package com.talnoro.swing.ui;

import java.awt.BorderLayout;

import javax.swing.BoxLayout;
import javax.swing.JPanel;

/**
 * A status bar for the bottom of a window: a main block that takes the spare width, then sub
 * blocks on the right in the order they are added.
 */
public class JStatusBar extends JPanel {

    private static final long serialVersionUID = 1L;

    private final JPanel m_subBlocks = new JPanel();

    public JStatusBar(JStatusBarBlock mainBlock) {
        super(new BorderLayout(2, 0));
        m_subBlocks.setLayout(new BoxLayout(m_subBlocks, BoxLayout.X_AXIS));
        add(mainBlock, BorderLayout.CENTER);
        add(m_subBlocks, BorderLayout.EAST);
    }

    /**
     * Adds a block to the right of those already there.
     */
    public void addSubBlock(JStatusBarBlock block) {
        m_subBlocks.add(block);
        revalidate();
    }
}
