/*
 * Carries the string form of dropped data; the text is set once in the constructor and only read
 * afterwards.
 */
package com.talnoro.tags.gui.components;

public class DropTargetTextEvent {
	private String m_text;

	/**
	 * @param text - the string representation of the drop data.
	 */
	public DropTargetTextEvent(String text) {
		m_text = text;		
	}
	
	/**
	 * @return the text data of the last drop event
	 */
	public String getText() {
		return m_text;		
	}
}
