/*
 * Adapts a GUI MessageTree to IAttachmentContainer so attachment processing can add schema
 * children to nodes of that tree and apply formatters or schemas to them. Each operation first
 * looks up schema data (the asset's referenced definition, a schema by name, or the container's
 * own schema and root) and does nothing, or returns null, when that data is missing.
 */
package com.talnoro.a3.a3utils.attachments;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyFormatterToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;

import java.util.Iterator;

/**
 * Adaptor of IAttachmentContainer for the GUI MessageTree version.
 */
class MessageTreeAdaptor implements IAttachmentContainer {

	private final MessageTree m_tree;
	
	public MessageTreeAdaptor(final MessageTree tree) {
		m_tree = tree;
	}



	
	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.attachments.IAttachmentContainer#addTemplateStructure(com.talnoro.a3.a3utils.MessageFieldNode, java.lang.String)
	 */
	@Override
	public MessageFieldNode addTemplateStructure(MessageFieldNode assetNode, String attachmentID) {

		// Without a referenced definition there are no template children to search.
		Definition definition = assetNode.getAssocDef().getReferencedDefinition();
		if (definition == null) {
			return null;
		}
		// Searches the direct children and grandchildren of the definition for the attachment ID
		for (Iterator<AssocDef> iterator = definition.getChildrenRO().iterator(); iterator.hasNext();) {
			AssocDef ad = iterator.next();
			// Each direct child is checked, then its own children, before the next direct child,
			// so a grandchild under an earlier child wins over a later direct child with the same
			// ID.
			if (attachmentID.equals(ad.getID())) {
				return m_tree.addSchemaChild(assetNode, ad);
			} else {
				for (Iterator<AssocDef> it2 = ad.getChildrenRO().iterator(); it2.hasNext();) {
					AssocDef ad2 = it2.next();
					if (attachmentID.equals(ad2.getID())) {
						// Even a grandchild match is passed with assetNode as its parent.
						return m_tree.addSchemaChild(assetNode, ad2);
					}
				}
			}
		}
		// Null means the ID was not found within two levels of the definition.
		return null;
	}




	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.attachments.IAttachmentContainer#applyContainer(com.talnoro.a3.a3utils.MessageFieldNode, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void applyContainer(MessageFieldNode container, String schemaName, String nodeFormatterID, String formatterConfigID) {

		SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();
		Schema schema = schemaProvider.getSchema(schemaName);
		// An unknown schema name leaves the container and tree untouched.
		if(schema != null){

			MessageSchemaPropertyListener schemaPropertyListener = new MessageSchemaPropertyListener(m_tree);
			// The builder chain passes the tree's settings, tag data store and a schema property
			// listener, pairs formatterConfigID with schemaName, and asks for contents to be
			// expanded recursively.
			var applyFormatter = new ApplyFormatterToNodeParameter(
					nodeFormatterID, schemaProvider, m_tree.getMessageFieldNodeSettings())
				.withErrorsShown(m_tree)
				.tags(m_tree.getTagDataStore())
				.schema(schemaName, formatterConfigID)
				.with(null, schemaPropertyListener)
				.recursivelyExpandContents();
			MessageFieldNode applyFormatterToNodeDontUpdateTree = MessageEditorActionUtils.applyFormatterToNode(applyFormatter, container);
			// When the formatter returns a node the tree is refreshed with that node and true;
			// otherwise with the original container and false.
			if( applyFormatterToNodeDontUpdateTree != null ){
				MessageEditorActionUtils.updateMessageTree(m_tree, applyFormatterToNodeDontUpdateTree, true);
			}else{
				MessageEditorActionUtils.updateMessageTree(m_tree, container, false);
			}
		}
	}




	/* (non-Javadoc)
	 * @see com.talnoro.a3.a3utils.attachments.IAttachmentContainer#convertContainer(com.talnoro.a3.a3utils.MessageFieldNode, java.lang.String)
	 */
	@Override
	public void convertContainer(MessageFieldNode container, String contentFormat) {
		       
		// The container's own schema supplies the roots; contentFormat names the root to switch
		// to.
		Schema containerSchema = container.getAssocDef().getSchema();
	         if (containerSchema != null) {
			   // getRoots is cast to MapChildren to look up a root by name; no match gives null
			   // and no change.
			   Root containerSchemaRoot = (Root) ((MapChildren) containerSchema.getRoots()).getChild(contentFormat);
			   if (containerSchemaRoot != null) {
			        // Reapplies the container's current schema name but with the found root's ID.
			        MessageEditorActionUtils.applySchemaToNode(m_tree, StaticSchemaProvider.getSchemaProvider(), container, container.getSchemaName(), containerSchemaRoot.asAssocDef().getID());	
			    }
		    }
	}


}
