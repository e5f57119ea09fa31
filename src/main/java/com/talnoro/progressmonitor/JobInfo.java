package com.talnoro.progressmonitor;

import javax.swing.Icon;

/**
 * What a progress dialog says about the job it watches: a title, a message and an icon.
 */
public class JobInfo {

    private final String m_title;
    private final String m_message;
    private final Icon m_icon;

    /**
     * @param title the title of the dialog
     * @param message the line above the progress bar
     * @param icon the icon beside the message, may be null
     */
    public JobInfo(String title, String message, Icon icon) {
        m_title = title;
        m_message = message;
        m_icon = icon;
    }

    public String getTitle() {
        return m_title;
    }

    public String getMessage() {
        return m_message;
    }

    public Icon getIcon() {
        return m_icon;
    }
}
