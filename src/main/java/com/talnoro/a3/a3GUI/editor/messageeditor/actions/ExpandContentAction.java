package com.talnoro.a3.a3GUI.editor.messageeditor.actions;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.compiletypes.ContentType;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.event.ActionEvent;
import java.text.MessageFormat;

import javax.swing.JOptionPane;

/**
 * Action that swaps a node's content-type handling for its field expander, restoring the content
 * type if the expansion reports an error.
 */
public class ExpandContentAction extends AbstractMessageEditorAction {

    public ExpandContentAction(MessageTree messageTree, MessageFieldNode node) {
        super(GHMessages.ExpandContentAction_none, messageTree, node);
    }

    @Override
    public void actionPerformed(ActionEvent event) {

        // If this node has no content type then return
        final ContentType contentType = getNode().getContentType();
        // A node without a content type has nothing to expand, so nothing changes and the tree is
        // not refreshed.
        if (contentType == null) return;

        // Turn off the content mechanism and use the field expander instead
        getNode().setContentType(null);

        // Get the node formatter
        String nodeFormatter = getNode().getNodeFormatter();
        final String originalFormatter = nodeFormatter;
        // When the node has no formatter yet, one is derived from its content and stored on the
        // node, so a later failure has to clear it again.
        NodeFormatterManager nh = NodeFormatterManager.getInstance();
        if (nodeFormatter == null) {
            nodeFormatter = nh.getNodeFormatterIDForContent(getNode());
            getNode().setNodeFormatter(nodeFormatter);
        }

        // Get the field expander id
        String fieldExpanderID = null;
        if (nodeFormatter != null){
            fieldExpanderID = nh.getFieldExpanderID(nodeFormatter);
        }
        // With no expander for the formatter the content type and formatter are put back before
        // the method returns.
        if (fieldExpanderID == null) {
            getNode().setContentType(contentType);
            getNode().setNodeFormatter(originalFormatter);
            MessageEditorActionUtils.updateMessageTree(getTree(), getNode(), true);
            return;
        }

        // If node has a content type and is collapsed, then get the value field and push this into a node expander to expand the content.
        // Build the properties
        FieldExpanderProperties props = FieldExpanderManager.getInstance().createProperties(null, fieldExpanderID);

        // Now apply the field expander
        final String error = FieldExpanderUtils.expandField(fieldExpanderID, props, getNode(), new ExpandSettings(false, getTree().getMessageFieldNodeSettings(), getTree().getTagDataStore()), true);

        // Only one problem can be added here, so the multi-problem dialog branch is reached only
        // if more problems are added above it.
        ProblemsModel problemsModel = new ProblemsModel();
        if (error != null) {
            // Rollback on failure puts the original content type back and clears the formatter,
            // including one that was set on this call.
            getNode().setContentType(contentType);
            getNode().setNodeFormatter(null);
            problemsModel.addProblem(new ContentActionProblem(MessageFormat.format(GHMessages.ExpandContentAction_unableToExpandError, nh.getName(nodeFormatter), error), 2));
        }
        if (problemsModel.getAllProblems().size() > 0) {
            if (problemsModel.getAllProblems().size() > 1) {
                //show the problems dialog
                DefaultProblemsDialog dialog = new DefaultProblemsDialog(GeneralGUIUtils.getWindowForParent(getTree()), GHMessages.ExpandContentAction_expandContentError1, "", problemsModel, null); //$NON-NLS-1$
                GeneralGUIUtils.centreOnScreen(dialog);
                dialog.setVisible(true);
            } else {
                JOptionPane.showMessageDialog(getTree(), problemsModel.getAllProblems().get(0).getReport(), GHMessages.ExpandContentAction_expandContentError2, JOptionPane.ERROR_MESSAGE); //$NON-NLS-1$
            }
        }

        // The tree is refreshed on both success and failure so that it shows the node's current
        // state.
        MessageEditorActionUtils.updateMessageTree(getTree(), getNode(), true);
    }
}
