/*
 * Plain copy store action that adds only its persisted type key "Copy" and a localised display
 * name, leaving input selection and processing to StoreAction.
 */
package com.talnoro.fieldactions.store.copy;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.store.StoreAction;

public class CopyStoreAction extends StoreAction {

    public static final String SERIALIZED_TYPE = "Copy"; //$NON-NLS-1$
    public static final String DISPLAY_NAME = GHMessages.CopyAction_displayName;

    @Override
    public String getType() {
        return SERIALIZED_TYPE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

}
