/*
 * Receives a value edit aimed at one message model column.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

public interface UpdateProcessor
{
	public void setValueAt(Object value, MessageModelColumns col);
}
