/*
 * Marks every node of a MessageFieldNode tree as matching or not, with an error string, by
 * checking it against the schema it names or, when that schema cannot be resolved, against the
 * formatter's supported types. validate picks one of two recursive passes. The schema pass calls
 * X_validateAgainstAssocDef for each node, which searches the parent definition with
 * X_validateChildAgainstParentAssocDef. Later checks overwrite the error string set by earlier
 * ones, so the last failure wins.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.MessageFormatter;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.ContextInfo;

import java.text.MessageFormat;
import java.util.List;
import java.util.Set;

public class MessageTreeSchemaDecorator {

	public static final String NOT_DEFINED_IN_SCHEMA_ERROR = GHMessages.MessageTreeSchemaDecorator_notDefinedInSchemaError;
	public static final String ROOT_NOT_DEFINED_IN_SCHEMA_ERROR = GHMessages.MessageTreeSchemaDecorator_rootNotInSchemaError;
	public static final String NOT_A_DEFINED_CHILD = GHMessages.MessageTreeSchemaDecorator_notADefinedChild;
	public static final String EMPTY_NAME_ERROR = GHMessages.MessageTreeSchemaDecorator_emptyNameError;
	public static final String ROOT_LEVEL_ONLY_ERROR = GHMessages.MessageTreeSchemaDecorator_rootLevelOnlyError;
	public static final String SCHEMA_UNDEFINED_ERROR = GHMessages.MessageTreeSchemaDecorator_schemaUndefinedError;

	/**
	 * A null node is ignored. The schema pass runs only for a non-empty schema name that the
	 * provider resolves. Otherwise the formatter pass runs and this node is then marked as not
	 * matching, which replaces its own formatter result, while its descendants keep theirs.
	 */
	public static void validate(MessageFieldNode node, ContextInfo contextInfo) {
		if (node == null) {
			return;
		}
		String schemaName = node.getSchemaName();
		if (schemaName == null || schemaName.length() == 0) {
			//no schema assigned, so only the types can be checked against the formatter
			X_validateTypeAgainstFormatter(node, contextInfo);
			node.setMatchesSchema(false);
			node.setErrorString(NOT_DEFINED_IN_SCHEMA_ERROR);
		} else {		
			Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(schemaName);
			if (schema != null) {
				// the basics of the schema are present, so we can decorate this field with more details
				X_validateAgainstSchema(node);
			} else {
				//schema cannot be found.
				X_validateTypeAgainstFormatter(node, contextInfo);
				node.setMatchesSchema(false);
				node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_schemaNotExist1, schemaName));
			}
		}		
	}

	/**
	 * Resets each node to matching with no error first, so results of an earlier validation never
	 * survive; only the root is compared with the formatter.
	 */
	private static void X_validateTypeAgainstFormatter(MessageFieldNode node, ContextInfo contextInfo) {
		node.setErrorString(null);
		node.setMatchesSchema(true);
		
		if (contextInfo != null && MessageFieldNodes.isRoot(node)) {
			// The formatter ID comes from the context's "formatter" attribute; an ID with no
			// registered formatter leaves the root matching.
			String formatID = (String) contextInfo.getAttribute("formatter");
			MessageFormatter formatter = MessageFormatterManager.getFormatter(formatID);
			if (formatter != null) {
				Set<Type> supportedTypes = TypeManager.getSupportedTypes(formatter.getID());
				if (supportedTypes == null) {
					//not defined, so assume defaults.
					supportedTypes = TypeManager.INSTANCE.getDefaultTypes();
				}
				
				Type type = node.getType();
				// Expanded nodes are checked by their core type, though the error message below
				// still reports getType's name.
				if (node.getFieldExpanderProperties() != null) {
					type = node.getCoreType();
				}
				
				if (supportedTypes != null && !supportedTypes.contains(type)) {
					node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_notSupportType, node.getType().getName(), formatter.getDescription()));
					node.setMatchesSchema(false);
				}
			}
		}
		
		// recurse through children
		for (int i = 0; i < node.getChildCount(); i++) {
			MessageFieldNode childNode = (MessageFieldNode) node.getChild(i);
			X_validateTypeAgainstFormatter(childNode, contextInfo);
		}
	}
	
	/**
	 * Validate this field, and set the appropriate error strings.
	 * 
	 * checks that this field's type matches the schema, and that the names don't become empty
	 * also requires that the parent of this element matches!
	 * @param node
	 */
	private static void X_validateAgainstSchema(MessageFieldNode node) {
		//XSI attributes are not validated themselves, but expanders and children still are
		if (!X_filteredXSIAttributes(node)) {
			if (node.getSchemaName() != null) {
				// this field has a schema
				boolean matches = X_validateAgainstAssocDef(node);
				
				// has this message node the appropriate number of children??			
				if (node.isMessage() && node.getFieldExpanderProperties() == null) {
					// Unexpanded message nodes also get their children checked; a non-null result
					// from checkHasSchemaChildren replaces the AssocDef error and forces a
					// mismatch.
					Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName());
					String schemaError = SchemaNodeUtils.checkHasSchemaChildren(node, schema);
					if (schemaError != null) {
						matches = false;
						node.setErrorString(schemaError);
					}
				}
				
				node.setMatchesSchema(matches);			
			} else {
				if (X_validateName(node)) {
					node.setErrorString(null);
					node.setMatchesSchema(true);
				} else {
					node.setErrorString(EMPTY_NAME_ERROR);
					node.setMatchesSchema(false);
				}
			}
		}
		
		// if there is a schema name and it doesn't actually exist
		FieldExpanderProperties props = node.getFieldExpanderProperties();
		// Runs after the node's own result is set, so an expander naming a schema that cannot be
		// resolved fails the node even if it passed above.
		if(props != null) {
			Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(props.getSchemaName());
			if(schema == null) {			
				node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_schemaNotExist2, props.getSchemaName()));
				node.setMatchesSchema(false);
			}
		}

		// recurse through children
		for (int i = 0; i < node.getChildCount(); i++) {
			// Children are validated even when this node failed, so every node gets its own
			// result.
			MessageFieldNode childNode = (MessageFieldNode) node.getChild(i);
			X_validateAgainstSchema(childNode);
		}
	}
	
	/**
	 * validate the name, type and then the parent, within the schema
	 * @param node
	 */
	private static boolean X_validateAgainstAssocDef(MessageFieldNode node) {
		Type fieldType = node.getCoreType();
		if (fieldType == null) {
			fieldType = node.getType();
		}
		
		if (node.getSchemaName() != null) {
			//check that the node exists.
			if (node.getAssocDef() == null) {
				// A node with a schema name but no AssocDef is absent from the schema; the root
				// gets its own message.
				if (MessageFieldNodes.isRoot(node)) {
					node.setErrorString(ROOT_NOT_DEFINED_IN_SCHEMA_ERROR);
				} else {
				    node.setErrorString(NOT_DEFINED_IN_SCHEMA_ERROR);
				}
				return false;
			} 
			Schema sd = StaticSchemaProvider.getSchemaProvider().getSchema(node.getSchemaName());
			if (sd != null) {
				//handle special group case (-2)
				if(node.getAssocDef().getGroup() == -2) {
					// Nodes whose AssocDef group is -2 pass here without type or parent checks.
					node.setErrorString(null);
					return true;
				} 

				// check that the types match
				Type defType = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked(sd, node.getAssocDef().getID());
				// Having no primitive type for the definition is an error for a non-message node,
				// and for a message node whose AssocDef references no definition.
				if (defType == null) {
					if (!node.isMessage()) {
						//for message nodes, we don't actually care.
						//but for other nodes, it's a problem
						node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_expectedSchemaType1, node.getAssocDef().getID(), fieldType.getName()));
						return false;
					} else if (node.getAssocDef().getReferencedDefinition() == null) {
						// reference to an unmapped schema
						node.setErrorString(ROOT_NOT_DEFINED_IN_SCHEMA_ERROR);
						return false;
					}	
				}

				// Leaves and expanded nodes must carry the definition's type. A different type
				// fails when the definition fixes its ID or when the schema's scalars lack the
				// type's name, and is otherwise accepted.
				if (node.isLeaf() || node.getFieldExpanderProperties() != null) {
					if (fieldType != defType) {
						//okay, there is an explicit mismatch!
						boolean recognisedType = sd.getScalars().containsScalar(fieldType.getName());
						if (node.getAssocDef().isIDFixed()) {
							node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_expectedSchemaType2, defType != null ? defType.getName() : node.getAssocDef().getID(), fieldType.getName()));
							return false;
						} else if (!recognisedType) {
							//we have no idea what this is!
							//validation warning
							node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_notRecognisedType, fieldType.getName()));
							return false;
						}
					}
				} else {
					// A branch node fails when its definition maps to a primitive type.
					if (defType != null) {
						//this node is a branch node; so it should have no type
						node.setErrorString(MessageFormat.format(GHMessages.MessageTreeSchemaDecorator_expectedSchemaType3, defType.getName(), fieldType.getName()));
						return false;
					}
				}
				
				//validate that this node is an appropriate child of its parent
				MessageFieldNode parentNode = node.getParent();
				// With no parent, or with a field-expander parent, there is nothing to check the
				// node against.
				if (parentNode == null || parentNode.getFieldExpanderProperties() != null) {
					//this node has no parent
					node.setErrorString(null);
					return true;
				} else {
					//a parent without an assoc def cannot define this node as a child
					AssocDef parentAD = parentNode.getAssocDef();
					// The parent needs an AssocDef with a referenced definition whose children
					// admit this node; every other case ends in NOT_A_DEFINED_CHILD.
					if (parentAD != null) {
						Definition parentDef = parentAD.getReferencedDefinition();
						if (parentDef != null) {
							//data types of elements don't have this.
							//they are just simple types, so no sub elements! :)
							if (X_validateChildAgainstParentAssocDef(node, parentDef.getChildrenRO())) {
								node.setErrorString(null);
								return true;
							}
						}
					}
					node.setErrorString(NOT_A_DEFINED_CHILD);
					return false;
				}
			} else {
				//the schema named by this node cannot be found
				//validation warning
				node.setErrorString(SCHEMA_UNDEFINED_ERROR);
				return false;
			}
		} else {
			node.setErrorString(null);
			return true;
		}
	}

	/**
	 * Depth-first search of child AssocDefs. An any-simple-type wildcard admits node IDs starting
	 * with "#", and an any wildcard admits all other IDs. An entry with children is searched
	 * instead of compared, and a childless entry admits the node when it equals the node's
	 * AssocDef. An empty list returns false. The node's AssocDef must be non-null, which the
	 * caller ensures.
	 */
	private static boolean X_validateChildAgainstParentAssocDef(MessageFieldNode node, List<AssocDef> childADs) {
		for( AssocDef tmpAD: childADs) {
			if (tmpAD.isAnySimpleType() && node.getAssocDef().getID().startsWith("#")) {
				return true;
			}
			if (tmpAD.isAny() && !node.getAssocDef().getID().startsWith("#")) {
				return true;
			}
			if (tmpAD.getChildrenRO().size() > 0) {
				if (X_validateChildAgainstParentAssocDef(node, tmpAD.getChildrenRO())) {
					return true;
				}
			} else {
				if (tmpAD.equals(node.getAssocDef())) return true;
			}
		}
		return false;
	}
	
	/**
	 * Returns false only when a name is required and the node's name is null or empty. A name is
	 * required for a root whose AssocDef name is null or non-empty, and for any node whose
	 * AssocDef forbids empty names without fixing the name; a node without an AssocDef always
	 * passes.
	 */
	private static boolean X_validateName(MessageFieldNode node) {
		if ((MessageFieldNodes.isRoot(node) && (node.getAssocDef() != null) && (node.getAssocDef().getName() == null 
		        || node.getAssocDef().getName().length() > 0)) ||
				(((node.getAssocDef() != null) && node.getAssocDef().isNoEmptyNames() && !node.getAssocDef().isNameFixed()))) {
			//we would like a name
			if (node.getName() == null || node.getName().length() <= 0) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * True only for the four XSI names below, on a node whose meta type is "xml.Attribute";
	 * elements with these names are validated normally.
	 */
	private static boolean X_filteredXSIAttributes(MessageFieldNode node) {		
		String name = node.getName();
		String metaType = node.getMetaType();
				
		if( name != null && metaType != null && metaType.equals("xml.Attribute")){//$NON-NLS-1$
			
			if( name.equals("xmlns:xsi") ||//$NON-NLS-1$ 
					name.equals("xsi:noNamespaceSchemaLocation") || //$NON-NLS-1$
					name.equals("xsi:nil") ||//$NON-NLS-1$ 
					name.equals("xsi:schemaLocation")) {//$NON-NLS-1$
				return true;	
			}					
		}		
		
		return false;
	}

}
