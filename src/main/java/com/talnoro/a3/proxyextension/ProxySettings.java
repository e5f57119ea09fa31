/*
 * A proxy's host and port as strings; getPortInt gives -1 when the port is not an integer, such as
 * "".
 */
package com.talnoro.a3.proxyextension;

public interface ProxySettings {
    /**
     * @return the proxy host.
     */
    String getHost();

    /**
     * @return the port.
     */
    String getPort();

    default int getPortInt() {
        try {
            return Integer.parseInt(getPort());
        } catch (NumberFormatException e) {
        }
        return -1;
    }
}
