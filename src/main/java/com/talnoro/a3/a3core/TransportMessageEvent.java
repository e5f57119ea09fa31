/*
 * Carries one transport notification to listeners: either a received A3Message with its transport
 * ID and optional formatter, or an error text with a level. Every constructor funnels into the
 * seven-argument one, which stores the id, message, error and level directly and sets the
 * transport ID and formatter through private setters. Message constructors give id 0 and error
 * level -1 with no error, and error constructors give id INFORMATION and no message.
 */
package com.talnoro.a3.a3core;

import java.util.EventObject;

public class TransportMessageEvent
extends EventObject
{
    /**
     * Java serialization skips the transient fields, so a deserialized event keeps only the error
     * level and has null or zero in the rest.
     */
    private transient A3Message m_message = null;
    private transient String m_error = null;
    private final int m_errorLevel;
    private transient String m_formatter = null;
    private transient String m_transportID;
    private transient int m_id = 0;
    
    /**
     * These values serve as event ids, and the three-argument error constructor also passes
     * NO_MORE_MESSAGES as an error level.
     */
    public static final int MESSAGE_RECEIVED_OK = 0;
    public static final int INFORMATION = 1;
    public static final int NO_MORE_MESSAGES = 2;
    
    public TransportMessageEvent(Object source,
                                 A3Message message,
                                 String transportID) {
        this(source, 0, message, null, -1, transportID, null);
    }
    
    public TransportMessageEvent(Object source,
                                 A3Message message,
                                 String transportID,
                                 String formatter) {
        this(source, 0, message, null, -1, transportID, formatter);
    }
    
    public TransportMessageEvent(Object source,
            String error, 
            String transportID) {
       // Yields id INFORMATION (1) with error level NO_MORE_MESSAGES (2).
       this(source, error, NO_MORE_MESSAGES, transportID);
   }
    
    public TransportMessageEvent(Object source,
                                 String error, 
                                 int errorLevel,
                                 String transportID) {
    	this(source, INFORMATION, null, error, errorLevel, transportID, null);
    }

    public TransportMessageEvent(Object source,
    							 int id,
                                 A3Message message,
                                 String error, 
                                 int errorLevel,
                                 String transportID,
                                 String formatter) {
        super(source);
        m_id = id;
        m_message = message;
        m_error = error;
        m_errorLevel = errorLevel;
        X_setTransportID(transportID);
        X_setFormatter(formatter);
    }

    public String getError() {
        return (m_error);
    }
    
    public int getErrorLevel() {
        return m_errorLevel;
    }
    
    public String getFormatter() {
        return (m_formatter);
    }
    
    public int getID() {
    	return m_id;
    }
    
    public A3Message getMessage() {
        return (m_message);
    }
    
    public String getTransportID() {
        return (m_transportID);
    }
    
    private void X_setFormatter(String p_formatter) {
        this.m_formatter = p_formatter;
    }
    
    private void X_setTransportID(String transportID) {
        m_transportID = transportID;
    }
}
