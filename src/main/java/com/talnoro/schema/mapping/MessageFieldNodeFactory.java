/*
 * Builds a tree of MessageFieldNodes by walking a schema Definition recursively. Both public entry
 * points check their arguments and hand off to a Visitor created per call. The Visitor either
 * gives a node a scalar type and expression or, for a Definition, configures the node and expands
 * its children. Group AssocDefs repeat or choose among their children, while leaf AssocDefs create
 * child nodes that are visited in turn, so control cycles through visit, visitDefinition,
 * visitAssocDef and visitSimpleAssocDef. MessageFieldNodeSettings supplies occurrence and
 * expression overrides plus hooks run before and after each node, and one OptionalFieldCounter
 * caps optional fields across the whole walk.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3utils.ArrayUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.OptionalFieldCounter;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.AssocDefComparator;
import com.talnoro.schema.Definition;
import com.talnoro.schema.DefinitionReferencer;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

/**
 * Factory for visiting Schemas and producing a tree of MessageFieldNodes for use in a message builder
 */
public final class MessageFieldNodeFactory {

	/**
	 * Holds the state for one walk: every recursive step reads the same schema, settings, counter
	 * and mode.
	 */
	private static class Visitor {
		/**
		 * Pairs an instance count with whether those instances were added only as optional fields;
		 * optional instances are visited one level deeper, so only they use up the maxDepth
		 * budget.
		 */
		private static final class OptionalInstances {
			public final boolean optional;
			public final int numOfInstances;

			public OptionalInstances(final boolean optional, final int numOfInstances) {
				this.optional = optional;
				this.numOfInstances = numOfInstances;
			}
		}

		/**
		 * Threaded through the branches of a choice: DEFAULT means no branch has produced nodes
		 * yet, DONT_FORCE means one has, so the rest are skipped unless overridden, and FORCE
		 * means a branch uses the enclosing count instead of its own.
		 */
		private enum ChoiceMode {
			DEFAULT, DONT_FORCE, FORCE
		}

		private final Schema schema;
		private final MessageFieldNodeSettings settings;
		/**
		 * Shared across the whole walk; when it is null, optional fields are added without a limit
		 * check.
		 */
		private final OptionalFieldCounter counter;
		private final Mode mode;
		private final SchemaProvider schemaProvider;

		public Visitor(SchemaProvider schemaProvider, MessageFieldNodeSettings settings, Schema schema, OptionalFieldCounter counter, Mode mode) {
			this.schemaProvider = schemaProvider;
			this.settings = settings;
			this.counter = counter;
			this.mode = mode;
			this.schema = schema;
		}

		public void visit(final int depth, final MessageFieldNode node, final DefinitionReferencer referencer) {
			if (referencer != null) {
				// The scalar check runs first, so a referencer that resolves to a primitive type
				// is never expanded as a definition.
				final Type scalar = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked(schema, referencer.getID());
				if(scalar != null) {
					visitScalar(node, scalar);
				} else {
					Definition definition = referencer.getReferencedDefinition();
					if(definition != null) {
						visitDefinition(depth, node, definition);
					}
				}
				// Name and meta type from the referencer's AssocDef are applied after the visit,
				// so they replace what visitDefinition set from the definition.
				AssocDef assocDef = referencer.asAssocDef();
				if(assocDef.getName() != null) {
					node.setName(assocDef.getName());
				}
				if (assocDef.getMetaType() != null) {
					node.setMetaType(assocDef.getMetaType());
				}
				
				// Only exactly zero-to-one occurrences mark the node optional; minOccurs 0 with
				// maxOccurs 5 does not.
				if(assocDef.getMinOccurs() == 0 && assocDef.getMaxOccurs() == 1) {
					node.setOptional(true);
				}
			}
		}

		private void visitDefinition(final int depth, final MessageFieldNode node, final Definition definition) {
			// An AssocDef already on the node wins over the definition's own, so a child keeps the
			// one set by visitSimpleAssocDef.
			AssocDef assocDef = node.getAssocDef();
			if(assocDef == null) {
				assocDef = definition.asAssocDef();
			}
			node.setMetaType(definition.getMetaType());
			node.setName(AssocDef.getName(assocDef));
			node.setSchemaName(schemaProvider, schema.getName());
			// Definitions always get a null expression of the MESSAGE native type, unlike scalars,
			// which get a value expression.
			node.setExpression(null, NativeTypes.MESSAGE.getInstance());
			node.setAssocDef(assocDef);

			// Ensure the default field actions exist before the settings are applied.
			MessageFieldNodes.ensureActionDefaults(node);
			
			for(FieldAction action : node.getFieldActionGroup()) {
				if(action instanceof MessageValidateAction) {
					MessageValidateAction valAction = (MessageValidateAction)action;

					valAction.setAnyFieldOrder(settings.isAnyOrder());
					// Fuzzy matching follows the any-order setting.
					valAction.setFuzzy(settings.isAnyOrder());
					valAction.setIgnoreNonPresentFields(settings.isIgnoreMissing());
					valAction.setIgnoreExtraFields(settings.isIgnoreAdditional());
				}
			}
			
			// Runs after the validate flags are set and before any child exists, so
			// implementations see the node without its children.
			settings.applySettingsInitially(node);
			
			// Depth grows only through optional instances, so a chain of mandatory elements is
			// instead bounded by the ancestor check in visitSimpleAssocDef.
			if(depth < settings.getMaxDepth()) {
				final List<AssocDef> childAssocDefs = new ArrayList<>(definition.getChildrenRO());
				Collections.sort(childAssocDefs, AssocDefComparator.GROUP);

				for(final AssocDef childAssocDef : childAssocDefs) {
					// Each top-level child starts with multiplier 1 and no choice made.
					visitAssocDef(depth, node, childAssocDef, 1, ChoiceMode.DEFAULT);
				}
			}
		}

		private void visitScalar(final MessageFieldNode node, final Type scalar) {
			// Relies on the caller having set the node's AssocDef: its value, if any, becomes the
			// expression; otherwise the existing expression is kept with the new scalar type.
			final AssocDef assocDef = node.getAssocDef();
			node.setSchemaName(schemaProvider, schema.getName());
			node.setExpression(assocDef.getValue() != null ? assocDef.getValue() : node.getExpression(), scalar);
			node.setAssocDef(assocDef);

			// Date / time validation is only enabled when the settings allow it.
			if (scalar.getType() == NativeTypes.DATE.getInstance().getType() || 
					scalar.getType() == NativeTypes.DATETIME.getInstance().getType() || scalar.getType() == NativeTypes.TIME.getInstance().getType()) {
				// Sets the enabled flag of every action in type group 1 except types 5 and 6; it
				// ends up true only when both the setting and the node's validate default allow
				// it.
				final FieldActionGroup validateActions = node.getFieldActionGroup().getActionsOfType(FieldAction.VALIDATE);
				for (int i = 0; i < validateActions.size(); i++) {
					final FieldAction action = validateActions.get(i);
					if(action.getActionType() == 5 || action.getActionType() == 6 ) {
						continue;  // action types 5 and 6 are left unchanged
					}

					action.setEnabled(settings.isEnableTimeBasedValidation() && node.getValidateEnabledDefault());
				}
			}
			
			if(StringUtils.isEmpty(node.getExpression())) {
			    MessageFieldNodes.checkPreEditAction(node, schema.getName());
			}
		}

		/**
		 * Count for one occurrence of an AssocDef: MINIMAL takes minOccurs; otherwise
		 * defaultOccurs, where -1 means unset and falls back to minOccurs. For example, min 1 with
		 * default 3 gives 3 outside MINIMAL.
		 */
		private int getOccurances(final AssocDef assocDef) {
			switch (mode) {
			case MINIMAL:
				return assocDef.getMinOccurs();
			case INCLUDE_GROUPS:
			default:
				final int numOfInstances;
				if (assocDef.getDefaultOccurs() == -1) {
					numOfInstances = assocDef.getMinOccurs();
				} else {
					numOfInstances = assocDef.getDefaultOccurs();
				}
				return numOfInstances;
			}
		}

		/**
		 * Expands one AssocDef under node, scaling its count by times, and returns the choice
		 * state for the next sibling. Leaves go to visitSimpleAssocDef, sequences repeat all
		 * children occurances times with multiplier 1, and choices pass the multiplier down
		 * instead.
		 */
		private ChoiceMode visitAssocDef(final int depth, final MessageFieldNode node, final AssocDef assocDef, final int times, ChoiceMode mode) {
			if (assocDef.getMaxOccurs() == 0) {
				return ChoiceMode.DEFAULT;
			}
			if (assocDef.getChildrenRO().isEmpty()) {
				final int overridingOccurences;
				// FORCE ignores any override; otherwise an override (anything but -1) counts as
				// the choice being made, so later branches of the same choice are skipped.
				switch (mode) {
				case FORCE:
					overridingOccurences = -1;
					break;
				case DEFAULT:
				default:
					overridingOccurences = settings.getOverridingOccurences(node, assocDef);
					if (overridingOccurences != -1) {
						mode = ChoiceMode.DONT_FORCE;
					}
					break;
				}
				return visitSimpleAssocDef(depth, node, assocDef, mode, times, overridingOccurences);
			}
			final int occurances = getOccurances(assocDef) * times;
			// A branch that yields instances returns DONT_FORCE, which suppresses the remaining
			// branches. If none yields anything, the first branch is forced. Example: MINIMAL
			// mode, a choice with minOccurs 1, branches with minOccurs 0 and optional fields off;
			// every branch gives 0, mode stays DEFAULT, and branch 0 is forced with 1 instance.
			if (assocDef.orChildren()) {
				if (ChoiceMode.FORCE != mode) {
					for (AssocDef child : assocDef.getChildrenRO()) {
						mode = visitAssocDef(depth, node, child, occurances, mode);
					}
				}
				if (ChoiceMode.DONT_FORCE != mode) {
					final AssocDef defaultChoice = assocDef.getChildrenRO().get(0);
					visitAssocDef(depth, node, defaultChoice, occurances, ChoiceMode.FORCE);
					// Reported as DONT_FORCE to the enclosing choice whether or not the forced
					// branch yielded instances.
					mode = ChoiceMode.DONT_FORCE;
				}
				return mode;
			} else {
				// Example: a sequence with defaultOccurs 2 under times 3 emits its children 6
				// times over.
				for (int i = 0; i < occurances; ++i) {
					for (AssocDef child : assocDef.getChildrenRO()) {
						visitAssocDef(depth, node, child, 1, ChoiceMode.DEFAULT);
					}
				}
				return ChoiceMode.DEFAULT;
			}
		}

		/**
		 * An override gives an exact, non-optional count; DONT_FORCE without an override adds
		 * nothing; FORCE uses the passed count as it is; DEFAULT multiplies it by the AssocDef's
		 * own count, so times 2 with minOccurs 3 in MINIMAL mode gives 6.
		 */
		private ChoiceMode visitSimpleAssocDef(final int depth, final MessageFieldNode node, final AssocDef assocDef, final ChoiceMode mode, final int defaultOccurances,
				final int overridingOccurences) {
			final OptionalInstances occurances;
			if (overridingOccurences != -1) {
				occurances = new OptionalInstances(false, overridingOccurences);
			} else {
				switch (mode) {
				case DONT_FORCE:
					return mode;
				case FORCE:
					occurances = getOccurances(node, assocDef, defaultOccurances);
					break;
				case DEFAULT:
				default:
					occurances = getOccurances(node, assocDef, defaultOccurances * getOccurances(assocDef));
					break;
				}
			}
			final ChoiceMode nextMode;
			// Having instances settles a pending choice (DEFAULT becomes DONT_FORCE) even when the
			// ancestor check below then suppresses them.
			if (occurances.numOfInstances > 0) {
				if (mode == ChoiceMode.DEFAULT) {
					nextMode = ChoiceMode.DONT_FORCE;
				} else {
					nextMode = mode;
				}
				// An AssocDef ID already on the parent or an ancestor stops a recursive type from
				// expanding forever.
				if (hasAncestorOrSelfWithAssocDef(node, assocDef.getID())) {
					return nextMode;
				}
			} else {
				nextMode = mode;
			}
			for (int i = 0; i < occurances.numOfInstances; ++i) {
				// The child is attached and given its AssocDef before visiting, because
				// visitScalar reads that AssocDef and visitDefinition prefers it.
				final MessageFieldNode child = node.createNewNode();
				node.addChild(child);
				child.setAssocDef(assocDef);
				visit(occurances.optional ? depth + 1 : depth, child, assocDef);
				
				// Overriding expressions are applied after the visit, so they replace schema
				// defaults, and only to non-message nodes.
				if(!child.isMessage()) {
					Object contents = settings.getOverridingExpression(child);
					if(contents != null) {
						child.setExpression(contents, child.getType());
						if(settings.isAlsoSetValue()) {
							child.setValue(contents, child.getType());
						}
					}
				}
				
				settings.applySettingsFinally(child);
			}
			return nextMode;
		}

		/**
		 * A positive count is used as it is. A count of 0 or less may still give one node: either
		 * a missing XML text node or a single optional field, the latter only while the counter is
		 * below its limit.
		 */
		private OptionalInstances getOccurances(final MessageFieldNode node, final AssocDef assocDef, final int occurances) {
			final OptionalInstances state = new OptionalInstances(false, occurances);
			if (state.numOfInstances > 0) {
				return state;
			} else {
				if (settings.isIncludeTextNodes() && "xml.Text".equals(assocDef.getMetaType())) {
					if (!textNodeExists(node)) {
						return new OptionalInstances(false, 1);
					}
				} else {
					final boolean isXmlComment = "xml.Comment".equals(assocDef.getMetaType());
					final boolean isNotLocalNsDecl = isNotLocalXmlNamespaceDeclaration(assocDef);
					// The parent's display path with array indices set to zero, plus the child
					// name; a trailing /digits segment is then removed, so a/b/3 becomes a/b.
					String nodePath = getPathForAssocDef(node, assocDef).get(); 
					
					nodePath = nodePath.replaceAll("/\\d+$", "");
					
					// When a schema path prefix is set, it is put in front of the computed path for
					// the occurrences lookup.
					if (settings.getSchemaPathPrefix() != null) {
						nodePath = settings.getSchemaPathPrefix() + nodePath;
					} 
					
					if (!isXmlComment && !isNotLocalNsDecl && assocDef.isNameFixed()
							&& (settings.isIncludeOptionalFields() || settings.getOccurences().get(nodePath) != null)) {
						// Each optional inclusion increments the shared counter; once the maximum
						// is reached, no further optional fields are added.
						if(counter == null || !counter.incrementAndIsMaxReached()) {
							return new OptionalInstances(true, 1);
						}
					}
				}
			}
			return state;
		}

		private static boolean isNotLocalXmlNamespaceDeclaration(final AssocDef assocDef) {
			if ("xml.Attribute".equals(assocDef.getMetaType()) && assocDef.getDefaultOccurs() == 0) {
				return true;
			}
			return false;
		}

		/**
		 * Children without an AssocDef are skipped, so a later text node is still found.
		 */
		private static boolean textNodeExists(final MessageFieldNode parent) {
			for (final MessageFieldNode child : parent.getChildren()) {
				final AssocDef assocDef = child.getAssocDef();
				if (assocDef == null) {
					continue;
				}
				if ("xml.Text".equals(assocDef.getMetaType())) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Walks from node up through its parents, also stopping with false at the first node
		 * without an AssocDef.
		 */
		private static boolean hasAncestorOrSelfWithAssocDef(MessageFieldNode node, final String assocDefID) {
			if (assocDefID == null || assocDefID.startsWith("#")) {
				// IDs starting with '#' are never matched
				return false;
			}
			while (true) {
				final AssocDef def = node.getAssocDef();
				if (def == null) {
					return false;
				}
				if (assocDefID.equals(def.getID())) {
					return true;
				}
				if (node.getParent() == null) {
					return false;
				}
				node = node.getParent();
			}
		}
	}

	public enum Mode {
		/**
		 * Create a message
		 */
		INCLUDE_GROUPS,

		/**
		 * Create a message and ignore all but the minimum number of repeating elements
		 */
		MINIMAL;
	}

	/**
	 * The child name is resolved when the provider is created, and the parent's path only when get
	 * is called. The name is the AssocDef's name, else 0 inside an array container, else the
	 * referenced definition's name, else {}.
	 */
	public static Provider<String> getPathForAssocDef(final MessageFieldNode node, final AssocDef assocDef) {
		return Providers.once(new Provider<String>() {
			final String childName = getName(assocDef);

			String getName(final AssocDef assocDef) {
				String rawName = assocDef.getName();
				if (rawName != null && rawName.length() > 0) {
					return rawName;
				} else if (ArrayUtils.isArrayContainer(node)) {
					return String.valueOf(0);
				} else {
					Definition def = assocDef.getReferencedDefinition();
					if (def != null) {
						String defName = def.getName();
						if (defName != null && defName.length() > 0) {
							return defName;
						}
					}
				}

				return "{}"; //$NON-NLS-1$
			}

			@Override
			public String get() {
				return MessageFieldNodePath.getDisplayPathAndDefaultArrayIndicesToZero(node) + "/" + childName; //$NON-NLS-1$
			}
		});
	}

	private MessageFieldNodeFactory() {
	}	

	/**
	 * Builds a new root from factoryNode, gives it the referencer's AssocDef and walks the schema
	 * under it with a counter sized by getMaxOptionalFields. A FactoryException goes to
	 * settings.handleException; if that returns normally, the partly built node is still returned.
	 */
	public static MessageFieldNode createNodeFromRoot(SchemaProvider schemaProvider, final MessageFieldNode factoryNode, final Schema schema,
			final DefinitionReferencer defReference, final MessageFieldNodeSettings settings, final Mode mode) {

		if (settings == null) {
			throw new IllegalArgumentException();
		}

		final MessageFieldNode newNode = factoryNode.createNewNode();
		try
		{
			newNode.setAssocDef(defReference.asAssocDef());
			OptionalFieldCounter counter = new OptionalFieldCounter(settings.getMaxOptionalFields());
			
			visit(schemaProvider, settings, counter, schema, defReference, newNode, mode);
			
			// The warning is shown once, after the walk, however many optional fields were
			// refused.
			if(counter.isMaxReached() && settings.showOptionalFieldLimitWarning()) {
				JOptionPane.showMessageDialog(null, 
						"The optional field limit was exceeded. Please refer to\nthe 'Maximum Optional Fields' setting under the 'Message'\ncategory in the Project Preferences.", 
						"Optional Field Warning", 
						JOptionPane.WARNING_MESSAGE);
			}
		}
		catch (final MessageFieldNodeSettings.FactoryException e)
		{
			settings.handleException(e);
		}
		return newNode;
	}

	/**
	 * Public API call to apply an assocDef onto a node in a message builder.
	 * 
	 * This only deals with nodes - not who they are attached to who should deal with the validate actions etc.
	 * 
	 * @param schemaProvider
	 * @param node
	 * @param schema
	 * @param ad
	 * @param settings
	 */
	public static void applyAssocDefToNode(SchemaProvider schemaProvider, final MessageFieldNode node, final Schema schema, final AssocDef ad, final MessageFieldNodeSettings settings) {
		if (settings == null) {
			throw new IllegalArgumentException();
		}
		if (node.getParent() == null) {
			throw new IllegalArgumentException("The node MUST have a parent");
		}
		node.setAssocDef(ad);
		// Uses a counter from the no-argument constructor and always INCLUDE_GROUPS; unlike
		// createNodeFromRoot, the target node itself also receives applySettingsFinally.
		visit(schemaProvider, settings, new OptionalFieldCounter(), schema, ad, node, Mode.INCLUDE_GROUPS);
		settings.applySettingsFinally(node);
	}
	
	private static void visit(SchemaProvider schemaProvider, MessageFieldNodeSettings settings, OptionalFieldCounter counter, Schema schema, DefinitionReferencer referencer, MessageFieldNode node, Mode mode) {
		// With a null schema, the node keeps only the AssocDef the caller already set.
		if(schema == null) { return; }

		new Visitor(schemaProvider, settings, schema, counter, mode).visit(0, node, referencer);
	}
}
