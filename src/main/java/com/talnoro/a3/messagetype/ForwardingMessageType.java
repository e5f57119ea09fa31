/*
 * Base for message types that pass every call on to another MessageType. delegate() is asked again
 * on each call, so a subclass may change the target over time and override only the methods whose
 * answer it needs to change.
 */
package com.talnoro.a3.messagetype;

import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaType;

public abstract class ForwardingMessageType implements MessageType {

    protected abstract MessageType delegate();

    @Override
    public String getID() {
        return delegate().getID();
    }

    @Override
    public String getDisplayName() {
        return delegate().getDisplayName();
    }

    @Override
    public String getSchema(final String currentSchemaName) {
        return delegate().getSchema(currentSchemaName);
    }

    @Override
    public SchemaType[] getSchemaTypes() {
        return delegate().getSchemaTypes();
    }

    @Override
    public Root getDefaultRoot(final String schemaName) {
        return delegate().getDefaultRoot(schemaName);
    }
}
