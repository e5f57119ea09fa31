/*
 * Menu action that applies a named schema and one of its roots to a message editor node by passing
 * the provider, schema name and root ID to MessageEditorActionUtils.applySchemaToNode along with
 * the tree and node.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaProvider;

import java.awt.event.ActionEvent;

/**
 * An action to change a message editor node to use a specified schema and
 * schema root.
 *
 */
public class SchemaRootAction extends AbstractMessageEditorAction
{
    /**
     * Schema name, root ID and provider are fixed at construction, so each root offered for a
     * schema needs its own action instance.
     */
    private final String         m_schemaName;
    private final String         m_rootID;
    private final SchemaProvider m_schemaProvider;

    /**
     * Create a new action.
     *
     * @param messageTree
     *            the message tree to operate on
     * @param node
     *            the node to activate the action for
     * @param schemaProvider
     *            the provider for the schema
     * @param schemaName
     *            the schema's name
     * @param rootActionName
     *            the name of the root action
     * @param rootID
     *            the id for the schema root
     */
    public SchemaRootAction( MessageTree messageTree, MessageFieldNode node, SchemaProvider schemaProvider, String schemaName, String rootActionName, String rootID )
    {
        // rootActionName only sets the action's display name; the root itself is identified by
        // rootID.
        super( rootActionName, messageTree, node );

        m_schemaProvider = schemaProvider;
        m_schemaName = schemaName;
        m_rootID = rootID;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // The tree and node come from the base action as passed to the constructor.
        MessageEditorActionUtils.applySchemaToNode( getTree(), this.m_schemaProvider, getNode(), this.m_schemaName, this.m_rootID );
    }
}
