/*
 * Action that opens a modal preview of a message field node, building a new PreviewDialog on each
 * invocation. The dialog wraps a PreviewPanel fed by a PreviewModel of the node, tag data store
 * and authentication manager, and hands the panel its own button panel. Its preferred size is half
 * the screen in each dimension, so pack sizes it to that before it is centred on the parent.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ShowPreviewDialogAction extends AbstractAction
{

    private static final long   serialVersionUID = 1L;
    private final MessageFieldNode m_node;
    private final Component m_dialogParent;
    private final TagDataStore m_tagDataStore;
    private final AuthenticationManager m_authManager;

    public ShowPreviewDialogAction( Component dialogParent, MessageFieldNode node, TagDataStore tagDataStore,
            AuthenticationManager authManager )
    {
        // The same message key serves as the action name and, below, as the dialog title.
        super( GHMessages.ShowPreviewDialogAction_preview );
        m_dialogParent = dialogParent;
        m_node = node;
        m_tagDataStore = tagDataStore;
        m_authManager = authManager;
    }

    @Override
    public void actionPerformed( ActionEvent e )
    {
        // A new dialog per call, so each preview reflects the node as it is when the action fires.
        PreviewDialog dialog = new PreviewDialog( m_dialogParent, m_node, m_tagDataStore, m_authManager );
        // pack uses the overridden preferred size, then the dialog is centred on the parent before
        // it is shown.
        dialog.pack();
        GeneralGUIUtils.centreOnParent( dialog, m_dialogParent );
        dialog.setVisible( true );
    }

    private static class PreviewDialog extends GHGenericDialog
    {

        public PreviewDialog( Component parent, MessageFieldNode node, TagDataStore tagDataStore,
                AuthenticationManager authManager )
        {
            super( parent, GHMessages.ShowPreviewDialogAction_preview, 1 );
            // The preview panel receives this dialog's button panel, so the panel can place its
            // own controls there.
            getContentPane().add(
                    new PreviewPanel( new PreviewModel( node, tagDataStore, authManager ), getDialogButtonPanel() ) );
        }

        @Override
        public Dimension getPreferredSize()
        {
            // Integer halves of the screen size; a 1920x1080 screen gives 960x540, and an odd
            // width such as 1365 gives 682.
            Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
            return new Dimension( d.width / 2, d.height / 2 );
        }

    }

}
