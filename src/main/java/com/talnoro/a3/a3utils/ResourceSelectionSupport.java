/*
 * Lets a Swing caller show a dialog for choosing a resource and read or preset the chosen path.
 */
package com.talnoro.a3.a3utils;

import javax.swing.JComponent;

/**
 * Support for selecting a resource using a resource tree dialog 
 *
 */
public interface ResourceSelectionSupport {

    /**
     * Shows a dialog that enables the user to select a resource.
     * 
     * @param parent parent component of the dialog.
     */
    boolean showDialog(JComponent parent);
    
    String getSelectedPath();
    void setSelectedPath(String path);
}
