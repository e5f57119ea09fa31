package com.talnoro.a3.a3utils;

/**
 * Each value is null while the external proxy is disabled, so callers must handle null.
 */
public interface ExternalProxySource {

	/**
	 * Get the domain of the external proxy service provider.  For example 'proxy.example'
	 * 
	 * @return the domain of the external proxy service provider. Note: this will return
	 *         null if the external proxy is disabled (and not connected)
	 */
	public String getDomain();

	/**
	 * Get the environment of the external proxy service provider.  For example 'development'
	 * 
	 * @return the environment of the external proxy service provider. Note: this will return
	 *         null if the external proxy is disabled (and not connected)
	 */
	public String getEnvironment();

	/**
	 * Get the base URL of the external proxy service provider.  For example 'http://proxy.example:8085'
	 * 
	 * @return the the base URL of the external proxy service provider. Note: this will return
	 *         null if the external proxy is disabled (and not connected)
	 */
	public String getRtcpBaseURL();

}
