/*
 * Holds paired property keys and default values for schema-processing options, and a helper that
 * shows the problems gathered during a mapping run. Each option key has a matching DEFAULT_
 * constant holding its default as text, "true" or "false". The helper takes its problem list and
 * schema name from the given MappingParams, so the caller must fill its problems model before
 * calling.
 */
package com.talnoro.a3.a3utils.schema.messageprocessing;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.schema.mapping.MappingParams;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;

import javax.swing.JOptionPane;

public class SchemaProcessingUtils {
    
    /**
     * Text nodes are included unless the setting says otherwise, since the default here is "true".
     */
    public static final String INCLUDE_TEXT_NODES = "schema.utils.includeTextNodes";
    public static final String DEFAULT_INCLUDE_TEXT_NODES = "true";

    /**
     * Optional fields are left out unless the setting is turned on, since the default here is
     * "false".
     */
    public static final String INCLUDE_OPTIONAL_FIELDS = "schema.utils.includeOptionalFields";
    public static final String DEFAULT_INCLUDE_OPTIONAL_FIELDS = "false";

    public static final String VALIDATE_TIME_BASED_FIELDS = "validate.timeBasedFields";
    public static final String DEFAULT_VALIDATE_TIME_BASED_FIELDS = "false";    

    /**
     * Display a problem dialog for the given mapping context.
     * 
     * @param parent  The parent component from which the dialog's owning frame
     *                can be found
     * @param context The context that has a populated ProblemsModel
     */
    public static void showProblemsDialog(Component parent, MessageFieldNode schemaRoot, MappingParams context) {
        // The owner is the frame holding the parent, found through JOptionPane. The message is
        // HTML and names the schema in bold and in quotes, so context.getSchema() must not return
        // null. The problems come from the context's ProblemsModel, and null is passed as the last
        // argument.
        DefaultProblemsDialog dialog = new DefaultProblemsDialog(
                JOptionPane.getFrameForComponent(parent), 
                "Schema processing problems",
                new StringBuilder("<html>")
                    .append("IBM Rational Integration Tester experienced a number of problems whilst "
                    + "attempting to process the Schema:<br><br><b>")
                    .append("'" + context.getSchema().getName() + "'</b>")
                    .append("</html>").toString(),                
                context.getProblemsModel(),
                null);
        // The dialog is centred on the parent before it is made visible, so it first appears in
        // its final place.
        GeneralGUIUtils.centreOnParent(dialog, parent);
        dialog.setVisible(true);
    }
}
