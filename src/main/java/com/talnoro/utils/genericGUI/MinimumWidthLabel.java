/*
 * A label that layouts may shrink below its text's width.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Dimension;

import javax.swing.JLabel;

public class MinimumWidthLabel extends JLabel {

    public MinimumWidthLabel(String text) {
        super(text);
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(0, getPreferredSize().height);
    }
}
