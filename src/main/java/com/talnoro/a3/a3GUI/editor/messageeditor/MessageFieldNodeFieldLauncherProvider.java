/*
 * Lets a field launcher read and write the expression of one message field node. Written values
 * are converted through the node's own type. Afterwards the tree model is told that the node's
 * path changed, so the view can refresh.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.treemodel.fieldLauncher.FieldLauncherValueProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.text.ParseException;

import javax.swing.JOptionPane;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

public class MessageFieldNodeFieldLauncherProvider implements FieldLauncherValueProvider {
    
    private final JTree m_tree;
    private final MessageFieldNode m_node;
    
    public MessageFieldNodeFieldLauncherProvider(MessageFieldNode node, JTree tree) {
        m_tree = tree;
        m_node = node;
    }

    public JTree getTree() {
        return m_tree;
    }
    
    @Override
    public Object getValue() {
        return m_node.getExpression();
    }

    /**
     * Reports true only when the node's type is the native byte array type.
     */
    public boolean isHex() {
        if (m_node.getType().getType() == NativeTypes.BYTE_ARRAY.getType()) {
            return true;
        }
        
        return false;
    }
    
    @Override
    public void setValue(Object value) {
        try {
            // valueOf runs before setExpression, so a ParseException leaves the expression
            // unchanged and the error is shown over the root frame.
            m_node.setExpression(m_node.getType().valueOf(value), m_node.getType());
            // The tree is optional: with null, the value is stored but no model notification is
            // sent.
            if (getTree() != null)
                getTree().getModel().valueForPathChanged(new TreePath(m_node.getPath()), m_node);
        } catch (ParseException pe) {
            GeneralGUIUtils.showError(pe.getMessage(), JOptionPane.getRootFrame());
        }
    }
}
