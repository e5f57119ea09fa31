/*
 * Adds a schema-defined child to a message field node. SchemaChildAction is a SELECT_SCHEMA_CHILD
 * node action that carries the association definition of the child to add. processAddSchemaChild
 * creates the child from the parent, inserts it, applies the definition, sets its schema name,
 * trims namespace fields and maps it to the schema. If the schema was found, it then applies
 * schema properties from the parent. Placement follows the schema's definition order when the
 * schema maintains order, and the association's group number otherwise.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.utils.ObservableMap;

public class SchemaChildAction extends NodeAction
{
    final private AssocDef m_assocDef;

    public SchemaChildAction(String readableName, AssocDef ad)
    {
        super(readableName, NodeActionType.SELECT_SCHEMA_CHILD, false);

        // Rejecting null here guarantees getAssocDef never returns null.
        if (ad == null)
        {
            throw new IllegalArgumentException("SchemaChildAction must not be constructed with null AssocDef argument"); //$NON-NLS-1$
        }

        m_assocDef = ad;
    }

    public AssocDef getAssocDef()
    {
        return m_assocDef;
    }

    public static MessageFieldNode processAddSchemaChild(String schemaName, AssocDef m_assocDef, ObservableMap contextInfo, MessageFieldNodeSettings messageFieldNodeSettings, MessageFieldNode node)
    {
        SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();
        Schema schema = schemaProvider.getSchema(schemaName);
        // The child is created from the parent and inserted before the definition is applied, so
        // it already sits under its parent while it is configured.
        MessageFieldNode childNode = node.createNewNode();

        addChildAtSchemaDefinedIndex(node,childNode,schema,m_assocDef);

        MessageFieldNodeFactory.applyAssocDefToNode(schemaProvider, childNode, schema, m_assocDef, messageFieldNodeSettings);

        childNode.setSchemaName(schemaName);

        SchemaNodeUtils.removeUnnecessaryNamespaceFields(childNode);
        MessageSchemaMapper.mapToSchema(schemaProvider, childNode);

        // Properties are applied starting from the parent node, not the new child, and are skipped
        // when the schema name did not resolve.
        if (schema != null)
        {
            MessageSchemaPropertyListener.applyAllSchemaProperties(node,m_assocDef, contextInfo);
        }

        return childNode;

    }

    public static void addChildAtSchemaDefinedIndex(MessageFieldNode parentNode, MessageFieldNode childNode, Schema schema, AssocDef ad)
    {
        if (schema != null && ad != null && schema.isMaintainOrder())
        {
            Definition def = ad.getReferencedDefinition();
            if (def != null)
            {
                // For each existing child, the definition's children are walked in order until
                // either the new association or that child's association is met. Meeting the
                // child's association first means the child belongs earlier, so the scan moves on.
                // Meeting the new association first marks index i. If the child shares that
                // association, the index moves past it so the new child follows its own kind.
                // Otherwise both loops stop. Example: children A, B, definition order A, X, B,
                // adding X gives index 1, so A, X, B.
                int newPos = -1;
                boolean isAfter = false;
                for (int i = 0; i < parentNode.getChildCount(); ++i)
                {
                    AssocDef tmpAD = parentNode.getChild(i).getAssocDef();
                    for (AssocDef child : def.getChildrenRO())
                    {
                        if (child == ad)
                        {
                            newPos = i;
                            if (tmpAD == ad)
                            {
                                ++newPos;
                                continue;
                            }
                            isAfter = true;
                        }
                        else if (child != tmpAD)
                        {
                            continue;
                        }
                        break;
                    }
                    if (isAfter)
                    {
                        break;
                    }
                }
                // With no index found, or an index equal to the child count (the last child shares
                // the association), the child is appended.
                if (newPos >= 0 && newPos < parentNode.getChildCount())
                {
                    parentNode.addChild(childNode, newPos);
                    return;
                }
                parentNode.addChild(childNode);
                return;
            }
        }

        // Without ordered placement the association's group decides: -2 always inserts at index 0.
        int group = ad.getGroup(); // group to use for insertion position
        // -2 puts the child on top
        if(group == -2)
        {
            parentNode.addChild(childNode, 0);
        }
        else
        {
            if(group >= 0)
            {
                // The new child goes before the first existing child that is neither pinned to the
                // top (-2) nor in a group from 0 up to its own. Children without an association
                // count as -1 and also stop the scan. Example: group 1 with child groups -2, 0, 1,
                // 3 inserts at index 3, before the group-3 child.
                for(int i=0; i < parentNode.getChildCount(); ++i)
                {
                    AssocDef assocDef = parentNode.getChild(i).getAssocDef();
                    int childGroupValue = -1;
                    if(assocDef != null)
                    {
                        childGroupValue = assocDef.getGroup(); // the actual group value of the child
                    }

                    if(childGroupValue == -2 || (childGroupValue >= 0 && childGroupValue <= group))
                    {
                        continue;
                    }

                    parentNode.addChild(childNode,i);
                    return;
                }

                //If the position cannot be found then put it at the end
                parentNode.addChild(childNode);
                return;
            }

            // default behaviour
            parentNode.addChild(childNode);
        }
    }
}
