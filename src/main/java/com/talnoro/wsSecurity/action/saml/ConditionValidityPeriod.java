package com.talnoro.wsSecurity.action.saml;

import com.talnoro.config.Config;

import java.util.Date;

/**
 * When an assertion is valid: between two fixed times, or, with relative values, from a number of
 * seconds before to a number of seconds after the time it is issued.
 */
public class ConditionValidityPeriod {
    private Date notBefore;
    private Date notOnOrAfter;
    private int numSecondsBefore;
    private int numSecondsAfter;
    private boolean useRelativeValues;

    public Date getNotBefore() {
        return notBefore;
    }

    public void setNotBefore(Date notBefore) {
        this.notBefore = notBefore;
    }

    public Date getNotOnOrAfter() {
        return notOnOrAfter;
    }

    public void setNotOnOrAfter(Date notOnOrAfter) {
        this.notOnOrAfter = notOnOrAfter;
    }

    public int getNumSecondsBefore() {
        return numSecondsBefore;
    }

    public void setNumSecondsBefore(int numSecondsBefore) {
        this.numSecondsBefore = numSecondsBefore;
    }

    public int getNumSecondsAfter() {
        return numSecondsAfter;
    }

    public void setNumSecondsAfter(int numSecondsAfter) {
        this.numSecondsAfter = numSecondsAfter;
    }

    public boolean isUseRelativeValues() {
        return useRelativeValues;
    }

    public void setUseRelativeValues(boolean useRelativeValues) {
        this.useRelativeValues = useRelativeValues;
    }

    /**
     * @return the start of the period for an assertion issued at the given time, or null
     */
    Date getStart(Date issued) {
        return useRelativeValues ? new Date(issued.getTime() - numSecondsBefore * 1000L) : notBefore;
    }

    /**
     * @return the end of the period for an assertion issued at the given time, or null
     */
    Date getEnd(Date issued) {
        return useRelativeValues ? new Date(issued.getTime() + numSecondsAfter * 1000L) : notOnOrAfter;
    }

    void save(Config c) {
        c.set("relative", useRelativeValues); //$NON-NLS-1$
        c.set("secondsBefore", numSecondsBefore); //$NON-NLS-1$
        c.set("secondsAfter", numSecondsAfter); //$NON-NLS-1$
        if (notBefore != null) {
            c.set("notBefore", notBefore.getTime()); //$NON-NLS-1$
        }
        if (notOnOrAfter != null) {
            c.set("notOnOrAfter", notOnOrAfter.getTime()); //$NON-NLS-1$
        }
    }

    void restore(Config c) {
        useRelativeValues = c.getBoolean("relative", false); //$NON-NLS-1$
        numSecondsBefore = c.getInt("secondsBefore", 0); //$NON-NLS-1$
        numSecondsAfter = c.getInt("secondsAfter", 0); //$NON-NLS-1$
        long nb = c.getLong("notBefore", -1); //$NON-NLS-1$
        long na = c.getLong("notOnOrAfter", -1); //$NON-NLS-1$
        notBefore = nb == -1 ? null : new Date(nb);
        notOnOrAfter = na == -1 ? null : new Date(na);
    }
}
