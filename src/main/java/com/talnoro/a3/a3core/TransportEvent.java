/*
 * Carries one notification from a transport to a TransportListener, along with the source
 * transport's ID. The notification is either a received message of type MESSAGE_RECEIVED_OK or an
 * informational error. All public constructors pass through to the six-argument one.
 */
package com.talnoro.a3.a3core;

import com.talnoro.a3.a3utils.A3ErrorMessage;

import java.util.EventObject;

public class TransportEvent extends EventObject {
    public enum Type {
        MESSAGE_RECEIVED_OK, INFORMATION, NO_MORE_MESSAGES, MESSAGES_RESUMED;
    }

    private transient A3Message m_message = null;
    private transient String m_error = null;
    private final int m_errorLevel;
    private transient String m_transportID;
    private transient Type m_type = Type.MESSAGE_RECEIVED_OK;

    public TransportEvent(Object source, A3Message message, String transportId) {
        // Message events carry no error text and use -1 as the error level.
        this(source, transportId, Type.MESSAGE_RECEIVED_OK, message, null, -1);
    }

    public TransportEvent(Object o, String error, String transportId) {
        // The error level defaults to 2 when the caller gives none.
        this(o, error, 2, transportId);
    }

    public TransportEvent(Object o, String error, int errorLevel, String transportId) {
        // The error text is also wrapped as a message body, so getMessage is non-null for
        // INFORMATION events; a null text gives an empty body.
        this(o, transportId, Type.INFORMATION, A3ErrorMessage.asMessage(error), error, errorLevel);
    }

    public TransportEvent(Object o, String transportId, Type type, A3Message msg, String error, int errorLevel) {
        super(o);
        m_type = type;
        m_message  = msg;
        m_error     = error;
        m_errorLevel = errorLevel;
        m_transportID = transportId;
    }

    public String getError() {
        return m_error;
    }

    public int getErrorLevel() {
        return m_errorLevel;
    }

    public Type getType() {
        return m_type;
    }

    public A3Message getMessage() {
        return m_message;
    }

    public String getTransportID() {
        return m_transportID;
    }
}
