package com.talnoro.schema.mapping;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageEditorUtils;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodeSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathObject;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.DefinitionReferencer;
import com.talnoro.schema.MapChildren;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProperties;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.messageprocessing.SchemaProcessingProblem;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Function;
import com.google.common.base.Predicate;

import java.text.MessageFormat;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Class for applying the given Schema/Root to a MessageFieldNode. This
 * involves:
 *  - Retention of data (if set)
 *  - Populating the node with the structure defined by the Root
 *  - Setting whatever schema properties are supported by the given SchemaPropertyListener
 */
public class MessageRootApplicator {

	/**
	 * Where the actual work of applying the root to this node happens
	 **/
	public static boolean setRootOnNode(MessageFieldNode node, MappingParams context) {
		if (context.getSchema() == null) {
			// problem type 2: error
			context.addProblem(new SchemaProcessingProblem(node, 2, GHMessages.MessageRootApplicator_noSchemaDefined));
			return false;
		} else if (context.getRoot() == null) {
			context.addProblem(new SchemaProcessingProblem(node,
					2, GHMessages.MessageRootApplicator_NoRootSet));
			return false;
		}

		//keep the current schema properties so they can be restored afterwards:
		Function<? super MessageFieldNode, SchemaProperties> properties = context.getSchemaProperties(node);

		if (context.isPreviewSchemaOnly() ) {
			// just make sure we have the right reference
			node.setSchemaName(context.getSchemaProvider(), context.getSchema().getName());
			// Preview only swaps the schema reference and assoc def; existing children are left
			// untouched.
			AssocDef assocDef = context.getRoot().asAssocDef();
			node.setAssocDef(assocDef);
			node.setMetaType(assocDef.getMetaType());
		}
		else {
			// retain old assocDef if it's an AnyAD and the schema is the same
			AssocDef anyAD = X_cloneIfAssocDefIsAnyAndSameSchema(context, node);


			// create new node tree
			MessageFieldNode workingCopy;

			// Assigned inside the condition, so it is only valid when the retention check passed
			// and the flattened map is non-empty.
			Map<String, MessageFieldNode> sources;
			if (X_hasDataThatShouldBeRetained(node, context)
					&& (sources = X_flattenTreeToExpansionPoint(node, context.isRetainData())).size() > 0) {
				// An empty flattened map falls through to a fresh tree, so nothing retained means
				// the old data is discarded.
				workingCopy = ApplySchemaToExistingMessage.createDataBasedNode(node, context, sources,
						context.addNonSchemaNodes());
			} else
			{
				// create new MessageFieldNode tree with Schema matching root
				workingCopy = MessageFieldNodeFactory.createNodeFromRoot(context.getSchemaProvider(), node, context.getSchema(), context.getRoot(), context.getMessageFieldNodeSettings(), MessageFieldNodeFactory.Mode.INCLUDE_GROUPS);
			}

			// write to our reference
			X_writebackNodeChanges(context.getSchemaProvider(), workingCopy, context.getRoot(), anyAD, node);

		}

		//now make sure we have removed any unnecessary namespace fields from nodes:
		SchemaNodeUtils.removeUnnecessaryNamespaceFields(node);

		// remap aliases to match schema namespaces
		MessageSchemaMapper.mapToSchema(context.getSchemaProvider(), node);

		//make sure any field expansion info is set right
		setFieldExpanderProperties(node, context);

		//restore any schema-based, but schema-specific, properties:
		MessageSchemaPropertyListener.applyAllSchemaProperties(node, properties, context.getSchemaPropertyListener(), null);

		return true;

	}

	private static void setFieldExpanderProperties(MessageFieldNode node, MappingParams context) {
		//we want to update the FE properties if the node is the first child of a parent that has the field expander
		//properties set
		MessageFieldNode parent = node.getParent();
		// Only the first child of a parent carrying expander properties updates them; other
		// children leave them alone.
		if (parent != null && parent.getChild(0) == node) {
			FieldExpanderProperties prop = parent.getFieldExpanderProperties();
			if (prop != null) {
				prop.setSchemaName(context.getSchema().getName());
				prop.setRoot(context.getRoot().getID());
			}
		}
	}

	/**
	 * Write the results of applying schema into the target node (our passed in
	 * reference)
	 */
	private static void X_writebackNodeChanges(SchemaProvider schemaProvider, MessageFieldNode source,
			DefinitionReferencer root, AssocDef anyAD, MessageFieldNode target) {
		// Children are cleared first and only re-added from the source when the target is a
		// message, so a leaf ends up childless.
		target.removeAllChildren();
		target.setSchemaName(schemaProvider, source.getSchemaName());
		AssocDef aD;
		if (root instanceof Root) {
			// replace assoc def with new one for root
			Definition definition = ((Root) root)
					.getReferencedDefinition();
			aD = X_buildAssocDef(target.getAssocDef(), anyAD, (Root) root,
					definition);
		} else {
			aD = root.asAssocDef();
		}
		// Non-primitive schema types fall back to the MESSAGE type so setExpression always
		// receives a type.
		Type type = AssocDef.convertSchemaTypeToPrimitive(aD.getID());
		if (type == null) {
			type = NativeTypes.MESSAGE.getInstance();
		}
		target.setMetaType(aD.getMetaType());
		String name = aD.getResolvedName();
		target.setName(name);
		target.setAssocDef(aD);
		// Re-sets the existing expression so it is reinterpreted under the new type.
		target.setExpression(target.getExpression(), type);
		if (target.isMessage()) {
			for (MessageFieldNode child : source.getChildren()) {
				target.addChild(child);
			}
		}

	}

	private static AssocDef X_buildAssocDef(AssocDef before, AssocDef template, Root root, Definition definition) {
		// When a template exists it is mutated in place and returned, so the template passed in
		// must be a clone.
		AssocDef result = root.asAssocDef();
		if (template != null) {
			result = template;
		}
		result.setID(root.getID());
		// The "any" flag carries over from the old assoc def only when no template was retained.
		if (AssocDef.isAny(before) && template == null) {
			result.setAny(true);
		}
		if (definition == null) {
			return result;
		}

		boolean isNameFixed = definition.isNameFixed();
		if (template != null) {
			isNameFixed = template.isNameFixed();
		}
		result.setNameFixed(isNameFixed);

		// what name should we use? The root name first then the definitionName
		// followed by the id.
		String name = X_getName(root, definition);
		result.setName(name);
		// An empty name turns off the no-empty-names rule, otherwise the node would be flagged by
		// name validation.
		if (StringUtils.isEmpty(name)) {
			result.setNoEmptyNames(false);
		}

		return result;
	}

	private static AssocDef X_cloneIfAssocDefIsAnyAndSameSchema(MappingParams context, MessageFieldNode node){
		if( AssocDef.isAny( node.getAssocDef() ) &&
				context.getSchema().getName().equals( node.getSchemaName() ) )
		{
			return node.getAssocDef().clone();
		}
		return null;
	}

	private static boolean X_hasDataThatShouldBeRetained( MessageFieldNode node, MappingParams context ) {
		// A null retain predicate means retention is off altogether.
		if( context.isRetainData() == null ){
			return false;
		}

		// With no known schema or root there is no template to compare against, so the data is
		// assumed worth keeping.
		if( node.getSchemaName() == null ){
			return true;
		}

		Schema schema = context.getSchemaProvider().getSchema( node.getSchemaName() );
		if( schema == null ){
			return true;
		}

		Root root = X_getNearestRoot(node, schema);
		if( root == null ){
			return true;
		}

		MessageFieldNode template = MessageFieldNodeFactory
				.createNodeFromRoot(context.getSchemaProvider(), node, schema, root,
						context.getMessageFieldNodeSettings(),
						MessageFieldNodeFactory.Mode.INCLUDE_GROUPS);
		// The template copies the node's own header fields so deepEquals compares only structure
		// and actions; equality means the node is still a bare default tree.
		template.setSchemaName(node.getSchemaName());
		template.setAssocDef(node.getAssocDef());
		template.setMetaType(node.getMetaType());
		template.setName(node.getName());
		SchemaNodeUtils.removeUnnecessaryNamespaceFields(template);

		return !deepEquals(node, template);
	}

	private static Root X_getNearestRoot(MessageFieldNode node, Schema schema) {
		String rooTId;
		if (node.getAssocDef() != null)
		{
			rooTId = node.getAssocDef().getID();
		} else
		{
			rooTId = node.getName();
		}

		return Schema.getNearestRoot(schema, rooTId);
	}
	/**
	 * Get a sensible name. If root provides a name, that is used first, then
	 * definition name then the ID of the root.
	 *
	 * @param root
	 * @param definition
	 * @return
	 */
	private static String X_getName(Root root, Definition definition) {
		String rootName = root.getName();
		// A non-null root name wins even when empty; only the definition name is checked for
		// blankness.
		if (rootName != null){
			return rootName;
		}
		String definitionName = definition.getName();
		if (StringUtils.isNotBlank(definitionName))
		{
			return definitionName;
		}
		return root.getID();
	}

	/**
	 * Just compares every field on a MessageFieldNode. If the two MessageFieldNodes have subnodes
	 * then we recurs into there.
	 */
	public static boolean deepEquals(MessageFieldNode o1, MessageFieldNode o2){
		// Child count is checked first so the indexed recursion below never runs past either
		// node's children.
		if (o1.getChildCount() != o2.getChildCount()) return false;
		if (!ObjectUtils.equals(o1.getName(), o2.getName())) return false;
		if (!ObjectUtils.equals(o1.getMetaType(), o2.getMetaType()))  return false;
		if (!o1.getType().equals( o2.getType() )) return false;
		if (!o1.getFieldActionGroup().isEquivalent( o2.getFieldActionGroup() )) return false;
		if (!o1.getFilterActionGroup().equals( o2.getFilterActionGroup() ) ) return false;
		for (int i = 0; i < o1.getChildCount(); i++){
			if (!deepEquals((MessageFieldNode)o1.getChild( i ), (MessageFieldNode)o2.getChild( i ))){
				return false;
			}
		}
		return true;
	}

	private static Map<String, MessageFieldNode> X_flattenTreeToExpansionPoint(MessageFieldNode node, Predicate<MessageFieldNode> retain) {

		NameProvider namer = new ContextAwareNameProvider();
		String path = MessageProcessingUtils.getPath( node, namer );
		return X_flattenTreeToExpansionPoint( new LinkedHashMap<String, MessageFieldNode>(), node, namer, path, retain );
	}

	private static Map<String, MessageFieldNode> X_flattenTreeToExpansionPoint( Map<String, MessageFieldNode> map, MessageFieldNode node, NameProvider provider, String pathRoot, Predicate<MessageFieldNode> retain) {
		// A node rejected by the predicate drops its whole subtree, not just itself.
		if( retain.apply( node ) ) {
			// Keys are paths relative to the starting node; nodes whose path cannot be truncated
			// are skipped, and LinkedHashMap keeps tree order.
			String relativeTo = PathObject.truncateTo( MessageProcessingUtils.getPath( node, provider ), pathRoot );
			if (relativeTo != null)
			{
				map.put( relativeTo, node );
			}
			for (MessageFieldNode child : node.getChildren()) {
				X_flattenTreeToExpansionPoint( map, child, provider, pathRoot, retain);
			}

			return map;
		}

		return map;
	}

	public static boolean setRootOnNode(MessageFieldNode node, ApplyToNodeParameter<?> param) {

		Schema schema = param.getSchema();
		if( schema == null ) {
			return false;
		}

		MappingParams context = new MappingParams(param.getSchemaProvider(), schema, param.getRootID())
			.with(param.getSchemaProperties(), param.getSchemaPropertyListener())
			.settings(param.getMessageFieldNodeSettings());

		if( param.isPreviewSchemaOnly() ) {
			context.previewSchemaOnly();
		}

		// A requested root ID that was not found is only a warning here; the main method then
		// reports the missing root as an error.
		if( context.getRoot() == null && param.getRootID() != null) {
			String message = MessageFormat.format( GHMessages.MessageEditorActionUtils_unableToFindRoot, param.getRootID() ); //$NON-NLS-1$
			// problem type 1: warning
			context.getProblemsModel().addProblem( new SchemaProcessingProblem(node, 1, message ) ) ;
		}

		boolean isRetainData = param.isRetainData();
		// The user prompt is only shown when retention was not already requested; cancelling
		// aborts with no change.
		if( !isRetainData && param.isPromptToRetainData() ) {

			MessageEditorUtils.DataOption reply =
					MessageEditorActionUtils.showConfirmRootSelectionOptions(
							param.getComponent(), node, context.getSchemaProvider(), context.getMessageFieldNodeSettings() );

			if (reply == MessageEditorUtils.DataOption.CANCELLED) {
				return false;
			}
			isRetainData = reply == MessageEditorUtils.DataOption.RETAIN;
		}

		// Erase is the inverse of retain.
		context.erase( !isRetainData );

		boolean success = setRootOnNode( node, context );

		if( !success ) {

			param.getErrorHandler().showSchemaProblems( context, node );

		}
		return success;
	}

	/**
	 * Set the schema and root for the specified node.
	 *
	 * @param node
	 *            The node to set the root information on
	 * @param schemaProvider
	 *            The provider used to look up the schema
	 * @param schemaName
	 *            The name of the schema
	 * @param rootID
	 *            The ID of the root
	 * @param settings
	 *            The settings on the type for processing
	 * @param validateAgainstSchema
	 *            <code>true</code> if the message should be validated against
	 *            the schema
	 * @return <code>true</code> if the root was set - <code>false</code> if the
	 *         schema or root information was invalid and the root was not set
	 * @throws GHException
	 *             if the schema or the root cannot be found
	 */
	public static boolean setRootOnNode( MessageFieldNode node, SchemaProvider schemaProvider, String schemaName,
			String rootID, MessageFieldNodeSettings settings, boolean validateAgainstSchema) throws GHException {
		// Missing names return false without error, whereas an unknown schema or root throws.
		if (schemaName == null || rootID == null) {
			return false;
		}

		Schema schema = schemaProvider.getSchema( schemaName );
		if( schema == null ) {
			throw new GHException( MessageFormat.format( "Unable to find schema: ''{0}''", schemaName ) );//NLS$
		}

		Root defaultRoot = (Root) ((MapChildren) schema.getRoots()).getChild(rootID);
		if (defaultRoot == null) {
			throw new GHException( MessageFormat.format( GHMessages.MessageEditorActionUtils_unableToFindRoot, rootID ) ); //$NON-NLS-1$
		}

		// Without a source for the schema nothing is applied and validation is skipped.
		if( schemaProvider.getSourceBySchema(schemaName) != null ) {
			boolean applied = MessageRootApplicator.setRootOnNode(node, new MappingParams(schemaProvider, schema, defaultRoot).settings(settings));

			if( validateAgainstSchema ) {
				// validate against the schema.
				MessageTreeSchemaDecorator.validate(node);
			}
			return applied;
		}
		return false;
	}
}
