package com.talnoro.swing;

/**
 * A component with an edit in progress that its container can end before it acts on the data.
 */
public interface EditController {

    /**
     * Ends the edit in progress, keeping its value.
     *
     * @return false if the edit could not end, for example because its value is not valid
     */
    boolean stopEditing();

    /**
     * Ends the edit in progress, dropping its value.
     */
    void cancelEditing();
}
