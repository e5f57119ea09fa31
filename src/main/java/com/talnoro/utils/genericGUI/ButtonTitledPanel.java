/*
 * A framed panel whose title is a button, usually a check box that switches the framed content
 * on and off. The content goes into getContentPane().
 */
package com.talnoro.utils.genericGUI;

import java.awt.BorderLayout;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;

public class ButtonTitledPanel extends JPanel {

    private final JPanel m_contentPane = new JPanel();

    /** A panel titled by the button, with an empty content pane. */
    public ButtonTitledPanel(AbstractButton titleButton) {
        super(new BorderLayout());
        JPanel frame = new JPanel(new BorderLayout());
        frame.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEtchedBorder(),
                BorderFactory.createEmptyBorder(2, 2, 2, 2)));
        frame.add(m_contentPane, BorderLayout.CENTER);
        add(titleButton, BorderLayout.NORTH);
        add(frame, BorderLayout.CENTER);
    }

    /** A panel titled by the button, holding the given content. */
    public ButtonTitledPanel(AbstractButton titleButton, JComponent content) {
        this(titleButton);
        m_contentPane.setLayout(new BorderLayout());
        m_contentPane.add(content, BorderLayout.CENTER);
    }

    /** The pane inside the frame that holds the content. */
    public JPanel getContentPane() {
        return m_contentPane;
    }
}
