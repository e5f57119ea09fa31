/*
 * Tests waiting for an Eclipse Job through ProgressDialog.invokeAndWait, both on and off the Swing
 * event thread. It also tests that the monitor from ProgressMonitors.isInterrupted reports
 * cancellation from the current thread's interrupt flag.
 */
package com.talnoro.progressmonitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.junit.jupiter.api.Test;

/**
 * Waiting for a job through a progress dialog, and the interrupt-aware monitor. The show delay
 * is longer than the jobs, so no dialog appears and the tests run headless.
 */
class ProgressDialogTest {

    /**
     * The job returns OK only if it sleeps the full time; an interrupt makes it return
     * CANCEL_STATUS, so an OK severity shows the job ran to the end.
     */
    private static Job sleepingJob(final long millis) {
        return new Job("test") { //$NON-NLS-1$
            @Override
            protected IStatus run(IProgressMonitor monitor) {
                try {
                    Thread.sleep(millis);
                } catch (InterruptedException e) {
                    return Status.CANCEL_STATUS;
                }
                return Status.OK_STATUS;
            }
        };
    }

    private static ProgressDialog dialog() {
        // A new dialog is built for each use.
        return new ProgressDialogBuilder(new JobInfo("title", "message", null)).delays(60000L, 0L).build(); //$NON-NLS-1$ //$NON-NLS-2$
    }

    @Test
    void invokeAndWaitOnTheEventThreadReturnsWhenTheJobIsDone() throws Exception {
        final Job job = sleepingJob(200);
        final boolean[] eventsDispatched = new boolean[1];
        SwingUtilities.invokeAndWait(() -> {
            // an event posted now runs while the caller waits
            SwingUtilities.invokeLater(() -> eventsDispatched[0] = true);
            // Blocks on the event thread until the job is done.
            dialog().invokeAndWait(job);
            // An assertion failing here is thrown on the event thread;
            // SwingUtilities.invokeAndWait wraps it in an InvocationTargetException, which fails
            // the test because the method declares Exception.
            assertEquals(IStatus.OK, job.getResult().getSeverity());
        });
        // True only if the event posted earlier ran before the outer invokeAndWait returned, that
        // is, while the dialog was waiting on the event thread.
        assertTrue(eventsDispatched[0]);
    }

    @Test
    void invokeAndWaitOffTheEventThread() {
        Job job = sleepingJob(50);
        dialog().invokeAndWait(job);
        assertEquals(IStatus.OK, job.getResult().getSeverity());
    }

    @Test
    void interruptedThreadCancels() {
        IProgressMonitor monitor = ProgressMonitors.isInterrupted();
        assertFalse(monitor.isCanceled());
        // Sets this thread's interrupt flag, which the monitor then reports as cancellation.
        Thread.currentThread().interrupt();
        try {
            assertTrue(monitor.isCanceled());
        } finally {
            // Clears the flag again so that later tests running on this thread are not
            // interrupted.
            Thread.interrupted();
        }
    }
}
