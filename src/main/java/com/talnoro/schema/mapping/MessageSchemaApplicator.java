package com.talnoro.schema.mapping;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageEditorUtils;
import com.talnoro.a3.a3GUI.editor.messageeditor.MessageSchemaPropertyListener;
import com.talnoro.a3.a3GUI.editor.messageeditor.SchemaChildAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.ApplyToNodeParameter;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.MessageEditorActionUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathObject;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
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

import java.text.MessageFormat;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class MessageSchemaApplicator {

	/**
	 * Apply a schema to a message field node
	 * @param node
	 * @param context
	 * @return true if completed successfully. Can fail due to missing context information
	 */
	public static boolean apply(MessageFieldNode node, MappingParams context) {
		if (context.getSchema() == null) {
			context.addProblem(new SchemaProcessingProblem(node, 2, GHMessages.MessageRootApplicator_noSchemaDefined));
			return false;
		}

		if (context.getRoot() == null) {
			context.addProblem(new SchemaProcessingProblem(node, 2, GHMessages.MessageRootApplicator_NoRootSet));
			return false;
		}

		// Captured before writeback replaces the node's definition, so later steps can find
		// siblings and groups that belonged to the old definition.
		final AssocDef initialAssocDef = node.getAssocDef();

		final Function<? super MessageFieldNode, SchemaProperties> properties = context.getSchemaProperties(node);
		if (context.isPreviewSchemaOnly()) {
			node.setSchemaName(context.getSchemaProvider(), context.getSchema().getName());
			final AssocDef assocDef = context.getRoot().asAssocDef();
			node.setAssocDef(assocDef);
			node.setMetaType(assocDef.getMetaType());
		} else {

			// Cloned before writeback so the original "any" definition survives removeAllChildren
			// and the rename; null when the node is not "any" or the schema changes.
			final AssocDef anyAD = X_cloneIfAssocDefIsAnyAndSameSchema( context, node );

			// Creates the new node from this node and possibly it's children
			final List<MessageFieldNode>  newNodes;
			final Map<String, MessageFieldNode> sources;
			// Retained data is used only when the node differs from a fresh template and the
			// flattened map has at least one entry; an empty map falls back to building a fresh
			// node from the root.
			if (X_hasDataThatShouldBeRetained(node, context)&& (sources = X_flattenTreeToExpansionPoint( node, context )).size() > 0) {
				newNodes = ApplySchemaToExistingMessage.createDataBasedNode(node, context, sources, context.addNonSchemaNodes());
			} else {
				newNodes = Collections.singletonList(
					MessageFieldNodeFactory.createNodeFromRoot(
						context.getSchemaProvider(), 
						node, 
						context.getSchema(), 
						context.getRoot(), 
						context.getMessageFieldNodeSettings(), 
						MessageFieldNodeFactory.Mode.INCLUDE_GROUPS));
				
			}

			// Set the new definition onto the original node (creates new child nodes as necessary)
			X_writebackNodeChanges( context.getSchemaProvider(), newNodes.get(0), context.getRoot(), anyAD, node );
			// Must run after writeback, since it compares the old definition with the newly
			// written one.
			removeOtherNodesWithSameAssocDef(node, initialAssocDef);
			moveNodeToCorrectPosition(context, node, initialAssocDef);

			// Extra nodes become siblings placed directly after this node, in order; if the node
			// has no index in a parent (-1), they are dropped.
			if (newNodes.size() > 1) {
				int i = node.getIndex();
				if (i != -1 ) {
					for (MessageFieldNode n : newNodes.subList(1, newNodes.size())) {
						node.getParent().addChild(n, ++i);
					}
				}
			}
		}

		SchemaNodeUtils.removeUnnecessaryNamespaceFields(node);

		MessageSchemaMapper.mapToSchema(context.getSchemaProvider(), node);

		setFieldExpanderProperties(node, context);

		MessageSchemaPropertyListener.applyAllSchemaProperties(node, properties, context.getSchemaPropertyListener(), null);

		return true;
	}

	private static void removeOtherNodesWithSameAssocDef(MessageFieldNode node, final AssocDef initialAssocDef) {

		MessageFieldNode parent = node.getParent();
		// Only definitions with minOccurs above 1 produce repeated siblings worth removing; an
		// unchanged definition leaves siblings alone.
		if (initialAssocDef == null || initialAssocDef.getMinOccurs() <= 1 || parent == null || initialAssocDef.equals(node.getAssocDef())) {
			return;
		}

		for (MessageFieldNode n : parent.getChildren()) {
			// Identity comparison: only siblings sharing the exact old definition instance are
			// removed.
			if (n.getAssocDef() == initialAssocDef) {
				n.remove();
			}
		}
	}

	private static void moveNodeToCorrectPosition(MappingParams context, MessageFieldNode node, final AssocDef initialAssocDef) {
		MessageFieldNode parent = node.getParent();
		// Nodes under a field expander, or whose old group equals the new root's group, stay where
		// they are.
		if (parent == null || parent.getFieldExpanderProperties() != null || initialAssocDef == null ||
			   !(context.getRoot() instanceof AssocDef) || initialAssocDef.getGroup() == ((AssocDef)context.getRoot()).getGroup()) {
			return;
		}

		node.remove();
		try {
			SchemaChildAction.addChildAtSchemaDefinedIndex(parent, node, context.getSchema(), (AssocDef) context.getRoot());
		} catch (ClassCastException cce) {
			parent.addChild(node);
		}
	}

	private static void setFieldExpanderProperties(MessageFieldNode node, MappingParams context) {
		MessageFieldNode parent = node.getParent();
		// Only the first child of an expanded parent records the schema and root on the expander
		// properties.
		if (parent != null && parent.getChild(0) == node) {
			FieldExpanderProperties prop = parent.getFieldExpanderProperties();
			if (prop != null) {
				prop.setSchemaName(context.getSchema().getName());
				prop.setRoot(context.getRoot().getID());
			}
		}
	}



	/**
	 * Writes the definition of the new source node onto the target node and moves the source's children to it
	 * @param schemaProvider
	 * @param source
	 * @param root
	 * @param anyAD
	 * @param target
	 */
	private static void X_writebackNodeChanges(SchemaProvider schemaProvider, MessageFieldNode source, DefinitionReferencer root, final AssocDef anyAD, MessageFieldNode target) {
		// remove all children because they might not be appropriate the new root
		// new ones will be added later.
		target.removeAllChildren();

		target.setSchemaName(schemaProvider, source.getSchemaName());

		final AssocDef assocDef;
		if (root instanceof Root) {
			final Definition definition = root.getReferencedDefinition();
			assocDef = X_buildAssocDef(target.getAssocDef(), anyAD, (Root) root, definition);
		} else {
			assocDef = root.asAssocDef();
		}

		// Non-primitive schema types fall back to the message type for the expression.
		Type type = AssocDef.convertSchemaTypeToPrimitive(assocDef.getID());
		if(type == null)
			type = NativeTypes.MESSAGE.getInstance();
		target.setMetaType(assocDef.getMetaType());

		String name = assocDef.getResolvedName();
		target.setName(name);
		target.setAssocDef(assocDef);
		target.setOptional(source.isOptional());
		target.setExpression(source.getExpression(), type);

		String filterExpression = source.getExpression(source.getFilterActionGroup());
		// Copies the filter expression only into the first equality action; an empty expression
		// leaves existing filters untouched.
		if (StringUtils.isNotEmpty(filterExpression)) {
			target.getFilterActionGroup().stream()
				.filter(n -> n instanceof EqualityAction)
				.findFirst()
				.ifPresent(n -> ((EqualityAction)n).setExpression(filterExpression));
		}

		// Only message nodes take children; for a leaf the writeback stops here.
		if (!target.isMessage()) {
			return;
		}

		// add original children
		for (MessageFieldNode child : source.getChildren()) {
			// Guards against adding the target to itself when the source tree already contains it.
			if (target != child) {
				target.addChild(child);
			}
		}
	}

	private static AssocDef X_buildAssocDef(final AssocDef before, final AssocDef template, Root root, Definition definition) {
		AssocDef result = root.asAssocDef();
		// A cloned "any" template replaces the root's definition, so its settings survive the new
		// ID and name.
		if (template != null) {
			result = template;
		}

		// Keep the "any" flag when the node was "any" but no template was cloned because the
		// schema changed.
		if (AssocDef.isAny(before) && template == null) {
			result.setAny(true);
		}

		// Without a referenced definition the root's own ID is used and name settings are left as
		// they are.
		if (definition == null) {
			result.setID(root.getID());
			return result;
		}
		result.setID(definition.getID());
		boolean isNameFixed = definition.isNameFixed();
		if (template != null) {
			isNameFixed = template.isNameFixed();
		}
		result.setNameFixed(isNameFixed);

		final String name = X_getName(root, definition);
		result.setName(name);
		// An empty name is allowed here, so the no-empty-names rule is turned off for this
		// definition.
		if (StringUtils.isEmpty(name)) {
			result.setNoEmptyNames(false);
		}

		return result;
	}

	/**
	 * Clones the node's assocdef if it is "any" and the schema currently in place
	 * on the node is the same as the schema that should be applied.
	 *
	 * @param context
	 * @param node
	 * @return the cloned assocdef, or null
	 */
	private static AssocDef X_cloneIfAssocDefIsAnyAndSameSchema( final MappingParams context, final MessageFieldNode node ) {
		if (AssocDef.isAny(node.getAssocDef()) &&
			context.getSchema().getName().equals(node.getSchemaName())) {
			return node.getAssocDef().clone();
		}
		return null;
	}

	/**
	 * Data is kept if the node differs from a node freshly generated from its current schema,
	 * or if that schema or its definition cannot be found
	 * @param node
	 * @param context
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private static boolean X_hasDataThatShouldBeRetained(MessageFieldNode node, MappingParams context) {
		// No retain-data setting means nothing is kept and the node is rebuilt from the root.
		if (context.isRetainData() == null) {
			return false;
		}

		final SchemaProvider schemaProvider = context.getSchemaProvider();
		Schema schema = schemaProvider.getSchema(node.getSchemaName());
		if (schema == null) {
			// An unknown schema or definition cannot be regenerated for comparison, so the data is
			// kept to avoid loss.
			return true;
		}
		DefinitionReferencer defRef = X_getNearestDefRef(node, schema);

		if (defRef == null) {
			return true;
		}

		MessageFieldNode template = MessageFieldNodeFactory.createNodeFromRoot(
				schemaProvider,
				node,
				schema,
				defRef,
				context.getMessageFieldNodeSettings(),
				MessageFieldNodeFactory.Mode.INCLUDE_GROUPS);

		// The template copies the node's identity so the comparison only detects differences in
		// content.
		template.setSchemaName(node.getSchemaName());
		template.setAssocDef(node.getAssocDef());
		template.setMetaType(node.getMetaType());
		template.setName(node.getName());

		SchemaNodeUtils.removeUnnecessaryNamespaceFields(template);

		return !deepEquals(node, template);
	}

	private static DefinitionReferencer X_getNearestDefRef(MessageFieldNode node, Schema schema) {

		String rootID;
		if (node.getAssocDef()!=null) {
			rootID = node.getAssocDef().getID();
		} else {
			rootID = node.getName();
		}

		// Prefer the schema root matching the definition ID, or the node name when there is no
		// definition, over the node's own definition.
		Root r = Schema.getNearestRoot(schema, rootID);
		if(r!=null) return r;

		return node.getAssocDef();
	}

	/**
	 * Pick an appropriate name to use, but favouring the name specified on the Root
	 * @param root
	 * @param definition
	 * @return
	 */
	private static String X_getName(Root root, Definition definition) {
		String rootName = root.getName();
		// A null root name defers to the definition; an empty root name is still returned as-is.
		if (rootName != null) {
			return rootName;
		}
		String definitionName = definition.getName();
		if (StringUtils.isNotBlank(definitionName)) {
			return definitionName;
		}
		return root.getID();
	}

	/**
	 * Compare two trees of nodes by name, meta type, type, field actions and filter actions
	 * @param o1
	 * @param o2
	 * @return true if both trees are equal
	 */
	public static boolean deepEquals(MessageFieldNode o1, MessageFieldNode o2) {
		// Child counts are compared first so the positional recursion below cannot index past
		// either tree.
		if (o1.getChildCount() != o2.getChildCount()) {
			return false;
		}

		if (!ObjectUtils.equals(o1.getName(), o2.getName())) {
			return false;
		}

		if (!ObjectUtils.equals(o1.getMetaType(), o2.getMetaType())) {
			return false;
		}

		if (!o1.getType().equals(o2.getType())) {
			return false;
		}

		// Field actions compare by equivalence, filter actions by equals.
		if (!o1.getFieldActionGroup().isEquivalent(o2.getFieldActionGroup())) {
			return false;
		}

		if (!o1.getFilterActionGroup().equals(o2.getFilterActionGroup())) {
			return false;
		}

		for (int i = 0; i < o1.getChildCount(); i++) {
			if (!deepEquals(o1.getChild(i), o2.getChild(i))) {
				return false;
			}
		}
		return true;
	}

	private static Map<String, MessageFieldNode> X_flattenTreeToExpansionPoint(MessageFieldNode node, MappingParams context) {
		ContextAwareNameProvider namer = new ContextAwareNameProvider();
		String path = MessageProcessingUtils.getPath( node, namer);
		return X_flattenTreeToExpansionPoint(new LinkedHashMap<>(), node, namer, path, context);
	}

	private static Map<String, MessageFieldNode> X_flattenTreeToExpansionPoint(Map<String, MessageFieldNode> map, MessageFieldNode node, NameProvider<MessageFieldNode> nameProvider, String pathRoot, MappingParams context) {
		// Recursion stops at the first subtree matching its regenerated template; such unchanged
		// subtrees are rebuilt, not copied.
		if (X_hasDataThatShouldBeRetained(node, context)) {
			String s = MessageProcessingUtils.getPath( node, nameProvider);
			// Paths are made relative to the starting node; a path that cannot be truncated is
			// left out of the map.
			s = PathObject.truncateTo( s, pathRoot );
			if (s != null ) {
				map.put(s, node);
			}
			for (MessageFieldNode n : node.getChildren()) {
				X_flattenTreeToExpansionPoint(map, n, nameProvider, pathRoot, context);
			}
		}
		return map;
	}

	/**
	 * Apply a schema to the given node, using information from the given parameter object.
	 * This method makes use of a {@link MappingParams} object, which it creates
	 * from the fields defined in 'param'.
	 *
	 * @param node
	 * @param param
	 * @return
	 */
	public static boolean apply(MessageFieldNode node, ApplyToNodeParameter<?> param) {
		Schema schema = param.getSchema();
		if (schema == null) {
			return false;
		}

		final MappingParams context = new MappingParams(param.getSchemaProvider(), schema, param.getRootID())
			.with(param.getSchemaProperties(), param.getSchemaPropertyListener())
			.settings(param.getMessageFieldNodeSettings());

		if (param.isPreviewSchemaOnly()) {
			context.previewSchemaOnly();
		}

		// A missing root is only reported here; the inner apply then fails with its own problem.
		if (context.getRoot() == null && param.getRootID() != null) {
			String message = MessageFormat.format(GHMessages.MessageEditorActionUtils_unableToFindRoot, param.getRootID());
			context.getProblemsModel().addProblem(
				new SchemaProcessingProblem(node, 1, message));
		}

		 boolean isRetainData = param.isRetainData();
		// The user is asked only when retention was not already requested; cancelling aborts
		// without applying.
		if (!isRetainData && param.isPromptToRetainData()) {
			final MessageEditorUtils.DataOption reply = MessageEditorActionUtils.showConfirmRootSelectionOptions(
				param.getComponent(), node, context.getSchemaProvider(), context.getMessageFieldNodeSettings());
			if (reply == MessageEditorUtils.DataOption.CANCELLED) {
				return false;
			}
			isRetainData = (reply == MessageEditorUtils.DataOption.RETAIN);
		}
		// The context stores the inverse flag: erase means discard existing data.
		context.erase(!isRetainData);

		boolean success = apply(node, context);

		if (!success) {
			param.getErrorHandler().showSchemaProblems(context, node);
		}

		return success;
	}

	/**
	 * Apply a schema to the given node.
	 * @param node - the node to apply the schema to
	 * @param schemaProvider - a SchemaProvider to resolve the schema name against, must not be null
	 * @param schemaName - name of the Schema, nothing is applied if null
	 * @param rootID - ID of the root to use from the Schema, nothing is applied if null
	 * @param settings
	 * @param validate - if true, validate the node according to the schema, so that the schema properties are applied down the tree
	 * @return true if the schema was applied
	 * @throws GHException
	 */
	public static boolean apply(MessageFieldNode node, SchemaProvider schemaProvider, String schemaName, String rootID, MessageFieldNodeSettings settings, boolean validate) throws GHException {
		if (schemaName == null || rootID == null) {
			return false;
		}

		Schema schema = schemaProvider.getSchema(schemaName);
		if (schema == null) {
			throw new GHException(MessageFormat.format("Unable to find schema: ''{0}''", schemaName));
		}

		// Assumes the roots collection is a MapChildren keyed by root ID.
		Root defaultRoot = (Root) ((MapChildren) schema.getRoots()).getChild(rootID);
		if (defaultRoot == null) {
			throw new GHException(MessageFormat.format(GHMessages.MessageEditorActionUtils_unableToFindRoot, rootID));
		}

		// A schema without a source is skipped without error, unlike a missing schema or root,
		// which throw.
		if (schemaProvider.getSourceBySchema(schemaName) == null) {
			return false;
		}

		boolean applied = MessageSchemaApplicator.apply(node,
			new MappingParams(schemaProvider, schema, defaultRoot).settings(settings));

		if (validate) {
			MessageSchemaValidator.validate(node, schemaProvider);
		}
		return applied;
	}
}
