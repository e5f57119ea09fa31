/*
 * Holds, in final fields, the owner component, title, OK-button text and description used to show
 * the tag value dialog.
 */
package com.talnoro.tags.edittime;

import com.talnoro.a3.nls.GHMessages;

import java.awt.Component;
import java.awt.Window;

import javax.swing.SwingUtilities;

/**
 * Provides container properties for showing the edit-time tag value dialog. 
 */
public final class UIProperties {

    private final Component m_component;
    private final String m_title;

	private final String m_okText;
	private final String m_dialogDescription;
    
    public UIProperties(Component c, String title, String okText, String dialogDescription) {
        
        // Component, title and OK text are required; the description may be null.
        if (isNull(c, title, okText)) {
            throw new IllegalArgumentException(GHMessages.UIProperties_cannotCreateUIProperties);
        }

        this.m_component = c;
        this.m_title = title;
        this.m_okText = okText;
        this.m_dialogDescription = dialogDescription;
    }

    /**
     * Resolved from the component on each call; SwingUtilities returns null when the component has
     * no window ancestor.
     */
    public Window getWindow() {
        return SwingUtilities.windowForComponent(m_component);
    }

    public String getTitle() {
        return m_title;
    }

    public String getOkText() {
    	return m_okText;
    }
    
    public String getDialogDescription() {
    	return m_dialogDescription;
    }

    /**
     * True if any argument is null; called with no arguments it returns false.
     */
    public static boolean isNull(Object ... objs) {
        for (Object o : objs) {
            if (o == null) {
                return true;
            }
        }
        return false;
    }
}
