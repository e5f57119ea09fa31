/*
 * A mutable event record with a source, an integer ID (normally one of the four constants), an
 * optional argument, a configuring flag and a message type ID. Every field has a public setter.
 * The same instance is passed to each listener in turn, so any listener can change what later
 * listeners see.
 */
package com.talnoro.a3.a3core;

public class A3GUIPaneEvent {
	/**
	 * Event ID representing that the schema root has changed.
	 */
	public static final int SCHEMA_ROOT_CHANGED = 0;

	/**
	 * Event ID representing that the schema has changed.
	 */
	public static final int SCHEMA_CHANGED = 1;

	/**
	 * Event ID representing that contents of the editor have changed.
	 */
	public static final int CONTENTS_CHANGED = 2;

	/**
	 * Event ID representing that the message type has been selected. The
	 * message type is passed as the argument to the A3GUIPaneEvent, see
	 * {@link #getArg()}.
	 */
	public static final int MESSAGE_TYPE_SELECTED = 3;

	private Object m_source = null;
	private int m_id = -1;
	private Object m_arg = null;
	private boolean m_isConfiguring = false;
	/**
	 * No constructor sets this field, so it stays null unless setMessageTypeID is called, as
	 * A3GUIPane.fireMessageTypeSelected does.
	 */
	private String m_messageTypeID;

	public A3GUIPaneEvent(Object source, int id, Object arg,
			boolean isConfiguring) {
		setSource(source);
		setId(id);
		setArg(arg);
		setConfiguring(isConfiguring);
	}

	/**
	 * This is a convenience constructor for events that carry no argument: the argument is set to
	 * null.
	 */
	public A3GUIPaneEvent(Object source, int id, boolean isConfiguring) {
		this(source, id, null, isConfiguring);
	}

	public Object getArg() {
		return m_arg;
	}

	public void setArg(Object arg) {
		m_arg = arg;
	}

	public int getId() {
		return m_id;
	}

	public void setId(int id) {
		m_id = id;
	}

	public Object getSource() {
		return m_source;
	}

	public void setSource(Object source) {
		m_source = source;
	}

	public boolean isConfiguring() {
		return m_isConfiguring;
	}

	public void setConfiguring(boolean isConfiguring) {
		m_isConfiguring = isConfiguring;
	}

	public String getMessageTypeID() {
		return m_messageTypeID;
	}

	public void setMessageTypeID(String messageTypeID) {
		m_messageTypeID = messageTypeID;
	}

}
