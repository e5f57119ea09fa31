package com.talnoro.swing.filechooser;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * The file chooser the screens open. It can start on a given file or folder and offer a filter
 * for one file extension.
 */
public class GHFileChooser extends JFileChooser {

    private static final long serialVersionUID = 1L;

    /**
     * A chooser for files, starting at the default location.
     */
    public GHFileChooser() {
        this(null, null);
    }

    /**
     * A chooser for files.
     *
     * @param defaultFile the file or folder to start on, may be null
     * @param extension an extension, such as "xml", whose files the chosen filter shows; may be null
     */
    public GHFileChooser(File defaultFile, String extension) {
        this(defaultFile, extension, true, false);
    }

    /**
     * @param defaultFile the file or folder to start on, may be null
     * @param extension an extension, such as "xml", whose files the chosen filter shows; may be null
     * @param filesSelectable whether files can be chosen
     * @param directoriesSelectable whether folders can be chosen
     */
    public GHFileChooser(File defaultFile, String extension, boolean filesSelectable, boolean directoriesSelectable) {
        if (filesSelectable && directoriesSelectable) {
            setFileSelectionMode(FILES_AND_DIRECTORIES);
        } else if (directoriesSelectable) {
            setFileSelectionMode(DIRECTORIES_ONLY);
        } else {
            setFileSelectionMode(FILES_ONLY);
        }
        if (extension != null) {
            setFileFilter(new FileNameExtensionFilter(extension.toUpperCase() + " (*." + extension + ")", extension)); //$NON-NLS-1$ //$NON-NLS-2$
        }
        if (defaultFile != null) {
            setDefaultFile(defaultFile);
        }
    }

    /**
     * Starts the chooser on the file: a folder becomes the current folder, a file is selected in
     * its folder.
     */
    public void setDefaultFile(File file) {
        if (file.isDirectory()) {
            setCurrentDirectory(file);
        } else {
            setCurrentDirectory(file.getAbsoluteFile().getParentFile());
            setSelectedFile(file);
        }
    }
}
