/*
 * Wraps one TagNameTransferObject for drag and drop under a single flavor, s_tagNameFlavor.
 * getTransferData returns the wrapped object only for that flavor and throws
 * UnsupportedFlavorException for any other; isDataFlavorSupported checks the same list.
 */
package com.talnoro.tags.ui;

import com.talnoro.a3.nls.GHMessages;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

public class TagNameTransferable implements Transferable, ClipboardOwner
{
    /**
     * A flavor built from a class has the serialized-object MIME type with that representation
     * class; receivers compare against this static field.
     */
    public static DataFlavor s_tagNameFlavor = new DataFlavor(
            TagNameTransferObject.class,
            GHMessages.TagNameTransferable_tagNameTransfObj);

	private TagNameTransferObject m_object = null;
	private final DataFlavor[]         m_supportedFlavors =
	{
	      s_tagNameFlavor
    };

	public TagNameTransferable(TagNameTransferObject p_object)
	{
		m_object = p_object;
	}//end TagNameTransferable

	public Object getTransferData(DataFlavor flavor)
	throws UnsupportedFlavorException
	{
		if(flavor.equals(s_tagNameFlavor))
		{
			return m_object;
		}
		else
		{
			throw new UnsupportedFlavorException(flavor);
		}
	}//end getTransferData

	public synchronized DataFlavor[] getTransferDataFlavors()
	{
		// Returns the instance's own array, not a copy.
		return m_supportedFlavors;
	}//end getTransferDataFlavors

	public boolean isDataFlavorSupported(final DataFlavor parFlavor)
	{
		// A null flavor is reported as unsupported instead of failing in equals.
		if (parFlavor == null)
		{
			return false;
		}

		for (int i = 0; i < m_supportedFlavors.length; i++)
		{
			if (parFlavor.equals(m_supportedFlavors[i]))
			{
				return true;
			}
		}

		return false;
	}


	/* (non-Javadoc)
	 * @see java.awt.datatransfer.ClipboardOwner#lostOwnership(java.awt.datatransfer.Clipboard, java.awt.datatransfer.Transferable)
	 */
	public void lostOwnership(final Clipboard parClipboard,
			final Transferable parTransferable)
	{
	}

}//end TagNameTransferable
