/*
 * Store action that copies a field's type rather than its value, letting the user choose between
 * the meta type and the schema type. Two flags choose the input function in getInput.
 * restoreSubState and saveSubState persist the flags under their own keys. equals and hashCode
 * include the flags, so two actions that differ only in this choice compare unequal.
 */
package com.talnoro.fieldactions.store.copy;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldValueProvider;
import com.talnoro.fieldactions.store.StoreAction;

public class CopyTypeStoreAction extends StoreAction {
    public static final String SERIALIZED_TYPE = "Copy Type"; //$NON-NLS-1$
    public static final String DISPLAY_NAME = GHMessages.CopyTypeAction_displayName;

    /**
     * These defaults match restoreSubState's fallbacks, so a new action and one restored from a
     * config without these keys both copy the meta type.
     */
    private boolean selMetaType = true;
    private boolean selSchemaType = false;

    @Override
    protected FieldValueProvider<FieldActionObject> getInput() {
        if (isSelMetaType()) {
            return FieldActionObjectAttribute.META_TYPE_FUNCTION;
        }
        if (isSelSchemaType()) {
            return FieldActionObjectAttribute.TYPE_FUNCTION;
        }
        return super.getInput();
    }

    @Override
    public String getType() {
        return SERIALIZED_TYPE;
    }

    @Override
    public String getDisplayName() {
        return DISPLAY_NAME;
    }

    private static final String META_TYPE = "selMetaType";  //$NON-NLS-1$
    private static final String SCHEMA_TYPE = "selSchemaType"; //$NON-NLS-1$

    @Override
    protected void restoreSubState(final Config config)  {
        setSelMetaType(config.getBoolean(META_TYPE, true));
        setSelSchemaType(config.getBoolean(SCHEMA_TYPE, false));
    }

    @Override
    public boolean saveSubState(final Config config ) {
        // The flags are written only when the superclass save succeeds, and its false result is
        // passed on unchanged.
        if (super.saveSubState(config)) {
            config.set(META_TYPE, isSelMetaType());
            config.set(SCHEMA_TYPE, isSelSchemaType());
            return true;
        }
        return false;
    }

    public boolean isSelMetaType() {
        return selMetaType;
    }

    public void setSelMetaType(boolean selMetaType) {
        this.selMetaType = selMetaType;
    }

    public boolean isSelSchemaType() {
        return selSchemaType;
    }

    public void setSelSchemaType(boolean selSchemaType) {
        this.selSchemaType = selSchemaType;
    }



    @Override
    public int hashCode() {
        int prime = 31;
        int result = super.hashCode();
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (selMetaType ? 1231 : 1237);
        result = prime * result + (selSchemaType ? 1231 : 1237);
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (!super.equals(obj))
            return false;
        if (getClass() != obj.getClass())
            return false;
        CopyTypeStoreAction other = (CopyTypeStoreAction) obj;
        if (this.selMetaType != other.selMetaType)
            return false;
        if (this.selSchemaType != other.selSchemaType)
            return false;
        return true;
    }

}
