/*
 * A label that layouts may shrink below its text's width; when its text does not fit, the whole
 * text shows as its tooltip.
 */
package com.talnoro.utils.genericGUI;

import java.awt.Dimension;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

public class MinimumWidthLabel extends JLabel {

    public MinimumWidthLabel(String text) {
        super(text);
        // Registers with the tooltip manager; the text comes from getToolTipText(MouseEvent).
        setToolTipText(""); //$NON-NLS-1$
    }

    @Override
    public Dimension getMinimumSize() {
        return new Dimension(0, getPreferredSize().height);
    }

    @Override
    public String getToolTipText(MouseEvent event) {
        return getWidth() < getPreferredSize().width ? getText() : null;
    }
}
