/*
 * Pairs a message field node with the string shown for it in the tree and a fixed flag saying
 * whether that string may be edited. Only the string can change after construction.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Holds the value shown in the message tree for a message field node.
 */
public class MessageTreeValue {
	
    /** the associated value */
    private String value = null;
    
    /** whether the value should be editable */
    private final boolean editable;
    
    /**
     * Fixed at construction and not checked for null, so callers that dereference it rely on a
     * node having been supplied.
     */
    private final MessageFieldNode messageFieldNode;

    /**
     * Constructs a new MessageTreeValue with an initial value.
     * @param value the initial value
     * @param editable whether it can be edited
     * @param messageFieldNode the message field node to which the value relates
     */
    public MessageTreeValue(String value, boolean editable, MessageFieldNode messageFieldNode) {
        this.value = value;
        this.editable = editable;
        this.messageFieldNode = messageFieldNode;
    }

    /** 
     * Returns whether or not the value is null.
     * @return whether the value is null.
     */
    public boolean isNullValue(){
        // Only null counts; an empty string is a real value.
        if(value == null){
            return true;
        }
        else{
            return false;
        }
    }
    
    /**
     * Returns whether or not the value is editable.
     * @return <code>true</code> if the value can be edited, <code>false</code> otherwise.
     */
    public boolean isEditable(){
        return editable;
    }
    
    /**
     * Returns the value
     * @return the value
     */
    public String getValue() {
        return value;
    }

    /** 
     * Sets the value.
     * @param value the new value
     */
    public void setValue(String value){
        this.value = value;
    }
    
    /**
     * Returns the model field node associated with the value.
     * @return the model field node.
     */
    public MessageFieldNode getMessageFieldNode() {
        return messageFieldNode;
    }
}
