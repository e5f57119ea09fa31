/*
 * After formatting, checks whether an XML node is SOAP. If it is, the user is asked whether to
 * associate a WSDL, and a yes answer opens the schema wizard limited to WSDL schemas. That wizard
 * reformats the same node through ApplyFormatterSchemaAndRoot.
 */
package com.talnoro.a3.a3utils.nodeformatters;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardApplyAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardContext;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.soap.SOAPUtils;
import com.talnoro.a3.soap.wsdl.WSDLSchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;

import java.awt.Component;

import javax.swing.JOptionPane;

public class XMLPostFormatAction implements PostFormatAction{

	@Override
	public Runnable createAction(final Component parent, final ObservableMap contextInfo, final TagDataStore dataStore, final ISchemaWizardContext schemaContext, final MessageFieldNode node) {
		return new Runnable() {

			@Override
			public void run() {
		        // Nodes that are not SOAP are left alone, and no dialog is shown.
		        if (SOAPUtils.isSOAP(node)) {
		            int answer = X_showRequestWSDLAssociationDialog();

		            if (answer == JOptionPane.YES_OPTION) {
		                X_runSchemaWizard();
		            }
		        }
			}

			private void X_runSchemaWizard() {
				ISchemaWizardRunner wizardRunner = schemaContext.getSchemaWizardRunner();
				ISchemaWizardApplyAction action = new ApplyFormatterSchemaAndRoot(node, dataStore, contextInfo);
				MessageTree messageTree=null;
				// A parent that is not a message tree is passed to the wizard as null.
				if (parent instanceof MessageTree){
					messageTree = (MessageTree)parent;
				}
				// Starts from the context's default schema ID and root, and offers only the WSDL
				// schema type.
				wizardRunner.runSchemaWizardOnMessage(action, messageTree, node, schemaContext.getDefaultSchemaID(), schemaContext.getDefaultSchemaRoot(), new SchemaType[]{WSDLSchemaSource.WSDL_SCHEMA});
			}

			private int X_showRequestWSDLAssociationDialog() {
				// With no options array, the dialog shows the standard Yes/No buttons. Closing it
				// returns a value other than YES_OPTION, so the wizard does not run.
				return JOptionPane.showOptionDialog(parent,
                        GHMessages.XMLPostFormatAction_associateWsdlConfirmHtml,
                        GHMessages.XMLPostFormatAction_associateWsdl,
                        JOptionPane.YES_NO_OPTION,
                        JOptionPane.QUESTION_MESSAGE,
                        null,
                        null,
                        GHMessages.XMLPostFormatAction_yes);
			}
		};
	}
}
