package com.talnoro.a3.a3core;

import com.greenhat.vie.comms.proxy.Proxy;

/**
 * The result of a contribution of a {@link Proxy.Activity}
 */
public interface ActivityContributionResult {

	/**
	 * Returns the contributed {@link Proxy.Activity}.
	 *
	 * @return the contributed {@link Proxy.Activity}
	 */
	Proxy.Activity getActivity();

	/**
	 * Returns true if a proxy is required for the contributed {@link Proxy.Activity}.
	 *
	 * @see #getReasonRequired()
	 *
	 * @return true if a proxy is required, else false
	 */
	boolean isProxyRequired();

	/**
	 * Returns the (optional) reason for requiring a proxy.
	 *
	 * @return the (optional) reason for requiring a proxy
	 */
	String getReasonRequired();

}
