package com.talnoro.progressmonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * Progress monitors for work that has no progress display.
 */
public final class ProgressMonitors {

    private ProgressMonitors() {
    }

    /**
     * A monitor that shows nothing and reports the work as cancelled once the thread asking is
     * interrupted (or it is cancelled itself).
     */
    public static IProgressMonitor isInterrupted() {
        return new NullProgressMonitor() {
            @Override
            public boolean isCanceled() {
                return super.isCanceled() || Thread.currentThread().isInterrupted();
            }
        };
    }
}
