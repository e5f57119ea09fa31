/*
 * Describes one kind of message: an ID, a name for the UI, the schema it uses, the schema types it
 * offers and the root to start from within a named schema. MessageTypeUtils finds a type by
 * calling getSchema with null as the current schema name.
 */
package com.talnoro.a3.messagetype;

import com.talnoro.schema.Root;
import com.talnoro.schema.SchemaType;

public interface MessageType {

    /**
     * Get the ID for this message type.
     *
     * @return the ID.
     */
    String getID();

    /**
     * Get the name to be presented in the UI
     *
     * @return name
     */
    String getDisplayName();

    /**
     * Get the schema associated with this message type.
     *
     * @param currentSchemaName
     *            the name of the schema to be replaced by this one.
     * @return the schema name
     */
    String getSchema(String currentSchemaName);

    /**
     * Get the list of types available for this {@link MessageType}.
     *
     * @return the list of message types.
     */
    SchemaType[] getSchemaTypes();

    /**
     * Get the default root for this message.
     *
     * @param schemaName
     *            the name of the schema within which the default root should be
     *            located.
     * @return the default root.
     */
    Root getDefaultRoot(String schemaName);

}
