/*
 * Describes how an action kind appears and is edited: display name, dialog title, icon path,
 * activator id, description, and a factory for its editor given tag data, context info and the
 * preceding actions.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.util.List;

public interface WSSecurityActionUI
{
    public String getDisplayName();

    public String getDialogTitle();

    public String getIconPath();

    public String getActivatorID();

    public String getDisplayDescription();

    public WSSecurityActionEditor createEditor( TagDataStore tagDataStore, ObservableMap contextInfo, List<WSSecurityActionObject> precedingObjects);
}
