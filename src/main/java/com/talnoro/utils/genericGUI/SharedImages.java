/*
 * The images several screens share, each with its path in the jar. ImageRegistry loads them.
 */
package com.talnoro.utils.genericGUI;

public enum SharedImages {
    NEW("new.png"), //$NON-NLS-1$
    COPY("copy.png"), //$NON-NLS-1$
    CUT("cut.png"), //$NON-NLS-1$
    PASTE("paste.png"), //$NON-NLS-1$
    DELETE("delete.png"), //$NON-NLS-1$
    CHECK("check.png"), //$NON-NLS-1$
    TAGS("tags.gif"); //$NON-NLS-1$

    private static final String IMAGE_FOLDER = "com/talnoro/utils/genericGUI/images/"; //$NON-NLS-1$

    private final String m_path;

    SharedImages(String fileName) {
        m_path = IMAGE_FOLDER + fileName;
    }

    /** The classpath path of the image. */
    public String getPath() {
        return m_path;
    }
}
