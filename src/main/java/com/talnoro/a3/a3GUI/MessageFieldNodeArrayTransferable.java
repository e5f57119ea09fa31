/*
 * Carries MessageFieldNode arrays through Swing data transfer within one JVM, using a JVM-local
 * object flavour built for the array class. A single node also offers a string flavour that gives
 * its expression. The flavour list is rebuilt on each call from the array length, and
 * isDataFlavorSupported and getTransferData both check against it.
 */
package com.talnoro.a3.a3GUI;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Arrays;

/**
 * <P>
 * Transferable implementation containing an array of MessageFieldNodes.
 * The size of this array depends on the supporting transfer flavors.
 *
 * <P>
 * If there is more than one MessageFieldNode, then the only flavor supported is
 * an Object flavor that single data item is an array of MessageFieldNodes.
 *<p>
 *If there is only one MessageFieldNode, then there are two data flavors, the object flavor as described above, and a string flavor containing the MessageFieldNodes expression.
 */
public class MessageFieldNodeArrayTransferable implements Transferable{

	/**
	 * The data flavour representing MessageFieldNode arrays
	 */	
	public static final DataFlavor MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR;
	static{
		try {
			// The class parameter names MessageFieldNode[], and the node class's loader resolves
			// it.
			String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\""+MessageFieldNode[].class.getName()+"\"";
			MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR = new DataFlavor(mimeType, null, MessageFieldNode.class.getClassLoader());
		} catch (ClassNotFoundException e) {
			// The static final must be assigned or the class cannot load, so a lookup failure
			// becomes an error at class initialisation.
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * The array passed in is kept and later returned as it is, with no copy made here.
	 */
	private final MessageFieldNode[] nodes;

	public MessageFieldNodeArrayTransferable(MessageFieldNode[] nodes){
		this.nodes = nodes;
	}

	/**
	 * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
	 */
	@Override
	public DataFlavor[] getTransferDataFlavors() {
		// The string flavour is offered only for exactly one node; an empty array offers only the
		// array flavour.
		if(this.nodes.length == 1){
			return new DataFlavor[]{MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR, DataFlavor.stringFlavor};
		}
		return new DataFlavor[]{MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR};
	}


	/**
	 * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		return Arrays.asList( getTransferDataFlavors() ).contains(flavor);
	}


	/**
	 * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
	 */
	@Override
	public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException {
		if(MESSAGE_FIELD_NODE_ARRAY_DATA_FLAVOR.equals(flavor)){
			return this.nodes;
		}
		if(nodes.length == 1 && DataFlavor.stringFlavor.equals(flavor)){
			return nodes[0].getExpression();
		}
		throw new UnsupportedFlavorException(flavor);
	}

}
