package com.talnoro.node;

/**
 * The kinds of action that can be performed on a node of a tree, each with the text shown for it
 * in menus.
 */
public enum NodeActionType {
    EDIT("Edit..."), //$NON-NLS-1$
    VIEW("View..."), //$NON-NLS-1$
    QUICK_TAG("Quick Tag"), //$NON-NLS-1$
    QUICK_TAG_FULL("Quick Tag (Full Path)"), //$NON-NLS-1$
    CLEAR_CONTENTS("Clear Contents"), //$NON-NLS-1$
    SELECT_TYPE("Select Type"), //$NON-NLS-1$
    SELECT_SCHEMA_CHILD("Add Schema Child"), //$NON-NLS-1$
    VALIDATE_SCHEMA("Validate Against Schema"), //$NON-NLS-1$
    COLLAPSE_FIELD_SCHEMA("Collapse Field"), //$NON-NLS-1$
    IMPORT_XML("Import XML..."), //$NON-NLS-1$
    EXPORT_XML("Export XML..."), //$NON-NLS-1$
    ADD_CHILD("Add Child"), //$NON-NLS-1$
    ADD_SIBLING("Add Sibling"), //$NON-NLS-1$
    INSERT_SIBLING("Insert Sibling"), //$NON-NLS-1$
    MOVE_UP("Move Up"), //$NON-NLS-1$
    MOVE_DOWN("Move Down"), //$NON-NLS-1$
    DELETE("Delete"), //$NON-NLS-1$
    CUT("Cut"), //$NON-NLS-1$
    COPY("Copy"), //$NON-NLS-1$
    PASTE("Paste"), //$NON-NLS-1$
    EXPAND_ALL("Expand All"), //$NON-NLS-1$
    COLLAPSE_ALL("Collapse All"); //$NON-NLS-1$

    private final String m_displayName;

    NodeActionType(String displayName) {
        m_displayName = displayName;
    }

    /**
     * @return the text shown for the action in menus.
     */
    public String getDisplayName() {
        return m_displayName;
    }
}
