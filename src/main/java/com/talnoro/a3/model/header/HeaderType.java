/*
 * Names the kind of header a HeaderInterface is built for.
 */
package com.talnoro.a3.model.header;

public enum HeaderType {
    PRODUCER,
    SEND_REQUEST,
    CONSUMER,
    MONITOR,
    BROWSER_SETTINGS,
    RESPONSE,
    SEND_REPLY,
    RECEIVE_REQUEST,
    RECEIVE_REPLY
}
