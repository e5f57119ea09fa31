/*
 * Adds what an HTTP proxy needs on top of host and port: credentials, an NTLM domain and a
 * keep-alive switch.
 */
package com.talnoro.a3.proxyextension;

public interface HttpProxySettings extends ProxySettings {
    /**
     * @return the username to use to authenticate with the proxy.
     */
    String getUsername();

    /**
     * @return the password for the username to authenticate with the proxy.
     */
    String getPassword();

    /**
     * @return the domain for NTLM authentication with the proxy.
     */
    String getNtlmDomain();

    /**
     * Determine whether connection keep alives should be disabled.
     *
     * @return true if connection keep alives should be disabled.
     */
    boolean disableConnectionKeepAlive();
}
