/*
 * Supplies a new, unconfigured MessagePropertyEditor on every createEditor call, with no caching.
 */
package com.talnoro.a3.a3GUI;

/**
 * Creates the standard message property editor
 */
public class StandardMessagePropertyEditorFactory implements MessagePropertyEditorFactory  {

    public MessagePropertyEditor createEditor() {
        return new MessagePropertyEditor();
    }

}
