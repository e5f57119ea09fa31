package com.talnoro.schema.mapping;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.MessageFormatterManager;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.ObservableMap;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Validates message field node trees against their schemas and message
 * formatters, setting the error string and schema match flag on each node
 *
 */
public class MessageTreeSchemaDecorator {
	public static final String NOT_DEFINED_IN_SCHEMA_ERROR =
		GHMessages.MessageTreeSchemaDecorator_notDefinedInSchemaError;
	public static final String ROOT_NOT_DEFINED_IN_SCHEMA_ERROR =
		GHMessages.MessageTreeSchemaDecorator_rootNotInSchemaError;
	public static final String NOT_A_DEFINED_CHILD =
		GHMessages.MessageTreeSchemaDecorator_notADefinedChild;
	public static final String EMPTY_NAME_ERROR =
		GHMessages.MessageTreeSchemaDecorator_emptyNameError;
	public static final String ROOT_LEVEL_ONLY_ERROR =
		GHMessages.MessageTreeSchemaDecorator_rootLevelOnlyError;
	public static final String SCHEMA_UNDEFINED_ERROR =
		GHMessages.MessageTreeSchemaDecorator_schemaUndefinedError;

	/**
	 * Validates the specified {@link MessageFieldNode} against the
	 * {@linkplain StaticSchemaProvider#getSchemaProvider() static}
	 * {@link SchemaProvider}.
	 * 
	 * @param node
	 *            node to be validated
	 * @param messageFormatter
	 *            may be <code>null</code>
	 * 
	 * @see #validate(MessageFieldNode, MessageFormatter, SchemaProvider)
	 * @see #getMessageFormatter(ObservableMap)
	 */
	public static void validate(MessageFieldNode node,
			MessageFormatter messageFormatter) {
		validate(node, messageFormatter, null);
	}

	/**
	 * Validates the specified {@link MessageFieldNode} against its
	 * {@link MessageFieldNode#getSchemaName() schema name}, if its named, using
	 * the {@link MessageFormatter} property as required.
	 * 
	 * @param node
	 *            node to be validated
	 * @param messageFormatter
	 *            may be <code>null</code>
	 * @param schemaProvider
	 *            the schema provider which is used to find the schema with the
	 *            specified name, may be <code>null</code> meaning
	 *            {@linkplain StaticSchemaProvider#getSchemaProvider() the
	 *            static schema provider}
	 * 
	 * @see #getMessageFormatter(ObservableMap)
	 */
	public static void validate(MessageFieldNode node,
			MessageFormatter messageFormatter, SchemaProvider schemaProvider) {
		// A null provider falls back to the static provider before the null-node check.
		if (schemaProvider == null) {
			schemaProvider = StaticSchemaProvider.getSchemaProvider();
		}

		if (node == null) {
			return;
		}

		// if the Field expander exists then it must have a good
		// schema and root at this point.
		String schemaName = node.getSchemaName();
		// A node without expander properties and without a resolvable schema is checked only
		// against the formatter types, then still marked as not matching the schema.
		if (node.getFieldExpanderProperties() == null &&
				!(StringUtils.isNotBlank(schemaName) && schemaProvider.getSchema(schemaName) != null)) {

			X_validateTypeAgainstFormatter(node, messageFormatter);

			node.setMatchesSchema(false);

			if (StringUtils.isNotBlank(schemaName)) {
				node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_schemaNotExist1,
									schemaName));
			} else {
				node.setErrorString(NOT_DEFINED_IN_SCHEMA_ERROR);
			}
		} else {

			X_validateAgainstSchema(schemaProvider, node);
		}
	}

	private static void X_validateTypeAgainstFormatter(MessageFieldNode node, MessageFormatter formatter) {

		// default values
		node.setErrorString(null);
		node.setMatchesSchema(true);

		// Formatter type support is checked only on the root node; descendants are just reset to
		// the defaults.
		if (formatter != null && MessageFieldNodes.isRoot(node)) {
			Set<Type> list = TypeManager.getSupportedTypes(formatter.getID());
			if (list == null) {
				list = TypeManager.INSTANCE.getDefaultTypes();
			}

			if (list != null && !list.contains( MessageFieldNodes.getCollapsedType(node) ) ) {
				String errorString = MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_notSupportType, node
						.getType().getName(), formatter.getDescription());
				node.setErrorString(errorString);
				node.setMatchesSchema(false);
			}
		}

		for (MessageFieldNode child : node.getChildren()) {
			X_validateTypeAgainstFormatter(child, formatter);
		}
	}

	private static void X_validateAgainstSchema( SchemaProvider schemaProvider, MessageFieldNode node) {

		// Filter-added xsi attributes skip the match check, but their expander properties and
		// children are still visited below.
		if (isFilterXsiAttribute(node)){
			// don't validate these as they're additional "hidden" attributes that are set by the filter. This is really ugly, but
			// we simply don't have the rest of the machinery in place to filter each node on a per-action basis...
		}else{
			if( node.getSchemaName() != null ) {
				// if we had a schema defined, check we're still defined and
				// compatible
				boolean matchesSchema = X_validateAgainstAssocDef( schemaProvider, node );

				// Expanded nodes can keep a stale schema name, so the root-children check is
				// skipped for them.
				if( node.isMessage() && node.getFieldExpanderProperties() == null ) { //if this node has field expander properties then we can end up in a bad state where the schemaname is still set but the fields are expanded.
					// make sure it has the correct root fields
					Schema schema = schemaProvider.getSchema( node.getSchemaName() );
					String errorString = SchemaNodeUtils.checkHasSchemaChildren( node, schema );
					if( errorString != null ) {
						matchesSchema = false;
						node.setErrorString( errorString );
					}
				}
				node.setMatchesSchema( matchesSchema );
			}
			else {
				if( !isNameValid( node ) ) {
					node.setErrorString( EMPTY_NAME_ERROR );
					node.setMatchesSchema( false );
				}
				else {
					node.setErrorString( null );
					node.setMatchesSchema( true );
				}
			}
		}


		// Runs after the checks above and may override their error string and match flag.
		FieldExpanderProperties props = node.getFieldExpanderProperties();
		if( props != null ) {
			Schema schema = schemaProvider.getSchema( props.getSchemaName() );
			if (schema == null){
				node.setErrorString( MessageFormat.format( GHMessages.MessageTreeSchemaDecorator_schemaNotExist2, props.getSchemaName())  );
				node.setMatchesSchema( false );
			}
		}

		for( MessageFieldNode child : node.getChildren() ) {
			X_validateAgainstSchema(schemaProvider, child);
		}
	}

	private static boolean X_validateAgainstAssocDef( SchemaProvider schemaProvider, MessageFieldNode node ) {
		// Primitives are compared by core type, falling back to the plain type when none exists.
		Type nodeType = node.getCoreType(); //if it's a primitive then ask for the core type
		if (nodeType == null){
			nodeType = node.getType();
		}
		if (node.getSchemaName() != null ) {
			if (node.getAssocDef() == null) {
				if (MessageFieldNodes.isRoot(node)) {
					node.setErrorString(ROOT_NOT_DEFINED_IN_SCHEMA_ERROR);
				} else {
					node.setErrorString(NOT_DEFINED_IN_SCHEMA_ERROR);
				}
				return false; // test fails because we can't populate the value
				// of the Node
			} else {

				// make sure this schema still exists
				Schema schema = schemaProvider.getSchema(node.getSchemaName());
				if (schema != null) {
					// group -2 marks an "any" assoc def
					if (node.getAssocDef().getGroup() == -2){
						// any ids are always ok, schema is saying allow anything anywhere.
						node.setErrorString(null);
						return true;
					}

					Type primType = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked(schema, node.getAssocDef()
							.getID());

					// test for value match
					// leaves shouldn't define more children than they should
					if (primType == null) {

						// we don't have a valid schema type - which is ok if
						// we're a root
						if (node.isMessage()) {
							if (node.getAssocDef().getReferencedDefinition() == null) {
								// we should have one
								node.setErrorString(ROOT_NOT_DEFINED_IN_SCHEMA_ERROR);
								return false;
							}
						} else {
							node.setErrorString( MessageFormat.format( GHMessages.MessageTreeSchemaDecorator_expectedSchemaType1, node.getAssocDef()
									.getID(), nodeType.getName()));
							return false;
						}
					}

					// Expanded nodes are checked like leaves, since their children are not
					// schema-defined.
					if (node.isLeaf() || node.getFieldExpanderProperties() != null) {
						if (primType != null && nodeType != primType) {
							boolean validScalar = schema.getScalars().containsScalar(nodeType.getName());
							// A fixed-ID leaf must match the schema type exactly; otherwise any
							// scalar known to the schema is accepted.
							if (node.getAssocDef().isIDFixed()) { // User
								// defined
								// leaf
								// nodes
								// may
								// be
								// any
								// type.
								node.setErrorString( MessageFormat.format( GHMessages.MessageTreeSchemaDecorator_expectedSchemaType2, primType != null ? primType.getName() : node.getAssocDef().getID(), nodeType.getName()));
								return false;
							} else if (!validScalar) {
								node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_notRecognisedType,nodeType.getName()));
								return false;
							}

						}
					} else {
						// if !(node.isLeaf())
						if (primType != null) {
							node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_expectedSchemaType3, primType.getName(), nodeType.getName()));
							return false;
						}
					}

					// and make sure if it's not a root, that the parent is
					// still defined correctly
					MessageFieldNode parent = node.getParent();
					// Nodes under an expander parent are accepted without a parent membership
					// check.
					if (parent != null && parent.getFieldExpanderProperties() == null) {
						AssocDef parentAD = parent.getAssocDef();
						if (parentAD != null) {
							Definition parentDef = parentAD.getReferencedDefinition();
							if ((parentDef != null)
									&& X_validateChildAgainstParentAssocDef(node,
											parentDef.getChildrenRO())) {
								node.setErrorString(null);
								return true;
							}
						}

						node.setErrorString(NOT_A_DEFINED_CHILD);
						return false;
					} else {
						node.setErrorString(null);
						return true;
					}
				} else {
					node.setErrorString(SCHEMA_UNDEFINED_ERROR);
					return false;
				}
			}
		}
		node.setErrorString(null);
		return true;
	}

	private static boolean X_validateChildAgainstParentAssocDef(MessageFieldNode node, List<AssocDef> assocDefs) {
		for (AssocDef tmpAD : assocDefs) {
			// IDs starting with "#" match only an any-simple-type slot, other IDs only an any
			// slot; assoc defs with children are searched recursively as groups.
			if (tmpAD.isAnySimpleType() && node.getAssocDef().getID().startsWith("#")){ //$NON-NLS-1$
				return true;
			}else if (tmpAD.isAny() && !node.getAssocDef().getID().startsWith("#")){ //$NON-NLS-1$
				return true;
			}else{
				if (tmpAD.getChildrenRO().size() > 0) {
					if (X_validateChildAgainstParentAssocDef(node, tmpAD.getChildrenRO())) {
						return true;
					}
				} else {
					if (tmpAD.equals(node.getAssocDef())) {
						return true;
					}
				}
			}

		}
		return false;
	}

	private static boolean isNameValid(MessageFieldNode node) {
		boolean isValid = true;
		//NOTE: this next check assumes that a root AssocDef should not have an empty name - otherwise
		// everything is valid for the schema in terms of name.
		if ((MessageFieldNodes.isRoot(node) && node.getAssocDef() != null && (node.getAssocDef().getName() == null || node.getAssocDef().getName().length() > 0))
				|| (node.getAssocDef() != null && node.getAssocDef().isNoEmptyNames() && !node.getAssocDef().isNameFixed())) {
			if (node.getName() == null || node.getName().length() <= 0) {
				isValid = false;
			}
		}

		return isValid;
	}

	private static boolean isFilterXsiAttribute(MessageFieldNode node) {
		String name = node.getName();
		if ("xml.Attribute".equals(node.getMetaType()) && name != null &&(name.equals("xmlns:xsi") || name.equals("xsi:noNamespaceSchemaLocation") ||
				name.equals("xsi:nil") || name.equals("xsi:schemaLocation"))){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * @return a message formatter declared in the context information map, may
	 *         be <code>null</code>
	 * 
	 * @see #validate(MessageFieldNode, MessageFormatter)
	 */
	public static MessageFormatter getMessageFormatter(ObservableMap info) {
		MessageFormatter formatter = null;
		if (info != null) {
			// Reads the "formatter" entry; a missing map yields null, meaning no formatter check.
			formatter = MessageFormatterManager.getFormatter((String)info.get("formatter"));
		}
		return formatter;
	}

	/**
	 * Convenience method for {@link #validate(MessageFieldNode, MessageFormatter)}
	 */
	public static void validate( MessageFieldNode node, ObservableMap contextInfo ) {
		validate( node, getMessageFormatter(contextInfo) );
	}

	/**
	 * Convenience method for {@link #validate(MessageFieldNode, MessageFormatter, SchemaProvider)}
	 */
	public static void validate(MessageFieldNode node, ObservableMap contextInfo, SchemaProvider provider) {
		validate(node, getMessageFormatter(contextInfo), provider);
	}

	/**
	 * Convenience method for {@link #validate(MessageFieldNode, MessageFormatter)} without a formatter
	 */
	public static void validate(final MessageFieldNode node) {
		validate(node, (MessageFormatter) null);
	}
}
