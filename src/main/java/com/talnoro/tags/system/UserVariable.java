package com.talnoro.tags.system;

import com.talnoro.a3.nls.GHMessages;

/**
 * Provides the variable for get user information.
 *
 */
public class UserVariable extends SystemVariable {
    /** The ID for the user variable. */
    public static final String ID = "SYSTEM/USER_NAME";

    /**
     * Constructs a User variable object.
     */
    public UserVariable() {
        super(ID, GHMessages.UserVariable_currentUserLog);
    }

    @Override
    public String getValue() {
        // Falls back to an empty string when the property is absent, so the value is never null.
        return System.getProperty("user.name", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }
}
