/*
 * Rebuilds a message tree from its schema and then writes existing source nodes, keyed by path
 * strings, back onto it. createDataBasedNode makes the root, either by re-expanding the tree for a
 * changed choice option or through a Factory, and then calls writeSourcesOntoNode. For each source
 * path, createMappingTarget walks or creates the target node, and transferAllNonSchemaDetails
 * copies the source's actions and settings onto it. Paths that cannot be placed go to a
 * MissResolver, which may clone the source subtree under the deepest node reached. Two identity
 * sets are shared across all paths: one stops later paths from replacing nodes already built, and
 * one skips descendants of missed sources.
 */
package com.talnoro.schema.mapping;

import com.talnoro.a3.a3utils.ArrayUtils;
import com.talnoro.a3.a3utils.FieldActionMappingStrategy;
import com.talnoro.a3.a3utils.ForwardingMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.DefinitionReferencer;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Static helpers only; no instance state is kept, and all shared state is passed between methods
 * as identity sets.
 */
class ApplySchemaToExistingMessage {

	/**
	 * Creates one new target node for a schema and association definition; createMappingTarget
	 * uses it every time a child must be added.
	 */
	interface Factory {
		MessageFieldNode newInstance(Schema schema, DefinitionReferencer assocDef);
	}

	/**
	 * Returns the rebuilt root in a list and removes each successfully mapped entry from sources,
	 * so on return the map holds only the sources that were not placed.
	 */
	static List<MessageFieldNode> createDataBasedNode(MessageFieldNode factoryNode, MappingParams params, Map<String, MessageFieldNode> sources,
			boolean addNonSchemaNodes) {

		// Nodes are created in MINIMAL mode, so most optional content is left out; the occurrence
		// override below adds back only the choice options the sources need.
		Factory factory = new Factory() {
			@Override
			public MessageFieldNode newInstance(Schema schema, DefinitionReferencer assocDef) {
				return MessageFieldNodeFactory.createNodeFromRoot(params.getSchemaProvider(), factoryNode, schema, assocDef, new ForwardingMessageFieldNodeSettings() {
					final MessageFieldNodeSettings settings = params.getMessageFieldNodeSettings();

					@Override
					protected MessageFieldNodeSettings delegate() {
						return settings;
					}

					@Override
					public int getOverridingOccurences(MessageFieldNode parent, AssocDef unoverridenNode) {
						int occurances = super.getOverridingOccurences(parent, unoverridenNode);
						// The -1 from the delegate means the settings give no override. Only a
						// non-leaf choice option gets the source-based check.
						if (-1 == occurances && unoverridenNode.isChoiceOption() && !unoverridenNode.isLeaf()) {
							Collection<AssocDef> search = unoverridenNode.getUniquelyNamedChildrenInChoice();
							if (!search.isEmpty()) {
								String path = MessageFieldNodeFactory.getPathForAssocDef(parent, unoverridenNode).get();
								for (AssocDef ad : search) {
									// Worked example: if the option's path is "a/b" and one
									// uniquely named child resolves to "c", then a source key
									// "a/b/c" forces one occurrence, so that option is built.
									String possibleChild = path + "/" + ad.getResolvedName();
									if (sources.containsKey(possibleChild)) {
										occurances = 1;
										break;
									}
								}
							}
						}
						return occurances;
					}
				}, MessageFieldNodeFactory.Mode.MINIMAL);
			}
		};
		// When the root's association definition is another option of the same choice as
		// factoryNode's, the existing tree is re-expanded with the new option. An empty list falls
		// back to building from the schema.
		List<MessageFieldNode> root = newNodeForChangeOfChoiceOption(factoryNode, params.getRoot().asAssocDef());
		if (root.isEmpty()) {
			root = Collections.singletonList(factory.newInstance(params.getSchema(), params.getRoot()));
		}

		// Sources are written only under the first node of the list.
		writeSourcesOntoNode(root.get(0), sources, factory, addNonSchemaNodes, params.getSchemaProvider());
		return root;
	}

	/**
	 * Returns an empty list whenever the definitions are not rival choice options, there is no
	 * expanded ancestor or expander, or re-expansion throws. The caller treats all of these the
	 * same way.
	 */
	private static List<MessageFieldNode> newNodeForChangeOfChoiceOption(MessageFieldNode node, AssocDef assocDef) {
		if (AssocDef.isAnotherChoice(node.getAssocDef(), assocDef)) {
			MessageFieldNode expanded = FieldExpanderUtils.getNearestAncestorExpanded(node);
			if (expanded != null) {
				IFieldExpander expander = FieldExpanderUtils.getFieldExpander(expanded);
				if (expander != null) {
					final MessageFieldNodePathResolver resolver;
					try {
						resolver = expander.newPathResolver(expanded);
					} catch (UnsupportedOperationException e) {
						return Collections.emptyList();
					}

					try {
						MessageFieldNode nodeBuffer = newNodeForChangeOfChoice(node, assocDef, expander, resolver, expanded);
						// Looks up, inside the re-expanded copy, the node that now sits under the
						// old node's parent with the new option's name.
						Stream<MessageFieldNode> nodes = expander.newPathResolver(nodeBuffer).getPath(node.getParent(), assocDef.getName());
						return nodes.collect(Collectors.toList());
					} catch (final Exception e) {
						// Exceptions are logged, not rethrown, so the method falls through to the
						// empty list below.
						LoggerFactory.getLogger(ApplySchemaToExistingMessage.class.getName()).log(Level.ERROR, e, null);
					}
				}
			}
		}

		return Collections.emptyList();
	}

	/**
	 * Works on a copy, so the expanded node itself is left unchanged. The copy is a clone for
	 * publisher or validate-enabled nodes; otherwise it is a subscriber node whose expressions
	 * come from the filter actions.
	 */
	private static MessageFieldNode newNodeForChangeOfChoice(MessageFieldNode node, AssocDef assocDef, IFieldExpander expander, MessageFieldNodePathResolver resolver, MessageFieldNode expanded) throws FormatterException, Exception {
		final MessageFieldNode nodeBuffer;

		if (expanded.isPublisher() || expanded.getValidateEnabledDefault() ) {
			nodeBuffer = expanded.cloneNode();
			copiedNodeForChangeOfChoice(node, assocDef, expander, resolver, nodeBuffer);
		} else {
			nodeBuffer = SubscriberMessageFieldNodes.create();
			// Copies with filter expressions treated as the main expressions, so subscriber filter
			// values survive the collapse and re-expansion.
			nodeBuffer.copyOf(expanded, UseFilterExpressionAsPrimaryMappingStrategy.INSTANCE);
			copiedNodeForChangeOfChoice(node, assocDef, expander, resolver, nodeBuffer);

			// The re-expanded subscriber buffer is copied into a fresh node made by expanded, so
			// the result is again of the expanded node's own kind.
			MessageFieldNode filter = expanded.createNewNode();
			filter.copyOf(nodeBuffer);
			return filter;
		}
		return nodeBuffer;
	}

	/**
	 * Collapses the buffer and then expands it again with a hint. This order matters: expanding
	 * without the collapse would act on the old children.
	 */
	private static void copiedNodeForChangeOfChoice(MessageFieldNode node, AssocDef assocDef, IFieldExpander expander, MessageFieldNodePathResolver resolver, MessageFieldNode nodeBuffer)
			throws FormatterException, Exception {
		FieldExpanderUtils.collapseField(nodeBuffer, new DefaultCollapseSettings(false, false, true, false));

		ExpandSettings settings = new ExpandSettings(false, MessageFieldNodeSettings.NONE);

		// Hint chain: the change-option rules below are asked first, and any case they don't
		// decide is passed to a hint that follows the old tree through the resolver.
		settings.expanderHint(new ChangeOptionExpanderHint(resolver, node, assocDef) {
			ExpanderHint delegate = new PathResolverExpanderHint(resolver);
			@Override
			protected ExpanderHint delegate() {
				return delegate;
			}
		});

		FieldExpanderUtils.expandFieldOrThrowException(nodeBuffer, expander, settings, false);
	}

	/**
	 * Steers re-expansion so that the new option is created where the selected node was, and the
	 * selected node's old option is dropped.
	 */
	private static abstract class ChangeOptionExpanderHint extends ForwardingExpanderHint {
		private final MessageFieldNode selected;
		private final AssocDef newOption;
		private final MessageFieldNodePathResolver root;

		private ChangeOptionExpanderHint(MessageFieldNodePathResolver root, MessageFieldNode selection, AssocDef newOption) {
			this.root = root;
			this.selected = selection;
			this.newOption = newOption;
		}

		@Override
		public boolean hasPath(MessageFieldNode parent, String assocName) {
			final Optional<MessageFieldNode> positiveMatch;
			// Positive case: the name is the new option's, and the old node matching the parent
			// now being expanded is the selected node's parent.
			if (newOption.getName().equals(assocName) && (positiveMatch = root.getPath(parent)).isPresent() && positiveMatch.get() == selected.getParent()) {
				return true;
			}
			Stream<MessageFieldNode> negativeMatch = root.getPath(parent, assocName);
			// Negative case: any old node at this path with the selected node's definition and
			// parent is the option being replaced, so it is not rebuilt.
			if (negativeMatch.anyMatch(n -> n.getAssocDef() == selected.getAssocDef() && n.getParent() == selected.getParent())) {
				return false;
			}
			return super.hasPath(parent, assocName);
		}
	}

	/**
	 * Returns the child definition of parent's association definition that best fits name.
	 * Name-fixed matches are preferred; if there are several, the resolver narrows them, and if it
	 * returns null the non-fixed candidates are tried. Returns null when nothing fits.
	 */
	private static AssocDef findAssocDef(String name, Schema schema, MessageFieldNode parent, AmbiguousAssocDefResolver ambiguous, List<IPathSegment> unmatchedPath, boolean isLeaf) {
		List<AssocDef> fixedNames = new ArrayList<>();
		List<AssocDef> notfixedNames = new ArrayList<>();

		for (AssocDef assocDef : AssocDef.getAssocDefChildren(parent.getAssocDef())) {
			// A definition with children contributes only those children, not itself, so for
			// example each option of a choice is a separate candidate.
			for (AssocDef possible : assocDef.getChildrenRO().size() == 0 ? Collections.singleton(assocDef) : assocDef.getChildrenRO()) {

				// Leaf and non-leaf paths must not meet: a value path never binds to a structure,
				// and a structure path never binds to a value.
				if (possible.isLeaf() != isLeaf) {
					continue;
				}

				if (possible.isNameFixed()) {
					if (AssocDef.hasName(schema, possible, name)) {
						fixedNames.add(possible);
					}
				} else {
					if (possible.isNoEmptyNames()) {
						// Unnamed definitions that forbid empty names are skipped when name is
						// null or empty.
						if (!StringUtils.isNotEmpty(name)) {
							continue;
						}
					}

					notfixedNames.add(possible);
				}
			}
		}
		// Lists are tried in order, fixed names first. A single match is returned without asking
		// the resolver.
		for (List<AssocDef> matches : Arrays.asList(fixedNames, notfixedNames)) {
			if (matches.size() == 1) {
				return matches.get(0);
			} else if (matches.size() > 1) {
				AssocDef match = ambiguous.narrow(matches, unmatchedPath);
				if (match != null) {
					return match;
				}
			}
		}

		return null;
	}

	/**
	 * Walks segments from root and returns the node for the last one, creating nodes as needed. It
	 * returns null and reports to miss when a segment has no usable definition or its occurrence
	 * is over the schema maximum.
	 */
	static MessageFieldNode createMappingTarget(MessageFieldNode root, NameProvider<MessageFieldNode> namer, List<IPathSegment> segments, Factory factory, AmbiguousAssocDefResolver ambiguous,
			MissResolver miss, Set<MessageFieldNode> immutableTargets, boolean isLastSegmentALeaf, SchemaProvider schemaProvider) {
		MessageFieldNode walkedNode = root;
		// Starts at -1 so that the increment at the top of the loop makes found the index of s.
		int found = -1;
		for (IPathSegment s : segments) {
			++found;
			// last iteration and this path relates to a property
			boolean isLastSegment = found + 1 == segments.size();
			boolean isLeaf = isLastSegmentALeaf && isLastSegment;

			String name = s.name();
			// A segment without an occurrence means the first one, index 0.
			int occurance = s.occurrence() == null ? 0 : s.occurrence();

			// Counts down through same-named children. Worked example: occurrence 2 with two
			// existing "item" children skips both and leaves 0, so one new child is added after
			// the second; with only one existing child, 1 is left and two children are added.
			int occurancesToSkip = occurance;
			int insertAt = walkedNode.getChildCount();
			MessageFieldNode nextNode = null;
			AssocDef assocDef = null;
			for (int i = 0; i < walkedNode.getChildCount(); ++i) {
				final MessageFieldNode targetChild = walkedNode.getChild(i);
				if (ObjectUtils.equals(name, namer.getName(targetChild))) {
					if (occurancesToSkip <= 0) {
						nextNode = targetChild;
						break;
					}
					--occurancesToSkip;
					assocDef = targetChild.getAssocDef();
					if (AssocDef.hasName(assocDef, name)) {
						// Inserts after a skipped sibling only if its definition really carries
						// this name.
						insertAt = i + 1;
					}
					continue;
				}
				// Nodes built or cloned for earlier paths are never swapped out for another choice
				// option.
				if (immutableTargets.contains(targetChild)) {
					continue;
				}
				AssocDef targetAD = targetChild.getAssocDef();
				if (targetAD == null || !targetAD.isChoiceOption()) {
					continue;
				}
				Schema schema = schemaProvider.getSchema(walkedNode.getSchemaName());
				AssocDef sourceAD = findAssocDef(name, schema, walkedNode, ambiguous, segments.subList(found, segments.size()), isLeaf);
				// A sibling is replaced only when both it and the definition for name are choice
				// options of the same choice group.
				if (null == sourceAD || !sourceAD.isChoiceOption()) {
					continue;
				}
				AssocDef sourceChoiceGroupAD = sourceAD.getChoiceGroup();
				AssocDef targetChoiceGroupAD = targetAD.getChoiceGroup();
				if (!ObjectUtils.equals(sourceChoiceGroupAD, targetChoiceGroupAD)) {
					continue;
				}
				// Replaces the other option in place at index i, so the order of the children is
				// kept.
				walkedNode.removeChild(i);
				nextNode = addChild(immutableTargets, walkedNode, i, factory, schema, sourceAD, name);
				break;
			}

			if (nextNode != null) {
				walkedNode = nextNode;
				continue;
			}

			Schema schema = schemaProvider.getSchema(walkedNode.getSchemaName());
			// assocDef is still null only when no same-named sibling was skipped; then the
			// definition is resolved and the position comes from schema order.
			if (assocDef == null) {
				assocDef = findAssocDef(name, schema, walkedNode, ambiguous, segments.subList(found, segments.size()), isLeaf);
				insertAt = findInsertionIndex(walkedNode, insertAt, assocDef);
			}

			// A maximum of -1 means unbounded. Worked example: with a maximum of 1, occurrence 0
			// is allowed, while occurrence 1 is a miss.
			if (assocDef != null && (assocDef.getMaxOccurs() == -1 || occurance < assocDef.getMaxOccurs())) {
				walkedNode = addChildren(immutableTargets, walkedNode, insertAt, factory, schema, assocDef, name, occurancesToSkip + 1);
			} else {
				// unknown schema change
				if (miss != null && (assocDef == null || shouldTransferMissedNode(assocDef))) {
					miss.missed(walkedNode, segments.subList(found, segments.size()));
				}
				return null;
			}
		}
		// Marks the final node so that later paths cannot replace it as a rival choice option.
		immutableTargets.add(walkedNode);
		return walkedNode;
	}

	/**
	 * The new child is added to created, which callers pass the immutable-target set for. A
	 * name-fixed definition keeps its schema name; otherwise the segment name is set.
	 */
	static MessageFieldNode addChild(Collection<? super MessageFieldNode> created, MessageFieldNode parent, int childIndex, Factory factory, Schema schema, AssocDef assocDef, String name) {
		MessageFieldNode child = factory.newInstance(schema, assocDef);
		if (!child.getAssocDef().isNameFixed()) {
			child.setName(name);
		}
		parent.addChild(child, childIndex);
		created.add(child);
		return child;
	}

	/**
	 * Adds n consecutive children starting at childIndex and returns the last, which is the one
	 * the occurrence points to. Returns null if n is zero or less.
	 */
	static MessageFieldNode addChildren(Collection<? super MessageFieldNode> created, MessageFieldNode parent, int childIndex, Factory factory, Schema schema, AssocDef assocDef, String name, int n) {
		MessageFieldNode child = null;
		for (int i = 0; i < n; i++) {
			child = addChild(created, parent, childIndex + i, factory, schema, assocDef, name);
		}
		return child;
	}

	/**
	 * Moves insertAt left until the preceding child belongs to a sibling definition in the same or
	 * an earlier group, so the new child follows schema order. It may reach 0.
	 */
	private static int findInsertionIndex(MessageFieldNode walkedNode, int insertAt, AssocDef assocDef) {
		if (assocDef != null && insertAt > 0) {
			final Set<AssocDef> insertAfterThese = AssocDef.getAssocDefSiblingsInSameOrPreceedingGroups(assocDef);

			while (insertAt > 0) {
				if (insertAfterThese.contains(walkedNode.getChild(insertAt - 1).getAssocDef())) {
					break;
				}
				--insertAt;
			}
		}

		return insertAt;
	}

	/**
	 * Excludes xml.Attribute definitions whose resolved name starts with "xmlns", so namespace
	 * declarations are not carried over as unmatched nodes.
	 */
	private static boolean shouldTransferMissedNode(AssocDef assocDef) {
		if ("xml.Attribute".equals(assocDef.getMetaType()) && StringUtils.startsWith(assocDef.getResolvedName(), "xmlns")) {
			return false;
		}
		return true;
	}

	/**
	 * Unwraps a source holding exactly one unnamed child of the target's meta type, as an array
	 * element would be.
	 */
	private static MessageFieldNode getOnlyArrayElement(MessageFieldNode target, MessageFieldNode source) {
		if (source.getChildCount() == 1) {
			MessageFieldNode child = source.getChild(0);
			if (ObjectUtils.equals(child.getMetaType(), target.getMetaType())) {
				String name = child.getName();
				if (name == null || name.length() == 0) {
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * If the target is an array whose first element definition has the source's meta type, the
	 * source is renamed to empty and added as the target's element. This changes both nodes.
	 */
	private static boolean getElementAsArray(MessageFieldNode target, MessageFieldNode source) {
		ArrayDefinition definition = ArrayUtils.getArrayDefinition(target);
		if (definition != null && ObjectUtils.equals(source.getMetaType(), definition.getChild(0).getMetaType())) {
			source.setName("");
			target.addChild(source);
			return true;
		}

		return false;
	}

	/**
	 * Order of checks: same meta type returns the source; a single matching array element returns
	 * that element; a source that cannot be wrapped returns the source. When the source was
	 * wrapped into the target array, null means no details are copied. A RuntimeException is
	 * logged and the source is returned.
	 */
	private static MessageFieldNode fetchMatchingNode(MessageFieldNode target, MessageFieldNode source) {
		try {
			if (ObjectUtils.equals(source.getMetaType(), target.getMetaType())) {
				return source;
			}

			MessageFieldNode arrayElement = getOnlyArrayElement(target, source);
			if (arrayElement != null) {
				return arrayElement;
			}
			
			if (!getElementAsArray(target, source)) {
				return source;
			}

		} catch (RuntimeException e) {
			LoggerFactory.getLogger(ApplySchemaToExistingMessage.class.getName()).log(Level.ERROR, e, null);
			return source;
		}
		return null;
	}

	private static void transferAllNonSchemaDetails(MessageFieldNode target, MessageFieldNode source) {
		MessageFieldNode node = fetchMatchingNode(target, source);
		if (node != null) {
			AssocDef ad = target.getAssocDef();

			// A source that differs in message kind and is not expanded gives only its STORE
			// actions, as clones.
			if (target.isMessage() != node.isMessage() && !node.isExpanded()) {
				target.getFieldActionGroup().addAll(node.getFieldActionGroup().getActionsOfType(FieldAction.STORE).cloneActionGroup());
			} else {
				// The target's expression is read before restoreState replaces its action group
				// with the source's saved state. The captured value is applied again below unless
				// the schema fixes the value.
				Config config = new SimpleXMLConfig();
				node.getFieldActionGroup().saveState(config);
				String actionExpression = target.getExpression(target.getFieldActionGroup());
				target.getFieldActionGroup().restoreState(config);

				// The same sequence for filter actions: the target's filter expression is captured
				// before its filter group takes the source's state.
				Config filterConfig = new SimpleXMLConfig();
				node.getFilterActionGroup().saveState(filterConfig);
				String filterExpression = target.getExpression(target.getFilterActionGroup());
				target.getFilterActionGroup().restoreState(filterConfig);

				// When both sides are wildcard "any" definitions, the source's concrete
				// definition, meta type, value and null flag are taken over completely.
				if (AssocDef.isAny(ad) && node.getAssocDef() != null && node.getAssocDef().isAny()) {
					target.setExpression(node.getExpression(), node.getType());
					target.setMetaType(node.getMetaType());
					target.setAssocDef(node.getAssocDef());
					target.setIsNull(node.isNull());
				}
				if (ad != null) {
					// A schema-fixed value always wins over any expression.
					if (ad.isValueFixed()) {
						target.setExpression(ad.getValue(), node.getType());
					} else {
						// The captured expression is reapplied only when it is not empty and
						// differs from the schema default.
						if (!StringUtils.isEmpty(actionExpression) && !actionExpression.equals(ad.getValue())) {
							target.setExpression(actionExpression, node.getType());
						}
					}
				}
				if (!StringUtils.isEmpty(filterExpression)) {
					// Only the first equality filter action receives the captured filter
					// expression.
					target.getFilterActionGroup().stream().filter(n -> n instanceof EqualityAction).findFirst().ifPresent(n -> ((EqualityAction)n).setExpression(filterExpression));
				}
				target.setPreEditAction(node.isPreEditAction());
				target.setNodeFormatter(node.getNodeFormatter());
				target.setNodeProcessor(node.getNodeProcessor());
				target.setFieldExpanderProperties(node.getFieldExpanderProperties());
				target.setContentType(node.getContentType());
				target.setCoreType(node.getCoreType());
				target.setType(node.getType());
			}
			target.setFieldActionCategoryRuleCacheIgnores(node.getFieldActionCategoryRuleCacheIgnores());
			// The node stays optional only if the source was optional and the schema allows zero
			// occurrences (minimum below 1) or there is no definition.
			target.setOptional(node.isOptional() && (ad == null || ad.getMinOccurs() < 1));
		}
	}

	/**
	 * Iterates the sources in map order and removes each entry once its target is found. Entries
	 * that are missed or skipped stay in the map for the caller.
	 */
	private static void writeSourcesOntoNode(MessageFieldNode root, Map<String, MessageFieldNode> sources, Factory factory, boolean addNonSchemaNodes, SchemaProvider schemaProvider) {
		Set<MessageFieldNode> processedSources = GeneralUtils.createIdentityHashSet();
		Set<MessageFieldNode> immutableTargets = GeneralUtils.createIdentityHashSet();

		// One name provider serves every path, so the children of a node are named the same way on
		// each walk.
		NameProvider<MessageFieldNode> caching = new ContextAwareNameProvider();

		for (Iterator<Map.Entry<String, MessageFieldNode>> i = sources.entrySet().iterator(); i.hasNext();) {
			Map.Entry<String, MessageFieldNode> entry = i.next();
			List<IPathSegment> path = MessageProcessingUtils.asPathSegments(entry.getKey());
			MessageFieldNode source = entry.getValue();
			// Sources recorded here by the MissResolver as descendants of a missed node are
			// skipped, because that node's subtree was already handled as a whole.
			if (processedSources.contains(source)) {
				continue;
			}

			AmbiguousAssocDefResolver ambiguousADResolver = new AmbiguousAssocDefResolverImpl(source);
			MissResolver missResolver = new MissResolverImpl(source, processedSources, addNonSchemaNodes, immutableTargets);
			// The last segment is treated as a leaf exactly when the source is not a message.
			MessageFieldNode target = createMappingTarget(root, caching, path, factory, ambiguousADResolver, missResolver, immutableTargets, !source.isMessage(), schemaProvider);
			if (target != null) {
				transferAllNonSchemaDetails(target, source);
				i.remove();
			}
		}
	}

	/**
	 * Chooses among several candidate definitions that all fit one path segment.
	 */
	private interface AmbiguousAssocDefResolver {
		/**
		 * Picks the best matching AssocDef.
		 *
		 * @return the best matching AssocDef, or null if there was none sufficiently similar / no useful match could be found.
		 */
		AssocDef narrow(Iterable<AssocDef> choices, List<IPathSegment> unmatchedPath);
	}

	/**
	 * Told the deepest matched target and the remaining path whenever a path cannot be placed.
	 */
	private interface MissResolver {
		void missed(MessageFieldNode target, List<IPathSegment> unmatchedPath);
	}

	/**
	 * Climbs one parent per segment after the first. Worked example: unmatched path [b, c, d] from
	 * source d climbs twice and returns b. Returns null if the tree is too shallow, and the node
	 * itself for paths of size 0 or 1.
	 */
	static MessageFieldNode getUnmatchedNode(MessageFieldNode node, List<IPathSegment> unmatchedPath) {
		for (int i = 1; i < unmatchedPath.size(); i++) {
			node = node.getParent();
			if (node == null) {
				return null;
			}
		}
		return node;
	}

	/**
	 * Ranks candidates against the source ancestor at the unmatched point: first an equal
	 * definition, then an equal meta type, then a compatible primitive type.
	 */
	private static final class AmbiguousAssocDefResolverImpl implements AmbiguousAssocDefResolver {
		private final MessageFieldNode source;

		AmbiguousAssocDefResolverImpl(MessageFieldNode source) {
			this.source = source;
		}

		@Override
		public AssocDef narrow(Iterable<AssocDef> choices, List<IPathSegment> unmatchedPath) {
			MessageFieldNode unmatchedNode = ApplySchemaToExistingMessage.getUnmatchedNode(source, unmatchedPath);
			if (unmatchedNode == null) {
				return null;
			}

			// Also think about overloaded assocdef which shall ba matched by metatype?
			// (like switch-case in a shopping cart-element, but all using the same assoc-def)
			
			AssocDef match = findFirstMatchByExistingAssocDef(choices, unmatchedNode);
			if (match != null) {
				return match;
			}

			match = findFirstMatchByMetaInfo(choices, unmatchedNode);
			if (match != null) {
				return match;
			}

			return findFirstMatchByType(choices, unmatchedNode);
		}

		private static AssocDef findFirstMatchByExistingAssocDef(Iterable<AssocDef> choices, MessageFieldNode unmatchedNode) {
			AssocDef ad = unmatchedNode.getAssocDef();
			if (ad != null) {
				for (AssocDef choice : choices) {
					if (ad.equals(choice)) {
						return choice;
					}
				}
			}
			return null;
		}

		private static AssocDef findFirstMatchByMetaInfo(Iterable<AssocDef> choices, MessageFieldNode source) {
			String meta = source.getMetaType();
			if (meta != null) {
				for (AssocDef choice : choices) {
					if (meta.equals(choice.getMetaType())) {
						return choice;
					}
				}
			}
			return null;
		}

		private static AssocDef findFirstMatchByType(Iterable<AssocDef> choices, MessageFieldNode source) {
			// The schema comes from the static provider, not from the provider passed to the
			// mapping methods.
			final Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(source.getSchemaName());
			for (AssocDef choice : choices) {
				final Type assocDefType = SchemaNodeUtils.convertSchemaTypeToPrimitive(schema, choice.getID());
				// A message source matches a candidate with no primitive type; a value source
				// needs the same primitive type.
				if (source.isMessage() ? assocDefType == null : ObjectUtils.equals(assocDefType, source.getType())) {
					return choice;
				}
			}

			return null;
		}
	}

	/**
	 * Handles a path that could not be placed, using the sets shared by the whole write pass.
	 */
	private static final class MissResolverImpl implements MissResolver {
		private final MessageFieldNode source;
		private final Set<MessageFieldNode> processedSourceNodes;
		private final boolean addNonSchemaNodes;
		private final Set<MessageFieldNode> immutableTargets;

		MissResolverImpl(MessageFieldNode source, Set<MessageFieldNode> processedSourceNodes, boolean addNonSchemaNodes, Set<MessageFieldNode> immutableTargets) {
			this.source = source;
			this.processedSourceNodes = processedSourceNodes;
			this.addNonSchemaNodes = addNonSchemaNodes;
			this.immutableTargets = immutableTargets;
		}

		@Override
		public void missed(MessageFieldNode target, List<IPathSegment> unmatchedPath) {
			// With addNonSchemaNodes, the source ancestor at the point of the miss is cloned under
			// target, and the clone with all its descendants is marked immutable.
			MessageFieldNode unmatchedNode = source;
			if (addNonSchemaNodes) {
				unmatchedNode = ApplySchemaToExistingMessage.getUnmatchedNode(unmatchedNode, unmatchedPath);
				if (unmatchedNode == null) {
					return;
				}
				MessageFieldNode cloneNode = unmatchedNode.cloneNode(target);
				target.addChild(cloneNode);
				immutableTargets.add(cloneNode);

				addAllChildren(immutableTargets, cloneNode);
			}
			// All descendants of the handled node are marked processed, so their own map entries
			// are skipped. The node itself is not added.
			addAllChildren(processedSourceNodes, unmatchedNode);
		}

		/**
		 * Adds every descendant, depth first, but not node itself.
		 */
		private static void addAllChildren(Collection<MessageFieldNode> nodes, MessageFieldNode node) {
			for (MessageFieldNode child : node.getChildren()) {
				nodes.add(child);
				addAllChildren(nodes, child);
			}
		}
	}

	/**
	 * Copy strategy that takes the expression from the filter actions of each non-message source
	 * and keeps the target's type. forChildren returns the same instance, so the rule applies
	 * through the whole subtree.
	 */
	private enum UseFilterExpressionAsPrimaryMappingStrategy implements FieldActionMappingStrategy {
		INSTANCE;

		@Override
		public void map(MessageFieldNode source, MessageFieldNode target) {
			if (!source.isMessage()) {
				target.setExpression(source.getExpression(source.getFilterActionGroup()), target.getType());
			}
		}

		@Override
		public FieldActionMappingStrategy forChildren(MessageFieldNode source) {
			return this;
		}
	}
}
