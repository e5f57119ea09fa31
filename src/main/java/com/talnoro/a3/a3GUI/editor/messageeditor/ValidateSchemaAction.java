package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3core.XMLTextMessageFormatter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeProcessor;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.MessageSchema;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.validate.schema.SchemaAction;
import com.talnoro.node.NodeAction;
import com.talnoro.node.NodeActionType;
import com.talnoro.schema.SchemaSource;

/**
 * Node action that checks a node's value against a chosen schema, or against the schema named in
 * the document when none is set.
 */
public class ValidateSchemaAction extends NodeAction
{
	private SchemaSource m_schemaSource;
	/**
	 * This flag is only stored and returned here; validation branches on whether a schema source
	 * is set.
	 */
	private boolean m_fromDocument;

	{
		m_fromDocument = false;
	}

	/*****************************************************************************************************************************************************************************
	 ****************************************************************************************************************************************************************************
	 *                                                           CONSTRUCTOR AND INIT
	 ****************************************************************************************************************************************************************************
	 ****************************************************************************************************************************************************************************/
	// ==========================================================================
	/**
	 * Create a new ValidateAction, validate the current node's value against a
	 * specified schema
	 */
	public ValidateSchemaAction(SchemaSource schemaSource)
	{
		super(GHMessages.ValidateSchemaAction_fromDocument, NodeActionType.VALIDATE_SCHEMA, false);

		//Set the schema for this action;
		setSchemaSource( schemaSource);
	}

	/*****************************************************************************************************************************************************************************
	 *****************************************************************************************************************************************************************************
	 *                                                            ACCESSORS / MUTATORS
	 *****************************************************************************************************************************************************************************
	 *****************************************************************************************************************************************************************************/
	// ==========================================================================
	/**
	 * Gets the selected-schema for this action.
	 * @return The selected schema
	 */
	public SchemaSource getSchemaSource() {
		return m_schemaSource;
	}

	/**
	 * Sets the selected-schema for this action.
	 * @param schemaSource The schema to use
	 */
	public void setSchemaSource( SchemaSource schemaSource) {
		m_schemaSource = schemaSource;
	}

	/*****************************************************************************************************************************************************************************
	 *****************************************************************************************************************************************************************************
	 *                                                            VALIDATE METHODS
	 *****************************************************************************************************************************************************************************
	 *****************************************************************************************************************************************************************************/
	// ==========================================================================
	/**
	 * Validate that the value of this node complies with a schema.
	 *
	 * @param node The node to validate
	 * @return null if this node is valid, error message otherwise
	 */
	public String validateSchema(MessageFieldNode node)
	{
    	// If we need to, convert the node to text
    	if (XMLFieldExpander.isXMLNode(node))
    	{
    		// Decompile the text to an XML node
    		boolean converted = false;
			// Only message nodes are converted. Other XML nodes leave converted false and get the
			// not-yet-applied message.
			if (node != null && node.isMessage())
			{
				try
				{
					// Get the formatter
					MessageSchema format = MessageFormatterManager.getMessageSchema(XMLTextMessageFormatter.GH_XML_TEXT);

					// Now create the XML node and add it as a child
					MessageFieldNode tmpNode = MessageFieldNodeProcessor.compileTransform(node, false, format);

					// The converted XML is the first child of the transformed node. No children
					// means no conversion.
					if (tmpNode.getChildCount() > 0)
					{
						node = tmpNode.getChild(0);
						converted = true;
					}
				}
				catch (Exception e)
				{
					// A failed conversion returns its exception message as the validation error.
					return e.getMessage();
				}
			}

			if (!converted)
			{
				// If we were originally supposed to be an XML node then
				// any validation actions should not yet be applied
				return GHMessages.ValidateSchemaAction_validationNoBeApplied;
			}
    	}

    	// Create a new node
		MessageFieldNode	tmpNode = node.createNewNode();
		// A fresh copy of the node holds the expression and type, so validation does not touch the
		// original node.
		tmpNode.setValue(node.getExpression(), node.getType());

		// Check against the schema
		SchemaAction action = new SchemaAction();

		// A null source falls back to the schema named in the document.
		if( getSchemaSource() != null)
		{
			action.setSpecifiedSchemaSourceIds(new String[] {getSchemaSource().getID()});
			action.setSource(SchemaAction.SchemaActionSource.SPECIFIED);
			action.setSchemaType(getSchemaSource().getType());
		}
		else
		{
			action.setSource(SchemaAction.SchemaActionSource.FROM_DOCUMENT);
		}

		FieldActionProcessingContext context = new DefaultFieldActionProcessingContext();
		ActionResultCollection resultSet = new ActionResultList();
		// Compile, fatal and warning results are collected, but pass results are not, so a
		// non-empty result list gives a message only when validation did not pass.
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		resultSet.setStatusFlag(ActionResultCollection.ResultLevel.PASS, false);

		// No field holds this action, so the copy is both its source and its input.
		action.process(context, resultSet, tmpNode, tmpNode);


		// We return "null" if there are no results, else return a message
		// listing them
		if (!resultSet.asCollection().isEmpty())
		{
			// Each message is followed by a newline. For example, two results "a" and "b" give
			// "a\nb\n".
			StringBuffer output = new StringBuffer();

			// Loop over all of the results, and build up a message
			for (ActionResult result : resultSet.asCollection())
				output.append(result.getMessage()+"\n");

			return output.toString();
		}
		else
		{
			return null;
		}
	}

	public boolean isFromDocument()
	{
		return m_fromDocument;
	}

	public void setFromDocument(boolean fromDocument)
	{
		m_fromDocument = fromDocument;
	}
}
