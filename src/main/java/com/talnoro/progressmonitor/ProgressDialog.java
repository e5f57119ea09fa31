/*
 * Runs an Eclipse job and waits for it. A modal dialog with the job's title and message, a busy
 * progress bar and a Cancel button appears once the job has run for the show delay, and stays at
 * least the minimum show time. Cancel, or closing the dialog, cancels the job. On the event
 * dispatch thread, events keep being dispatched while the caller waits, so the screens still paint.
 */
package com.talnoro.progressmonitor;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog.ModalityType;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;

/**
 * Shows the progress of a job that the caller waits for. Made by {@link ProgressDialogBuilder}.
 */
public class ProgressDialog {

    private final JobInfo m_info;
    private final Component m_parent;
    private final long m_showDelay;
    private final long m_minimumShowTime;

    /** Set on the event dispatch thread only. */
    private JDialog m_dialog;
    private long m_shownAt;
    private boolean m_finished;

    ProgressDialog(JobInfo info, Component parent, long showDelay, long minimumShowTime) {
        m_info = info;
        m_parent = parent;
        m_showDelay = showDelay;
        m_minimumShowTime = minimumShowTime;
    }

    /**
     * Schedules the job and returns once it is done.
     */
    public void invokeAndWait(final Job job) {
        final boolean onEventThread = SwingUtilities.isEventDispatchThread();
        final SecondaryLoop loop = onEventThread ? Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop() : null;

        final Timer showTimer = new Timer((int) Math.max(0, Math.min(Integer.MAX_VALUE, m_showDelay)), e -> {
            if (!m_finished) {
                show(job);
            }
        });
        showTimer.setRepeats(false);

        job.addJobChangeListener(new JobChangeAdapter() {
            @Override
            public void done(IJobChangeEvent event) {
                job.removeJobChangeListener(this);
                SwingUtilities.invokeLater(() -> finish(showTimer, loop));
            }
        });

        if (onEventThread) {
            m_finished = false;
            showTimer.start();
            job.schedule();
            // finish runs on this thread, so it cannot exit the loop before it is entered
            loop.enter();
        } else {
            SwingUtilities.invokeLater(() -> {
                m_finished = false;
                showTimer.start();
            });
            job.schedule();
            try {
                job.join();
            } catch (InterruptedException e) {
                job.cancel();
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Shows the modal dialog; returns when it is closed.
     */
    private void show(final Job job) {
        Window owner = m_parent == null || m_parent instanceof Window ? (Window) m_parent : SwingUtilities.getWindowAncestor(m_parent);
        m_dialog = new JDialog(owner, m_info.getTitle(), ModalityType.APPLICATION_MODAL);
        final JButton cancel = new JButton(UIManager.getString("OptionPane.cancelButtonText")); //$NON-NLS-1$
        cancel.addActionListener(e -> {
            cancel.setEnabled(false);
            job.cancel();
        });
        m_dialog.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
        m_dialog.addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                cancel.doClick();
            }
        });

        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        JPanel buttons = new JPanel();
        buttons.add(cancel);
        JPanel content = new JPanel(new BorderLayout(0, 8));
        content.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        content.add(new JLabel(m_info.getMessage(), m_info.getIcon(), JLabel.LEADING), BorderLayout.NORTH);
        content.add(bar, BorderLayout.CENTER);
        content.add(buttons, BorderLayout.SOUTH);
        m_dialog.setContentPane(content);
        m_dialog.pack();
        m_dialog.setSize(Math.max(m_dialog.getWidth(), 350), m_dialog.getHeight());
        m_dialog.setLocationRelativeTo(m_parent);
        m_shownAt = System.currentTimeMillis();
        m_dialog.setVisible(true);
    }

    /**
     * Runs on the event dispatch thread once the job is done: closes the dialog, after the rest of
     * its minimum show time, and lets the waiting caller go on.
     */
    private void finish(Timer showTimer, final SecondaryLoop loop) {
        m_finished = true;
        showTimer.stop();
        if (m_dialog == null) {
            exit(loop);
            return;
        }
        long remaining = m_minimumShowTime - (System.currentTimeMillis() - m_shownAt);
        if (remaining <= 0) {
            close(loop);
        } else {
            Timer closeTimer = new Timer((int) Math.min(Integer.MAX_VALUE, remaining), e -> close(loop));
            closeTimer.setRepeats(false);
            closeTimer.start();
        }
    }

    private void close(SecondaryLoop loop) {
        m_dialog.dispose();
        m_dialog = null;
        exit(loop);
    }

    private static void exit(SecondaryLoop loop) {
        if (loop != null) {
            loop.exit();
        }
    }
}
