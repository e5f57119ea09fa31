/*
 * Builds the Copy and Paste Swing actions used inside a MessageTree. Copy puts either a given
 * Transferable or the tree's current selection, as a MessageFieldNodeArrayTransferable, on the
 * system clipboard. Paste reads a string from a given Transferable and writes it as a string
 * expression into every selected leaf. Both act only when the event source is a MessageTree,
 * except that Copy with a supplied Transferable works from any source.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.NativeTypes;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;

public class MessageTreeUtils
{

    /* allows discovery and enablement of cut, copy, paste etc anywhere
     * within a MessageTree
     */
    public static Action createCopyAction()
    {
        // With no Transferable supplied, the action builds one from the tree selection each time
        // it is run.
        return createCopyAction( null );
    }

    /**
     * allows discovery and enablement of cut, copy, paste etc anywhere
     * within a MessageTree context;
     * @param transferable Transferable object to use for copy action clipboard contents
     * @return the copy action
     */
    public static Action createCopyAction( Transferable transferable )
    {
        return new AbstractAction( GHMessages.MessageTreeUtils_copy )
        {
            private static final long serialVersionUID = 1L;
            private Transferable m_transferable;

            {
                // Copied into the instance; it stays as supplied for every run.
                m_transferable = transferable;
            }

            /* (non-Javadoc)
             * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
             */
            public void actionPerformed( ActionEvent e )
            {
                // if we weren't passed a Transferable, do default i.e. create a
                // Transferable from current message tree selection
                Transferable toCopy = m_transferable;
                if( ((e.getSource()) instanceof MessageTree) && m_transferable == null )
                {
                    // The transferable built here is used for this run only, so every run copies
                    // the current selection.
                    MessageTree tree = (MessageTree)e.getSource( );
                    MessageFieldNode[] fieldActionObjects = tree.getSelectedNodes( );
                    toCopy = new MessageFieldNodeArrayTransferable( fieldActionObjects );
                }

                // If the source was not a MessageTree and no Transferable was given, the field
                // stays null and nothing reaches the clipboard.
                setToClipBoard( toCopy );
            }
        };
    }

	public static Action createPasteAction( final Transferable transfer )
	{
		return new AbstractAction( GHMessages.MessageTreeUtils_paste )
		{
			public void actionPerformed( final ActionEvent e )
			{
				if( e.getSource( ) instanceof MessageTree )
				{
					MessageTree tree = (MessageTree)e.getSource( );
					MessageFieldNode[] nodes = tree.getSelectedNodes( );
					for( MessageFieldNode node: nodes )
					{
						// Container nodes are skipped; only leaves receive the pasted text.
						if( node.isLeaf( ) )
						{
							// A Transferable without a string flavor leaves every node unchanged.
							if( transfer.isDataFlavorSupported( DataFlavor.stringFlavor) )
							{
								try
								{
									String value = (String)transfer.getTransferData( DataFlavor.stringFlavor );
									// The text is always stored with the string native type,
									// whatever the node's existing type.
									node.setExpression( value, NativeTypes.STRING.getInstance( ) );
								}
								catch( UnsupportedFlavorException e1 )
								{
									// Should never occur
									throw new AssertionError( e1 );
								}
								catch( IOException e1 )
								{
									throw new AssertionError( e1 );
								}
							}
						}
					}
				}
			}
		};
	}

    /**
     * Set the given transferable object to the clip board. If the
     * transferable is <code>null</code> nothing is set to the clip board.
     *
     * @param transferable
     *            a transferable object, or <code>null</code>.
     */
    private static void setToClipBoard( Transferable transferable )
    {
        // A null transferable leaves the clipboard as it was.
        if( transferable != null )
        {
            Clipboard clipboard = Toolkit.getDefaultToolkit( ).getSystemClipboard( );
            // The owner takes no action when another application replaces the contents.
            clipboard.setContents( transferable, new ClipboardOwner( )
            {
                public void lostOwnership( Clipboard clipboard, Transferable contents )
                {
                    // Do nothing
                }
            } );
        }
    }

}
