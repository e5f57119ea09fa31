/*
 * Provides the comment section of a rule dialog: one text field fills the panel, getComment
 * returns its text, and focusOn moves focus into it.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.nls.GHMessages;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A component on which the user can write a rule comment.
 */
public final class RuleCommentComponent extends JPanel implements RuleComponent {
    private final JTextField m_commentField = new JTextField();

    public RuleCommentComponent() {
        super();
        setLayout(new BorderLayout());
        add(m_commentField, BorderLayout.CENTER);
    }

    public String getComment() {
        // The text is returned exactly as typed, without trimming.
        return m_commentField.getText();
    }

    @Override
    public String getTitle() {
        return GHMessages.RuleCommentComponent_comment;
    }

    @Override
    public JComponent getComponent() {
        return this;
    }

    @Override
    public void focusOn() {
        // Focus is requested on the text field, not the panel, so the user can type straight away.
        m_commentField.requestFocusInWindow();
    }
}
