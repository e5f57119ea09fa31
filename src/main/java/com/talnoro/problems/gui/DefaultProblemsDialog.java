/*
 * Shows a model's problems in a modal dialog, with a message above them and buttons below, and
 * records how the user left it. The buttons leave through close, which stores the cancelled flag
 * and then disposes. Only OK or Yes stores false; No, Cancel and a Go To that runs an action all
 * store true. Closing the window by its frame keeps the starting value. The optional Go To button
 * is enabled only while the table has a selected problem.
 */
package com.talnoro.problems.gui;

import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A modal dialog listing problems under a message. The user accepts or cancels; wasCancelled
 * tells which. With a go-to factory, a button takes the user to the selected problem's source.
 */
public class DefaultProblemsDialog extends JDialog {

    private static final long serialVersionUID = 1L;

    private final ProblemsPanel m_problemsPanel = new ProblemsPanel();
    /**
     * Starts true, so closing the window by its frame, which does not pass through close, reads as
     * cancelled.
     */
    private boolean m_cancelled = true;

    /**
     * Creates a dialog with OK and Cancel buttons.
     */
    public DefaultProblemsDialog(Component owner, String title, String message, ProblemsModel problems, GoToProblemActionFactory goToFactory) {
        this(owner, title, message, problems, goToFactory, JOptionPane.OK_CANCEL_OPTION);
    }

    /**
     * @param optionType JOptionPane.YES_NO_OPTION for Yes and No buttons, otherwise OK and Cancel
     */
    public DefaultProblemsDialog(Component owner, String title, String message, ProblemsModel problems, final GoToProblemActionFactory goToFactory, int optionType) {
        // The owner is the component itself when it is a window, otherwise its window ancestor. A
        // null owner gives a dialog with no owner. APPLICATION_MODAL blocks the application's
        // other windows while the dialog is shown.
        super(owner instanceof Window ? (Window) owner : owner == null ? null : SwingUtilities.getWindowAncestor(owner), title, ModalityType.APPLICATION_MODAL);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        m_problemsPanel.setProblemsModel(problems);

        JPanel content = new JPanel(new BorderLayout(5, 5));
        content.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
        content.add(new JLabel(message), BorderLayout.NORTH);
        content.add(m_problemsPanel, BorderLayout.CENTER);

        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        if (goToFactory != null) {
            final JButton goTo = new JButton("Go To"); //$NON-NLS-1$
            // Stays disabled until the selection listener below sees a selected problem.
            goTo.setEnabled(false);
            final ProblemsTable table = m_problemsPanel.getProblemsTable();
            table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                @Override
                public void valueChanged(ListSelectionEvent e) {
                    goTo.setEnabled(table.getSelectedProblem() != null);
                }
            });
            goTo.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Problem problem = table.getSelectedProblem();
                    // With no selection, or with no action from the factory for the problem's
                    // source, the dialog stays open and nothing happens.
                    Action action = problem == null ? null : goToFactory.getGoToAction(problem.getSource());
                    if (action != null) {
                        // Closes the dialog as cancelled before running the action, so
                        // wasCancelled returns true after a Go To.
                        close(true);
                        action.actionPerformed(e);
                    }
                }
            });
            buttons.add(goTo);
        }
        // Any option type other than YES_NO_OPTION gets OK and Cancel; for example
        // OK_CANCEL_OPTION and YES_NO_CANCEL_OPTION both do.
        boolean yesNo = optionType == JOptionPane.YES_NO_OPTION;
        buttons.add(createButton(yesNo ? "Yes" : "OK", false)); //$NON-NLS-1$ //$NON-NLS-2$
        buttons.add(createButton(yesNo ? "No" : "Cancel", true)); //$NON-NLS-1$ //$NON-NLS-2$
        content.add(buttons, BorderLayout.SOUTH);

        setContentPane(content);
        pack();
    }

    /**
     * @return true unless the user accepted the dialog.
     */
    public boolean wasCancelled() {
        return m_cancelled;
    }

    /**
     * cancels is the value close stores: false for the OK or Yes button, true for the Cancel or No
     * button.
     */
    private JButton createButton(String text, final boolean cancels) {
        JButton button = new JButton(text);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close(cancels);
            }
        });
        return button;
    }

    private void close(boolean cancelled) {
        // The flag is set before dispose, so a caller that reads wasCancelled once the modal
        // dialog has closed sees the choice of the button that was pressed.
        m_cancelled = cancelled;
        dispose();
    }
}
