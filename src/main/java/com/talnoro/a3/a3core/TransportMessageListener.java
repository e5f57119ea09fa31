/*
 * Callback for TransportMessageEvents, with a destroy hook for ending the listener.
 */
package com.talnoro.a3.a3core;

public interface TransportMessageListener
{
    public void onMessage(TransportMessageEvent evt);
    
    public void destroy();
}
