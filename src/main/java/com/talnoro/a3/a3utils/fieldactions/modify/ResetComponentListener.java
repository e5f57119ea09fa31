package com.talnoro.a3.a3utils.fieldactions.modify;

/**
 * This interface is implemented by clients who are interested in the updates
 * made to the <code>ResetComponent</code>.
 */
public interface ResetComponentListener {
	/**
     * Called when there is an update to the <code>ResetComponent</code>.
     */
	public void componentUpdated();
}
