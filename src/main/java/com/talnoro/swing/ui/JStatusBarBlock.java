package com.talnoro.swing.ui;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * One sunken block of a {@link JStatusBar}, holding one component such as a message label.
 */
public class JStatusBarBlock extends JPanel {

    private static final long serialVersionUID = 1L;

    public JStatusBarBlock(JComponent component) {
        super(new BorderLayout());
        setBorder(BorderFactory.createCompoundBorder(BorderFactory.createLoweredBevelBorder(), BorderFactory.createEmptyBorder(1, 3, 1, 3)));
        add(component, BorderLayout.CENTER);
    }
}
