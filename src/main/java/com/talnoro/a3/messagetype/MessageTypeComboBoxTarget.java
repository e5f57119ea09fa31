/*
 * One-method callback through which an object is handed the MessageTypeComboBox.
 */
package com.talnoro.a3.messagetype;

/**
 * Gives interested object the ability to be notified (and hold a reference to)
 * the combo box that displays the available message types.
 * 
 */
public interface MessageTypeComboBoxTarget {

    void setMessageTypeComboBox(MessageTypeComboBox comboBox);

}
