/*
 * Action labelled Properties that opens a PropertiesDialog for one node of a MessageTree. The tag
 * data store is read from the tree once, at construction. When fired, the dialog is packed and
 * capped at 800 by 600. It is then centred on the tree's top-level window and shown. Only if it
 * was not cancelled is the tree refreshed for that node.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Dimension;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class PropertiesAction extends AbstractAction {
   private final MessageFieldNode m_node;
   private final TagDataStore m_tagDataStore;
   private final MessageTree m_tree;
   private final AuthenticationManager m_authManager;

   public PropertiesAction(MessageTree tree, MessageFieldNode node, AuthenticationManager authManager) {
      super(GHMessages.PropertiesAction_properties);
      m_tree = tree;
      m_node = node;
      m_tagDataStore = tree.getTagDataStore();
      m_authManager = authManager;
   }

   @Override
   public void actionPerformed(ActionEvent e) {
      PropertiesDialog dialog = new PropertiesDialog(m_tree, m_node, m_tagDataStore, m_authManager);
      dialog.pack();

      // Each dimension is capped on its own; for example, a packed size of 900 by 500 becomes 800
      // by 500.
      Dimension size = dialog.getSize();
      if (size.height > 600) {
         size.height = 600;
      }
      if (size.width > 800) {
         size.width = 800;
      }
      dialog.setSize(size);

      GeneralGUIUtils.centreOnParent(dialog, m_tree.getTopLevelAncestor());
      dialog.setVisible(true);
      // The cancelled state is read after setVisible returns, and only a non-cancelled dialog
      // leads to updating the tree for m_node.
      if (!dialog.wasCancelled()) {
         MessageEditorActionUtils.updateMessageTree(m_tree, m_node, false);
      }
   }
}
