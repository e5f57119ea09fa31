/*
 * Supplies the message definition behind a message editor and optional extensions to its schema
 * menus. Only getMessageDefinition must be implemented; the defaults offer no wizard runner, add
 * no menu items and report that a schema cannot be applied.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.Envelope;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.gui.NodeActionMenu;

import java.awt.Component;
import java.util.List;

public interface SchemaPopupMenuProvider
{ 
    /**
     * Shared instance that keeps every default and returns a null message definition.
     */
    public static final SchemaPopupMenuProvider NONE = new SchemaPopupMenuProvider()
    {
        @Override
        public Envelope<MessageFieldNode> getMessageDefinition()
        {
            return null;
        }
    };

    Envelope<MessageFieldNode> getMessageDefinition();
    
    default ISchemaWizardRunner getSchemaWizardRunner()
    {
        return ISchemaWizardRunner.NONE;
    }
    
    /**
     * SchemaActionHandler calls this for read-only menus with a non-null node, after the menu has
     * been initialised.
     */
    default void addMenuItems(NodeActionMenu menu, Component parent, MessageTree messageTree, MessageFieldNode node)
    {
        //do nothing
    }

    default boolean canApplySchema(MessageFieldNode rootNode, SchemaType[] types, List<String> errorStrings)
    {
        return false;
    }
}
