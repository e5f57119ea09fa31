package com.talnoro.schema.messageprocessing;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

/**
 * Some static utilities related to the processing of schemas on a message or rulemachine.
 */
public class SchemaProcessingUtils {

    /**
     * Keys for boolean options stored as strings; each DEFAULT_ constant is the value used when
     * its key is not set.
     */
    public static final String INCLUDE_TEXT_NODES = "schema.utils.includeTextNodes";
    public static final String DEFAULT_INCLUDE_TEXT_NODES = "true";

    public static final String INCLUDE_OPTIONAL_FIELDS = "schema.utils.includeOptionalFields";
    public static final String DEFAULT_INCLUDE_OPTIONAL_FIELDS = "false";

    public static final String VALIDATE_TIME_BASED_FIELDS = "validate.timeBasedFields";
    public static final String DEFAULT_VALIDATE_TIME_BASED_FIELDS = "false";

	/**
	 * Shows a warning dialog if the message context has problems.
	 * 
	 * @param parent the parent.
	 * @param node the node in the tree being worked on.
	 * @param context the context.
	 */
	public static void showProblemsDialog(Component parent, MessageFieldNode node, MappingParams context) {
		
		// The summary is HTML so the dialog can show the schema name in bold on its own line.
		StringBuilder summary = new StringBuilder();
		summary.append("<html>");
		summary.append(GHMessages.SchemaProcessingUtils_haveProblemsProcessSchemaHtml);
		summary.append("<br><br>");
		summary.append("<b>\"");
		// Requires the context to have a schema; a null schema throws here before any dialog is
		// shown.
		summary.append(context.getSchema().getName());
		summary.append("\"</b>");
		summary.append("</html>");
		
		DefaultProblemsDialog dialog = new DefaultProblemsDialog(GeneralGUIUtils.getWindowForParent(parent), GHMessages.SchemaProcessingUtils_schemaProcessProblem, summary.toString(), context.getProblemsModel(), null);
		GeneralGUIUtils.centreOnParent(dialog, parent);
		// Blocks when the dialog is modal, so the caller continues only after the user closes it.
		dialog.setVisible(true);
	}
}
