/*
 * A strip of components, some aligned to the left edge and some to the right, such as the button
 * row of a dialog.
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;

import javax.swing.JPanel;

public class LeftAndRightSidePanel extends JPanel {

    private final JPanel m_left = new JPanel(new FlowLayout(FlowLayout.LEFT));
    private final JPanel m_right = new JPanel(new FlowLayout(FlowLayout.RIGHT));

    public LeftAndRightSidePanel() {
        super(new BorderLayout());
        add(m_left, BorderLayout.WEST);
        add(m_right, BorderLayout.EAST);
    }

    /** Adds the component after those already on the left side. */
    public void addToLeftSide(Component component) {
        m_left.add(component);
        revalidate();
    }

    /** Adds the component after those already on the right side. */
    public void addToRightSide(Component component) {
        m_right.add(component);
        revalidate();
    }
}
