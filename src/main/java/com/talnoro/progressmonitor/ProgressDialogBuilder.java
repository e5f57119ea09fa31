package com.talnoro.progressmonitor;

import java.awt.Component;

/**
 * Sets up a {@link ProgressDialog}.
 */
public class ProgressDialogBuilder {

    private final JobInfo m_info;
    private Component m_parent;
    private long m_showDelay;
    private long m_minimumShowTime;

    public ProgressDialogBuilder(JobInfo info) {
        m_info = info;
    }

    /**
     * Sets the component the dialog is centred on and owned by.
     */
    public ProgressDialogBuilder parent(Component parent) {
        m_parent = parent;
        return this;
    }

    /**
     * @param showDelay how many milliseconds the job runs before the dialog appears, so that short
     *            jobs show none
     * @param minimumShowTime how many milliseconds an appearing dialog stays at least, so that it
     *            does not flash
     */
    public ProgressDialogBuilder delays(long showDelay, long minimumShowTime) {
        m_showDelay = showDelay;
        m_minimumShowTime = minimumShowTime;
        return this;
    }

    public ProgressDialog build() {
        return new ProgressDialog(m_info, m_parent, m_showDelay, m_minimumShowTime);
    }
}
