package com.talnoro.type;

import com.talnoro.utils.GeneralUtils;

import javax.swing.Icon;

// The default TypeInfo
public class DefaultTypeInfo implements TypeInfo {
    /**
     * Loaded on first use; with a null icon string the lookup is retried on every call.
     */
    private Icon m_icon;

    public Icon getIcon() {
        if (m_icon == null) {
            m_icon = GeneralUtils.getIcon( getIconString() );
        }
        return m_icon;
    }

    public String getIconPath() {
        return getIconString();
    }

    /**
     * Subclasses override this to name a classpath image; null means no icon.
     */
    protected String getIconString() {
        // by default, there is no icon.
        return null;
    }

    public String getTip() {
        // by default, there is no tip.
        return null;
    }

    public TypeEditor createTypeEditorInstance() {
        return new DefaultTypeEditor();
    }
}
