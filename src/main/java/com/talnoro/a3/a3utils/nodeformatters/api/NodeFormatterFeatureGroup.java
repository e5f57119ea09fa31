/*
 * Immutable description of a group of node formatters: an ID, display name, description and icon
 * path, each stored once by the constructor and returned unchanged by its getter. The constructor
 * does no checks, so any of the four values may be null.
 */
package com.talnoro.a3.a3utils.nodeformatters.api;

/**
 * Used to describe a set of node formatters with similar functionality.
 *
 */
public class NodeFormatterFeatureGroup {
    public static final String EXTENSION_POINT_ID = "node.formatter.feature.group";

    private final String m_groupID;
    private final String m_name;
    private final String m_description;
    private final String m_iconPath;

    public String getGroupID() {
        return m_groupID;
    }

    public String getName() {
        return m_name;
    }

    public String getDescription() {
        return m_description;
    }

    public String getIconPath() {
        return m_iconPath;
    }

    public NodeFormatterFeatureGroup( String groupID, String name, String description, String iconPath ) {
        m_groupID = groupID;
        m_name = name;
        m_description = description;
        m_iconPath = iconPath;
    }

}
