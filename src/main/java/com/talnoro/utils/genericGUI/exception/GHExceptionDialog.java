/*
 * Modal error dialog for a message and/or an exception. The message shows first; when there is an
 * exception its stack trace is available behind a Details button. Built through a Builder and
 * shown with showDialog.
 */
package com.talnoro.utils.genericGUI.exception;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Window;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

public final class GHExceptionDialog {

    private static final String DEFAULT_TITLE = "Error"; //$NON-NLS-1$

    /**
     * What the dialog shows: a message, an exception, a title and the parent to centre on.
     */
    public static class Builder {
        private final Throwable m_throwable;
        private final String m_message;
        private String m_title = DEFAULT_TITLE;
        private Component m_parent;

        public Builder(String message) {
            this(null, message);
        }

        /** The message is the exception's own. */
        public Builder(Throwable throwable) {
            this(throwable, null);
        }

        public Builder(Throwable throwable, String message) {
            m_throwable = throwable;
            m_message = message;
        }

        public Builder title(String title) {
            m_title = title;
            return this;
        }

        public Builder parent(Component parent) {
            m_parent = parent;
            return this;
        }

        /** The text shown above the details: the message, else the exception's message or class. */
        public String getMessage() {
            if (m_message != null) {
                return m_message;
            }
            if (m_throwable == null) {
                return ""; //$NON-NLS-1$
            }
            String message = m_throwable.getLocalizedMessage();
            return message != null ? message : m_throwable.getClass().getName();
        }

        /** The stack trace of the exception, or null without one. */
        public String getDetails() {
            if (m_throwable == null) {
                return null;
            }
            StringWriter out = new StringWriter();
            m_throwable.printStackTrace(new PrintWriter(out));
            return out.toString();
        }
    }

    private GHExceptionDialog() {
    }

    /**
     * Shows the dialog described by the builder and waits until it is closed.
     */
    public static void showDialog(Builder builder) {
        final JPanel panel = new JPanel(new BorderLayout(0, 5));
        JTextArea message = new JTextArea(builder.getMessage());
        message.setEditable(false);
        message.setOpaque(false);
        message.setLineWrap(true);
        message.setWrapStyleWord(true);
        message.setColumns(40);
        panel.add(message, BorderLayout.NORTH);

        String details = builder.getDetails();
        if (details != null) {
            final JScrollPane detailsPane = new JScrollPane(new JTextArea(details));
            detailsPane.setPreferredSize(new Dimension(500, 200));
            detailsPane.setVisible(false);
            final JButton toggle = new JButton("Details >>"); //$NON-NLS-1$
            toggle.addActionListener(e -> {
                boolean show = !detailsPane.isVisible();
                detailsPane.setVisible(show);
                toggle.setText(show ? "Details <<" : "Details >>"); //$NON-NLS-1$ //$NON-NLS-2$
                Window window = SwingUtilities.getWindowAncestor(panel);
                if (window != null) {
                    window.pack();
                }
            });
            JPanel buttonPanel = new JPanel(new BorderLayout());
            buttonPanel.add(toggle, BorderLayout.WEST);
            panel.add(buttonPanel, BorderLayout.CENTER);
            panel.add(detailsPane, BorderLayout.SOUTH);
        }

        JOptionPane.showMessageDialog(builder.m_parent, panel, builder.m_title, JOptionPane.ERROR_MESSAGE);
    }
}
