/*
 * Callback through which a transport hands TransportEvents to a consumer; destroy is the final
 * call, made once on removal.
 */
package com.talnoro.a3.a3core;

public interface TransportListener {
    /**
     * Removes any references held to other objects to enable them to be
     * garbage collected. This method should only be called once when the
     * listener is being removed from a Transport.
     */
    void destroy();

    /**
     * Receives messages from the transport.
     * @param msg the message that has been received from the transport.
     */
    public void onMessage(TransportEvent msg);
}
