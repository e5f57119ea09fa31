/*
 * Swing action that collapses a field node's expanded content into its collapsed form and records
 * the resulting content type. When the node's actions can be expressed as paths, the user chooses
 * whether to keep all actions, only enabled ones, or none, and the chosen actions are reattached
 * after collapsing. The tree is refreshed at the end, even if collapsing failed.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.ActionsToXPath;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.CollapsedActions;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.ibm.rational.rit.spibridge.content.ContributionManager;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class CollapseContentAction extends AbstractMessageEditorAction {

    public CollapseContentAction(MessageTree tree, MessageFieldNode node, ContentType contentType) {
        // The content type only supplies the label; it is not stored.
        super(contentType.getDisplayName(), tree, node);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        ContentType currentContentTypeID = getNode().getContentType();
        if (currentContentTypeID != null) {
            // the selected node already has a content type; so just return
            // as there is no action required
            return;
        }

        CollapsedActions collapsedActions = CollapsedActions.noActions();

        // The question is asked only when the built-in generator or at least one registered
        // extension can produce paths; otherwise no actions are kept.
        if (ActionsToXPath.canGenerateXPaths(getNode()) || extensionCanGeneratePath(getNode())) {
            
        	final String yes = GHMessages.CollapseContentAction_yes;
        	final String enabled = GHMessages.CollapseContentAction_enabledActionsOnly;
        	final String no = GHMessages.CollapseContentAction_no;
        	final String cancel = GHMessages.CollapseContentAction_cancel;
        	
            Object[] options = {
                    yes,
                    enabled,
                    no,
                    cancel };

            int reply = JOptionPane.showOptionDialog(
                    getTree(),
                    GHMessages.CollapseContentAction_generateActionsQuestion,
                    GHMessages.CollapseContentAction_generateActionsHeader,
                    JOptionPane.YES_NO_CANCEL_OPTION,
                    JOptionPane.WARNING_MESSAGE,
                    null,
                    options,
                    no);

            // Replies are indices into options: 0 keeps all actions, 1 keeps enabled ones, 2 keeps
            // none, and 3 or closing the dialog returns before anything changes.
            if (reply == 3 || reply == JOptionPane.CLOSED_OPTION) {
                return;
            } else if (reply == 0) {
                collapsedActions = FieldExpanderUtils.collapseActions(getNode(), getTree().getTagDataStore());
            } else if (reply == 1) {
                collapsedActions = FieldExpanderUtils.collapseEnabledActions(getNode(), getTree().getTagDataStore());
            } 
        }

        final String nodeFormatter = getNode().getNodeFormatter();
        final ContributionManager spiManager = ContributionManager.defaultManager;
        // For a formatter contributed through the SPI bridge that has no root, the formatter ID is
        // replaced with a serialised form built from the schema and root in the node's properties,
        // provided both are set; this happens before collapsing.
        if( spiManager.wasContributed( nodeFormatter ) ) {
	        final FieldExpanderProperties props = getNode().getFieldExpanderProperties();
	        if( ! spiManager.hasRoot( nodeFormatter ) && props != null ) {
	        	final String schemaId = props.getSchemaName();
	        	final String rootId = props.getRoot();
	        	if( schemaId != null && rootId != null ) {
	        		final String schemaType = spiManager.resolveSchemaType( nodeFormatter );
	        		final String newForm = spiManager.serialise( schemaType, schemaId, rootId );
	        		getNode().setNodeFormatter( newForm );
	        	}
	        }
        }
        
        try {
            FieldExpanderUtils.collapseField(getNode(), new DefaultCollapseSettings(false, false, true, false));
            // Content type is derived from the node after collapsing, and actions are added last
            // so they attach to the collapsed node.
            getNode().setContentType(ContentType.valueOf(MessageFieldNodes.getCollapsedType(getNode())));
            collapsedActions.addCollapsedActionsToNode(getNode());
        } catch (FormatterException e) {
            // A formatter failure is reported, but the tree is still refreshed below.
            GeneralGUIUtils.showErrorWithTitle(e, GHMessages.CollapseContentAction_unableToCollapse, null);
        }
        
        MessageEditorActionUtils.updateMessageTree(getTree(), getNode(), false);
    }

    /**
     * True as soon as any extension accepts the node; false when none are registered.
     */
    private boolean extensionCanGeneratePath(MessageFieldNode node) {
        for (ActionsToPathExtension extension : ActionsToPathExtensions.getExtensions()) {
            if (extension.canGeneratePaths(node)) {
                return true;
            }
        }
        return false;
    }
}
