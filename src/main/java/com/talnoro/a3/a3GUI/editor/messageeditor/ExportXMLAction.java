/*
 * Exports a message field node tree as XML text to a file the user picks in a save dialog. The
 * tree is compiled against the XML text message schema, and the expression of the first child of
 * the result is written out.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3core.XMLTextMessageFormatter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeProcessor;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionType;
import com.talnoro.swing.filechooser.GHFileChooser;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.XSLTTransformer;

import java.awt.Component;
import java.io.File;
import java.net.URI;

public class ExportXMLAction extends NodeAction {

	public ExportXMLAction(){
		super(NodeActionType.EXPORT_XML);
	}
	
	/**
	 * Returns null on success, for a null node, on a cancelled dialog, or when nothing is written.
	 * Any exception's message is returned rather than thrown, so callers treat a non-null result
	 * as error text.
	 */
	public String exportXML(MessageFieldNode mainNode, Component parent, ObservableMap info ){
		if(mainNode != null){
			try{
				URI selectedURI = openURIBrowser(parent);
				if(selectedURI != null){
					MessageSchema schema = MessageFormatterManager.getMessageSchema(XMLTextMessageFormatter.GH_XML_TEXT);

					MessageFieldNode clone = MessageFieldNodeProcessor.compileTransform(mainNode, false, schema);

					// Only the first child of the compiled clone is written. An empty compile
					// result or an empty expression leaves no file.
					if (clone.getChildCount() > 0) {
						clone = clone.getChild(0);
						if (clone != null) {
							String text =clone.getExpression();
							if(text != null && text.length() >0)
								XSLTTransformer.save(text, new File(selectedURI));
						}
					} 
				}
			}catch(Exception ex){
				return ex.getMessage();
			} 
		}
		return null;
	}
	
	/**
	 * Reuses the browser setup and result handling from ImportXMLAction, but shows a save dialog.
	 * Any choice other than approve gives null.
	 */
	protected URI openURIBrowser(Component parentComponent) {
		GHFileChooser uriBrowser = ImportXMLAction.createBrowser();

		int option = uriBrowser.showSaveDialog(parentComponent);
		if (option == GHFileChooser.APPROVE_OPTION) {
			return ImportXMLAction.processFileChooser(uriBrowser);
		}

		return null;
	}
}
