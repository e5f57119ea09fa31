/*
 * Rebuilds a node tree from a collapsed content-tree config and then replays the recorded
 * "updates" onto it. The config text becomes the root's expression, and a field expander creates
 * the children using hints read from the updateField entries. A NodeInitializer then walks the
 * tree, applying updateField configs and default action groups, while setAction and setFilter
 * entries are applied by display path. After the walk, SWIFT and XML helpers and SPI-contributed
 * expanders handle any entries left over. The updateField and setAction maps shrink as entries are
 * consumed, so what remains afterwards is exactly what the walk could not place.
 */
package com.talnoro.a3.a3utils.serialisation.collapsedcontent;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.a3.a3GUI.MessageFieldNodePath.LazyPath;
import com.talnoro.a3.a3utils.ArrayIndexingNameProvider;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.repeating.ChunkSplitter;
import com.talnoro.a3.a3utils.serialisation.DeserialisationContext;
import com.talnoro.a3.a3utils.serialisation.MessageFieldNodeConfigSerializer;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathNode;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionRegistry;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.fieldactions.MessageProcessingUtils;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.ExpanderHint;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.PairValue;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableList;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.rational.rit.spibridge.content.ContributionManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.commons.lang.StringUtils;

/**
 * Holds no instance state: all helpers are static, and the per-call state lives in the three path
 * maps and the NodeInitializer created inside processContentTree.
 */
public class ContentTreeProcessor implements CollapsedContentTreeProcessor {


	/**
	 * Matches a numeric segment that follows at least one named segment. asPredicate uses find, so
	 * a match anywhere in the path counts: "/order/item/3/price" and "/order/item/3" pass, while
	 * "/order/item" and "/3" fail.
	 */
	private static final Predicate<String> isPathWithIndex  = Pattern.compile("(\\/[^/]+)+\\/\\d+(\\/[^/]+)*").asPredicate();
	
	/**
	 * The order of steps matters. Expansion must run before the walk, because the hints read
	 * updateField entries that the walk later removes. The leftover passes must run last, because
	 * they treat whatever the walk did not remove as unplaced.
	 */
	@Override
	public void processContentTree(Config contentTreeConfig,
			MessageFieldNode node,
			DeserialisationContext context,
			Type coreType,
			FieldExpanderProperties properties,
			String version) {

		// May be null; the map builders then return empty maps, and every later update step
		// becomes a no-op.
		Config updatesConfig = contentTreeConfig.getChild("updates");

		Map<String, List<Config>> setActionsMap = X_buildSetActionsList("setAction", updatesConfig);
		Map<String, List<Config>> setFiltersMap = X_buildSetActionsList("setFilter", updatesConfig);
		// Keyed by display path and holding only the first updateField config per path;
		// ContentTreeExpanderHints and the NodeInitializer share this same map.
		Map<String, Config> updateFieldMap = X_buildUpdateFieldList(updatesConfig, "updateField");
		
		String expressionString = contentTreeConfig.getTextValue();

		Type type = node.getType();
		// A non-null core type takes precedence over the node's own type when the expression is
		// parsed.
		if (coreType != null) {
			type = coreType;
		}
		
		node.setExpression(expressionString, type);

	    ObservableMap info = new ObservableMap();
	    ContentTreeExpanderHints locator = new ContentTreeExpanderHints(node, updateFieldMap);
		// The flag reaches the expander through the context map and is true only for version
		// "1.1".
		info.put("emptytextnodes.override", X_shouldOverrideEmptyTextNodeInclusion(version));

	    // A root the caller already set is kept; otherwise it comes from the shallowest
	    // updateField entry, and may still be null.
	    if (properties.getRoot() == null){
			properties.setRoot(locator.getRoot());
		}

		IFieldExpander fieldExpander = null;
		// Failures are printed to stderr and not rethrown, so deserialisation carries on with
		// whatever children exist. If creating the expander failed, it stays null, and the filter
		// code checks for null before notifying it.
		try {
	      fieldExpander = FieldExpanderManager.getInstance().createFieldExpander(properties);
		  FieldExpanderUtils.expandFieldOrThrowException(node, fieldExpander, new ExpandSettings(false).expanderHint(locator).context(info).processNodes(), false);
	    } catch (Exception e) {
	      String message = e.getLocalizedMessage();
	      if (message == null) {
	        message = e.toString();
	      }
	      System.err.println(message == null ? e.toString() : message);
	    }
		final IFieldExpander expander = fieldExpander;
		
		// Runs after expansion so that it renames the child the expander produced.
		X_migrateWsdlRootName(node);

		String nodeName = "defaultActions";
		String nodeName2 = "defaultMessageActions";
		String nodeName3 = "defaultScalarActions";
		String nodeName4 = "fieldActionGroup";

		// Both groups use the same lookup names except the second one, which selects message or
		// scalar defaults; a missing group yields null, and X_applyDefaultActions then skips that
		// kind of node.
		final FieldActionGroup defaultMessageActions = X_getFieldActionGroup(contentTreeConfig, nodeName, nodeName2, nodeName4);
		final FieldActionGroup defaultScalarActions = X_getFieldActionGroup(contentTreeConfig, nodeName, nodeName3, nodeName4);

		// Shared by the tree walk, the SWIFT missed-path pass and XML text-node creation, so a
		// node reached by any of these routes is initialised the same way.
		NodeInitializer init = new NodeInitializer() {
			
			// Identity-based, so distinct nodes that compare equal each receive defaults once.
			private final Set<MessageFieldNode> seen = Collections.newSetFromMap(new IdentityHashMap<>());
			
			@Override
			public void visit(MessageFieldNode node, LazyPath path) {
				boolean initialise = false;
				// When the map is empty, the path string is never built.
				if (!updateFieldMap.isEmpty()) {
					// Removal means each updateField config is applied to one node at most; the
					// entries left in the map are the paths the walk never reached.
					Config updates = updateFieldMap.remove(path.get());
					X_applyUpdateFieldConfig(node, updates, context);	
					initialise = updates != null;
				}
				// Defaults go on the first visit of a node, and again on any visit that applied an
				// updateField config.
				if (seen.add(node) || initialise) {
					X_applyDefaultActions(node, defaultMessageActions, defaultScalarActions, context);
				}
			}
		
			@Override
			public void visit(MessageFieldNode node, final String path) {
				visit(node, new LazyPath() {
							
							@Override
							public String get() {
								return path;
							}
							
							@Override
							public LazyPath newChild(PathNode<?> child) {
								throw new IllegalStateException();
							}
						});
			}

		};
		
		// The walk starts at the root's children, so the root itself receives no updates or
		// default actions here.
		for (MessageFieldNode child : node.getChildren()) {
			X_applyContentTreeActions(expander, child, MessageFieldNodePath.getLazyDisplayPath(child), init, context, setActionsMap, setFiltersMap);
		}
		
		// A copy of the keys is needed because init.visit removes entries from updateFieldMap
		// while this loop runs.
		SWIFT.processMissedActions(node, init, new ArrayList<String>(updateFieldMap.keySet()));
		// Only setAction paths the walk did not consume remain in the map at this point.
		X_processRedundantSetActions(node, setActionsMap, context, init);
		// Filter entries were read without being removed during the walk, so this pass sees every
		// setFilter path.
		X_processRedundantSetFilters(expander, node, setFiltersMap, context, init);
	}

	private static void X_migrateWsdlRootName(MessageFieldNode root) {
		// Example: a single child named "a___b___c___d___e___f" becomes "d___e___f". Names with
		// any other token count are left untouched, as is a root with zero or several children.
		if (root.getChildCount() == 1){
			MessageFieldNode wsdlNode = root.getChild(0);
			String name = wsdlNode.getName();
			if (name != null){
				String[] tokens = name.split("___");
				if (tokens.length == 6){
					name = tokens[3] + "___" + tokens[4] + "___" + tokens[5];
					wsdlNode.setName(name);
				}
			}
		}
	}

	private static FieldActionGroup X_getFieldActionGroup(Config contentTreeConfig, String... names) {
		// Returns null when the lookup finds nothing; callers treat null as "no defaults of this
		// kind".
		Config fagConfig = Config.getChild(contentTreeConfig, names);

		if (fagConfig == null) { 
			return null;
		} else {
			FieldActionGroup fag = new FieldActionGroup();
			FieldActionGroup.restoreState(fag, fagConfig);
			return fag;
		}
	}

	/**
	 * Empty text node inclusion is overridden only for version 1.1 content trees.
	 */
	private static boolean X_shouldOverrideEmptyTextNodeInclusion(String version) {
		return "1.1".equals(version);
	}

	/**
	 * Groups every config child with the given name by its "path" attribute, keeping document
	 * order within each path; entries without a path are dropped.
	 */
	private static Map<String, List<Config>> X_buildSetActionsList(String actionConfigID, final Config updatesConfig) {
		final Map<String, List<Config>> pathMap = new HashMap<>();

		if (updatesConfig == null) {
			return pathMap;
		}

		Iterator<Config> iter = updatesConfig.getChildrenCalled(actionConfigID).iterator();
		while (iter.hasNext()) {
			Config restoreActionState = iter.next();
			String path = restoreActionState.getString("path");

			if (path == null) {
				continue;
			}

			List<Config> pathList = pathMap.get(path);
			if (pathList == null) {
				pathList = new ArrayList<Config>();
				pathMap.put(path, pathList);
			}
			pathList.add(restoreActionState);
		}
		return pathMap;

	}
	

	private static Map<String, Config> X_buildUpdateFieldList(final Config updatesConfig, String childName) {
		final Map<String, Config> pathMap = new HashMap<>();
		
		if (updatesConfig == null) {
			return pathMap;
		}

		Iterator<Config> iter = updatesConfig.getChildrenCalled(childName).iterator();
		while (iter.hasNext()) {
			Config updateFieldConfig = iter.next();
			String path = updateFieldConfig.getString("path");
			
			if (path == null) {
				continue;
			}
			
			Config config = pathMap.get(path);
			// Later configs for a path already present are ignored, so the first one wins.
			if (config == null) {
				pathMap.put(path, updateFieldConfig);
			} 
		}
		
		return pathMap;
	}

	/**
	 * Depth-first walk that visits each node, applies its setAction and setFilter entries, and
	 * ensures it has actions, before recursing into its children with a lazily extended path.
	 */
	private static void X_applyContentTreeActions(final IFieldExpander expander, MessageFieldNode child, LazyPath path, NodeInitializer init, DeserialisationContext context, Map<String, List<Config>> setActionsMap, Map<String, List<Config>> setFiltersMap) {
		if (child == null) return;

		init.visit(child, path);

		if (!setActionsMap.isEmpty()) {
			// Removing the entry lets the redundant-set-actions pass see only paths that no node
			// in the walk matched.
			X_addOrReplaceFieldActions(child, setActionsMap.remove(path.get()), context);
		}

		if (!setFiltersMap.isEmpty()) {
			// Read with get, not remove, so the entry stays in the map for the later filter pass.
			X_addFilterActions(expander, child, setFiltersMap.get(path.get()));
		}

		// apply defaults where no actions exist on the node
		if (child.getFieldActionGroup().isEmpty()) {
		    MessageFieldNodes.ensureActionDefaults(child);
		}

		
		// Recursion stops at any node that carries its own expander properties; updates for paths
		// below it stay in the maps for the leftover passes.
		if (child.getFieldExpanderProperties() != null) {
			// don't go deeper
			return;
		} else {
			if (child.getChildCount() > 0) {
				for (int i = 0; i < child.getChildCount(); i++) {
					MessageFieldNode subChild = child.getChild(i);
					X_applyContentTreeActions(expander, subChild, path.newChild(subChild), init, context, setActionsMap, setFiltersMap);
				}
			}
		}
	}

	/**
	 * Message nodes get the message defaults and leaf nodes get the scalar defaults; each node
	 * receives its own clone so that nodes never share one group. A transform context routes the
	 * group through setFieldActionGroupTransform with the publisher flag.
	 */
	private static void X_applyDefaultActions(MessageFieldNode node, FieldActionGroup defaultMessageActions, FieldActionGroup defaultScalarActions, DeserialisationContext context) {
		if (node.isMessage() && defaultMessageActions != null) {
			FieldActionGroup clonedFag = defaultMessageActions.cloneActionGroup();
			
			if (context.isTransform()) {
				node.setFieldActionGroupTransform(clonedFag, context.isPublisher());
			} else {
				node.setFieldActionGroup(clonedFag);
			}
		} else if (node.isLeaf() && defaultScalarActions != null) {
			// The expression is read under the current group before the group is replaced, then
			// written back afterwards so the value survives the swap; a null value also marks the
			// node as null.
			String nodeContents = node.getExpression(node.getFieldActionGroup());
			
			FieldActionGroup clonedFag = defaultScalarActions.cloneActionGroup();
			
			
			if (context.isTransform()) {
				node.setFieldActionGroupTransform(clonedFag, context.isPublisher());
			} else {
				node.setFieldActionGroup(clonedFag);
			}
			
			if (nodeContents == null) {
				node.setIsNull(true);
			}
			
			node.setExpression(nodeContents, node.getType());
		}
	}


	/**
	 * For each setAction config that has a "fieldAction" child, either replaces matching existing
	 * actions or appends the new one. Replacing is attempted only when both replace types are
	 * present.
	 */
	private static void X_addOrReplaceFieldActions(MessageFieldNode child, List<Config> fieldActions, DeserialisationContext context) {
		if (fieldActions != null) {
			boolean actionsAdded = false;
			for (Config fieldAction : fieldActions) {
				Config config = fieldAction.getChild("fieldAction");
				if (config != null) {
					FieldAction newAction = MessageFieldActionFactory.getFieldActionInstance(config);
					
					boolean actionAdded = false;

					// A value of -1 means the attribute is absent; both attributes must be
					// non-negative for a replace to be attempted.
					int replaceOuterType = fieldAction.getInt("replaceOuterType", -1);
					int replaceActionType = fieldAction.getInt("replaceActionType", -1);

					if (replaceOuterType >= 0 && replaceActionType >= 0) {
						
						if (context.isTransform()) {
							PairValue<Integer, Integer> transformedReplaceTypes = X_getTransformedReplaceTypes(child, context, replaceOuterType, replaceActionType);
							if (transformedReplaceTypes != null) {
								replaceOuterType = transformedReplaceTypes.getFirst();
								replaceActionType = transformedReplaceTypes.getSecond();
							}
						}
						
						// Every action with both matching types is replaced, not only the first
						// one.
						ListIterator<FieldAction> groupIterator = child.getFieldActionGroup().listIterator();
						while (groupIterator.hasNext()) {
							FieldAction existingAction = groupIterator.next();
							if (existingAction.getOuterType() == replaceOuterType && 
									existingAction.getActionType() == replaceActionType) {
								
								// If the new action is already the node's default, the existing
								// action is kept, but the step still counts as done so that no
								// duplicate is appended.
								if (!MessageFieldNodes.isFieldActionDefault(child, newAction)) {				
									groupIterator.set(newAction);
								}
								actionAdded = true;
							}
						}
						
						// For leaves, the replace types are also compared with the primary action
						// of the default scalar group. This lets a recorded replace of the default
						// primary swap out the node's current primary even when no action in the
						// group matched.
						if (child.isLeaf()) {
							FieldAction defaultPrimary = child.getPrimaryAction(MessageFieldNodeConfigSerializer.getDefaultScalarFieldActionGroup(child));
							
							if (defaultPrimary.getOuterType() == replaceOuterType && defaultPrimary.getActionType() == replaceActionType) {
								if (!MessageFieldNodes.isFieldActionDefault(child, newAction)) {				
									child.getFieldActionGroup().replace(child.getPrimaryAction(), newAction);
								}
								actionAdded = true;
							}
						}    
					}
					
					if (!actionAdded) {
						child.getFieldActionGroup().add(newAction);
					}
					actionsAdded = true;
				}
			}
			
			// The finished group is passed back through the transform so that actions added here
			// get the same publisher or subscriber conversion as the rest of the group.
			if (actionsAdded && context.isTransform()) {
				child.setFieldActionGroupTransform(child.getFieldActionGroup(), context.isPublisher());
			}	
		}
	}
	
	/**
	 * When transforming the tree a field action may get converted, so the replace types are
	 * mapped by transforming a group holding only the action to replace on a shallow clone of the node.
	 * 
	 * @return the transformed outer and action types, or null if there is no transformed action
	 */
	private static PairValue<Integer, Integer> X_getTransformedReplaceTypes(MessageFieldNode child, DeserialisationContext context, int replaceOuterType, int replaceActionType) {
		FieldAction replaceAction = FieldActionRegistry.newInstance(replaceOuterType, Integer.toString(replaceActionType));
		// transform...
		FieldActionGroup group = new FieldActionGroup();
		group.add(replaceAction);
		
		// The transform runs on a shallow clone, so the real node's action group is not touched;
		// only the converted types are read back from group.get(0).
		MessageFieldNode createNewNode = child.cloneNodeShallow();
		createNewNode.setFieldActionGroupTransform(group, context.isPublisher());	
		
		FieldAction transformed = group.get(0);
		if (transformed != null) {
			return PairValue.of(transformed.getOuterType(), transformed.getActionType());
		}
		return null;
	}



	private static void X_addFilterActions(IFieldExpander expander, MessageFieldNode child, List<Config> filterActions) {
		// Publisher nodes never receive filter actions, and a path with no recorded filters is
		// skipped.
		if (filterActions == null || child.isPublisher()) {
			return;
		} else {
			for (Config filterAction : filterActions) {
				Config config = filterAction.getChild("fieldAction");
				if (config != null) {
					FieldAction action = MessageFieldActionFactory.getFieldActionInstance(config);

					// The expander, if one was created, is told before the action is stored in the filter group.
					if (expander != null) {
						expander.addingFilterAction(child, action);
					}
					child.getFilterActionGroup().addUniqueAction(action);
				}
			}
		}
	}
	
	private static void X_applyUpdateFieldConfig(MessageFieldNode node, Config updateConfig,
			DeserialisationContext context) {
		if (updateConfig != null) {
			// The marker expression is cleared before the update, so it does not carry into the
			// rebuilt state.
			if ("##nestedXMLContent##".equals(node.getExpression())) {
				node.setExpression(null, node.getType());
			}
			Config updateField = updateConfig.getChild("_c");
			// Snapshot of the node's current settings without children, into a fresh config;
			// recorded parameters and children are merged over this snapshot.
			Config existing = updateConfig.createNew();
			MessageFieldNodeConfigSerializer.getConfigNoChildren(node, existing, false);
			
			boolean configChanged = false;

			if (updateField != null) {
				Iterator<String> iter = updateField.getParameters_keySet().iterator();
				while (iter.hasNext()) {
					String name = iter.next();
					
					// Example: repeating=true with no repeatMode gives BACKWARD_COMPATIBLE, and
					// repeating=false with no repeatMode gives null; a repeatMode value overrides
					// either.
					if ("repeating".equals(name)) {
						ChunkSplitter defVal = null;
						if (updateField.getBoolean(name, false)) {
							defVal = ChunkSplitter.BACKWARD_COMPATIBLE;
						}
						node.setRepeatingChunkSplitter(updateField.getEnum(ChunkSplitter.class, "repeatMode", defVal));
					} else if ("optional".equals(name)) {
						node.setOptional(updateField.getBoolean(name, false));
					} else {
						// Any other parameter overwrites the snapshot's value and forces the node
						// to be restored from the merged config.
						existing.set(name, updateField.getString(name));
						configChanged = true;
					}
				}

				Iterator<Config> childIter = updateField.getChildren().iterator();
				while (childIter.hasNext()) {
					Config childConfig = childIter.next();
					// A recorded child config replaces any snapshot child of the same name rather
					// than sitting beside it.
					Config.removeChild(existing, childConfig.getName());
					existing.addChild(childConfig);
					configChanged = true;
				}
			}
		
			// Changes to only "repeating" or "optional" are applied directly, so no restore is
			// needed for them.
			if (configChanged) {
				MessageFieldNodeConfigSerializer.restoreFieldsState(node, existing, context);
			}
		}
		
	}


	private static void X_processRedundantSetActions(final MessageFieldNode current, Map<String, List<Config>> setActionsMap,
			final DeserialisationContext context, final NodeInitializer init) {
		// For each leftover setAction path, the XML, SWIFT and SPI handlers each get a chance to
		// act, in that order, and more than one may apply actions.
		X_processRedundantUpdates(current, setActionsMap, context, new UpdateProcessor() {
			@Override
			public void processUpdates(MessageFieldNode parent, Map<String, List<Config>> setActionsMap,
					String path, DeserialisationContext context) {
				XML.processSetAction(setActionsMap, context, path, parent, init);
				SWIFT.processSetAction(setActionsMap, context, path, parent);
				if (X_isSPIContribution(parent)) {
					// The node is created from the last path component only when the nearest
					// expander up the ancestors was contributed through the SPI content manager.
					X_applyRedundantUpdates(parent, MessageFieldNodePath.getLastPathComponent(path),
							setActionsMap.get(path), context);
				}
			}
		});
	}
	

	private static boolean X_isSPIContribution(MessageFieldNode parent) {

		FieldExpanderProperties props = null;

		// Walks from the parent up through its ancestors, stopping at the first node that has
		// expander properties; a null parent or no such ancestor gives false.
		for (MessageFieldNode e = parent; e != null; e = e.getParent()) {
			if ((props = e.getFieldExpanderProperties()) != null) {
				break;
			}
		}

		if (props != null) {
			String providerID = props.getId();
			if (ContributionManager.defaultManager.wasContributed(providerID)) {
				return true;
			}
		}

		return false;
	}

	private static void X_applyRedundantUpdates(MessageFieldNode parent, String name, List<Config> configs, DeserialisationContext context) {
		// Actions are applied to the new node before it is attached, then it is appended as the
		// last child.
		MessageFieldNode node = parent.createNewNode();
		node.setName(name);
		X_addOrReplaceFieldActions(node, configs, context);
		parent.addChild(node);
	}

	private static void X_processRedundantSetFilters(IFieldExpander expander, final MessageFieldNode current, Map<String, List<Config>> setFilterMap,
			final DeserialisationContext context, final NodeInitializer init) {
		X_processRedundantUpdates(current, setFilterMap, context, new UpdateProcessor() {
			@Override
			public void processUpdates(MessageFieldNode parent, Map<String, List<Config>> setFilterMap, String path,
					DeserialisationContext context) {
				XML.processSetFilter(expander, setFilterMap, context, path, parent, init);
			}
		});
	}
	
	/**
	 * Shared driver for both leftover passes: for each path it first tries array-index resolution,
	 * then hands the node resolved as the path's parent to the given processor.
	 */
	private static void X_processRedundantUpdates(final MessageFieldNode current,
			Map<String, List<Config>> updatesMap, final DeserialisationContext context,
			UpdateProcessor processor) {
	
		Set<String> handledPaths = new HashSet<>();
		
		if (!updatesMap.isEmpty()) {
			// Paths are processed in sorted order from a copy of the keys, so the processors can
			// read the map while the loop runs.
			List<String> paths = GeneralUtils.sortedCopy(updatesMap.keySet());
			for (final String path : paths) {
				if (handledPaths.add(path)) {
					// also check for actions recorded on array index paths
					// that should apply to the array elements
					addOrReplaceOrphanedArrayFieldActions(path, current, updatesMap, context);

					// May be null when the path does not resolve; every processor checks for this
					// before using it.
					MessageFieldNode parent = MessageFieldNodePath.getParent(current, path);
					processor.processUpdates(parent, updatesMap, path, context);
				}
			}
		}
	}

	/**
	 * Applies the actions recorded on a path containing an array index to the
	 * array element found from that path, starting at the parent of the
	 * current node.
	 * 
	 * @param path
	 * @param current
	 *            the current node in the content tree
	 * @param setActionsMap
	 * @param context
	 */
	private static void addOrReplaceOrphanedArrayFieldActions(String path,
			final MessageFieldNode current, Map<String, List<Config>> setActionsMap,
			DeserialisationContext context) {
		if (!isPathWithIndex.test(path)) {
			return;
		}
		// The leading "/" is dropped before splitting, so "/order/item/3/price" becomes the
		// segments order, item, 3 and price.
		List<IPathSegment> segments = Stream.of(path.substring(1).split("/")).map(PathBuilder::asPathSegment).collect(Collectors.toList());
		// The search starts at the current node's parent so that the first segment can name the
		// current node itself; a root node has no parent and is skipped.
		MessageFieldNode parent = current.getParent();
		if (parent == null) {
			return;
		}
		MessageFieldNode match = MessageProcessingUtils.getNodeFromPath(segments, parent, MessageProcessingUtils.NodeProvider.IDENTITY, arrayPathNameProviders);
		if (match != null) {
			X_addOrReplaceFieldActions(match, setActionsMap.get(path), context);
		}
	}

	/**
	 * Lets path segments match nodes either by plain name or by array indexing that ignores the
	 * schema.
	 */
	private static List<NameProvider<MessageFieldNode>> arrayPathNameProviders =  
			ImmutableList.of(
					NameProvider.IDENTITY, 
					ArrayIndexingNameProvider.<MessageFieldNode>ignoreSchema()
					);
	
	/**
	 * Callback that receives the node resolved for a path, together with the map, the path and the
	 * context.
	 */
	private interface UpdateProcessor {
		public void processUpdates(MessageFieldNode parent, Map<String, List<Config>> updatesMap,
				String path, DeserialisationContext context);
	}


	/**
	 * Supplies the expander with association-definition ids and path-existence answers from the
	 * updateField map. Nodes are looked up by their display path, qualified with the processed
	 * root's path when they sit in a separate tree.
	 */
	private static class ContentTreeExpanderHints implements ExpanderHint {
		
		private static final String DISPLAY_PATH_SEPERATOR = "/";
		
		/**
		 * Display path of the node being deserialised; every key this class relies on starts with
		 * it.
		 */
		private final String m_prefix;
		

		private final Map<String, Config> m_updateFieldMap;
		/**
		 * Topmost root of the processed node's tree, used to tell whether a node belongs to that
		 * tree or to another one.
		 */
		private final MessageFieldNode m_prefixGuard;

		public ContentTreeExpanderHints(MessageFieldNode root, Map<String, Config> updateFieldMap) {
			m_updateFieldMap = updateFieldMap;
			m_prefix = MessageFieldNodePath.getDisplayPath(root);
			m_prefixGuard = MessageFieldNodes.getRoot(root);
		}

		@Override
		public String getAssocDefId(MessageFieldNode node) {
			String path = getLookupPath(node);
			Config config = m_updateFieldMap.get(path);
			if (config != null) {
				return getAssocDefId(config);
			}

			return null;
		}

		/**
		 * Example: with m_prefix "/msg", a node whose root is a separate tree named "Body" and
		 * whose display path is "/x" maps to "/msg/Body/x". A blank display path becomes "/" plus
		 * the node's name, and the prefix is added only for a separate tree.
		 */
		private String getLookupPath(MessageFieldNode node) {
			String path = MessageFieldNodePath.getDisplayPath(node);

			// get the parent and check if it is our root node or a nested content tree...
			MessageFieldNode root = MessageFieldNodes.getRoot(node);

			if (StringUtils.isBlank(path)) {
				path = DISPLAY_PATH_SEPERATOR + node.getName();
				if (root != m_prefixGuard) {
					path = m_prefix + path;
				}
			} else {
				if (root != m_prefixGuard) {
					path = m_prefix + DISPLAY_PATH_SEPERATOR + root.getName() + path;
				}
			}
			return path;
		}

		/**
		 * Takes the "assocdefid" of the first child config only; a config with no children gives
		 * null.
		 */
		private static String getAssocDefId(Config config) {
			Iterator<Config> iterator = config.getChildren().iterator();
			if (iterator.hasNext()) {
				Config next = iterator.next();
				return next.getString("assocdefid");
			}
			return null;
		}

		/**
		 * Example: with prefix "/msg" and keys "/msg/Envelope" and "/msg/Envelope/Body", the
		 * shortest key is "/msg/Envelope". It has no "/" after the prefix's own separator, so its
		 * assocdefid is returned; if the shortest key were "/msg/a/b", the result would be null.
		 */
		public String getRoot() {
			// we need to iterate the paths and find the one where there is only a single prefix
			String path = null;
			Config config = null;
			for (Map.Entry<String, Config> entry : m_updateFieldMap.entrySet()) {
				// The strict comparison keeps the first key met among keys of equal length, in the
				// map's iteration order.
				if ((path == null || path.length() > entry.getKey().length()) && entry.getKey().startsWith(m_prefix)) {
					path = entry.getKey();
					config = entry.getValue();
				}
			}

			if (config != null && path.length() > m_prefix.length()) {
				if (path.indexOf(DISPLAY_PATH_SEPERATOR, m_prefix.length() + DISPLAY_PATH_SEPERATOR.length()) == -1) {
					return getAssocDefId(config);
				}
			}

			return null;
		}

		@Override
		public boolean hasPath(MessageFieldNode parent, String childPath) {
			String path = getLookupPath(parent);
			return m_updateFieldMap.containsKey(path + DISPLAY_PATH_SEPERATOR + childPath);
		}

	}
	
	/**
	 * Places leftover setAction and setFilter entries whose last path component names an XML text
	 * node, creating that node under an element parent when it does not exist yet.
	 */
	private static final class XML {

		private static void processSetAction(final Map<String, List<Config>> setActionsMap, final DeserialisationContext context,
				String path, MessageFieldNode parent,
				final NodeInitializer init) {
			processUpdate(setActionsMap, context, path, parent, init, new UpdateProcessor() {
				
				@Override
				public void processUpdates(MessageFieldNode textNode, Map<String, List<Config>> setActionsMap, String path,
						DeserialisationContext context) {
					X_addOrReplaceFieldActions(textNode, setActionsMap.get(path), context);
				}

			});
		}

		private static void processSetFilter(final IFieldExpander expander, final Map<String, List<Config>> setFiltersMap, final DeserialisationContext context,
				String path, MessageFieldNode parent,
				final NodeInitializer init) {
			processUpdate(setFiltersMap, context, path, parent, init, new UpdateProcessor() {
				
				@Override
				public void processUpdates(MessageFieldNode textNode, Map<String, List<Config>> setFiltersMap, String path,
						DeserialisationContext context) {
					X_addFilterActions(expander, textNode, setFiltersMap.get(path));
				}

			});

		}

		/**
		 * Acts only when the parent is an XML element, either by its own meta type or by its
		 * association definition, and when the last path component starts with "{}". An existing
		 * node at the path is reused; otherwise a text node is created, inserted, typed and
		 * initialised before the processor applies the entries.
		 */
		private static void processUpdate(Map<String, List<Config>> updateMap, DeserialisationContext context, String path, MessageFieldNode parent,
				NodeInitializer init, UpdateProcessor processor) {
			boolean hasAssocDef = (parent != null && parent.getAssocDef() != null);
			boolean hasElementMetaType = (parent != null) ? "xml.Element".equals(parent.getMetaType()) : false;
			boolean hasElementAssocDef = (hasAssocDef ? "xml.Element".equals(parent.getAssocDef().getMetaType()) : false);		

			if (hasElementMetaType || hasElementAssocDef) {       
				if (MessageFieldNodePath.getLastPathComponent(path).startsWith("{}")) {
					MessageFieldNode textNode = MessageFieldNodePath.getFromDisplayPathNotRoot(parent, path);
					if (textNode == null) {
						textNode = parent.createNewNode();

						// The insertion index comes from the first config's "index" attribute and
						// defaults to the end. Example: with 3 children, index 1 inserts at
						// position 1, and index 5 appends.
						int index = X_getSetActionIndex(updateMap.get(path), parent.getChildCount());

						if (index < parent.getChildCount()) {
							parent.addChild(textNode, index);
						} else {		
							parent.addChild(textNode);
						}

						// When the element's definition has an xml.Text child, that definition
						// types the new node; otherwise it becomes a plain xml.Text node in the
						// parent's schema.
						AssocDef textNodeAssocDef = hasAssocDef ? X_getTextNodeAssocDef(parent) : null;
						if (textNodeAssocDef == null) {
							textNode.setMetaType("xml.Text");
							textNode.setSchemaName(StaticSchemaProvider.getSchemaProvider(), parent.getSchemaName());
						} else {
							Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(parent.getSchemaName());
							MessageFieldNodeFactory.applyAssocDefToNode(
									StaticSchemaProvider.getSchemaProvider(),
									textNode, 
									schema, 
									textNodeAssocDef,
									MessageFieldNodeSettings.NONE);
						}
						// Initialised through the String overload, so any updateField entry and
						// the default actions for this path are applied before the set entries.
						init.visit(textNode, path);
					}

					processor.processUpdates(textNode, updateMap, path, context);
				}

			} else if (parent != null && "xml.Element".equals(parent.getAssocDefID())) {
				LoggerFactory.getLogger(ContentTreeProcessor.class.getName()).log(Level.WARNING, "nodes lost on xml deserialization: assocDef was missing");
			}
		}

		private static AssocDef X_getTextNodeAssocDef(MessageFieldNode node) {
			Definition definition = node.getAssocDef().getReferencedDefinition();
			return definition != null ? definition.getChildByMetaInfo("xml.Text") : null;
		}

		private static int X_getSetActionIndex(List<Config> configs, int defaultIndex) {
			// The list is non-empty for any path taken from the map's keys, so the default is used
			// only when the first config has no "index".
			if (configs.size() > 0) {
				defaultIndex = configs.get(0).getInt("index", defaultIndex);
			}
			return defaultIndex;
		}

	}
	
	/**
	 * Places entries under SWIFT (ISO 15022) schema nodes whose recorded paths did not match the
	 * expanded tree, by looking for the last path component one or two levels below where the path
	 * expects it.
	 */
	private static final class SWIFT {
		/**
		 * Receives the updateField paths left after the walk. A match is initialised with the
		 * recorded path, which applies that entry and the default actions.
		 */
		private static void processMissedActions(final MessageFieldNode node, final NodeInitializer init, Collection<String> paths) {
			for ( String path : paths ) {
            	PairValue<String, String> pathName = GeneralUtils.splitAtLast(path, "/");
            	if (StringUtils.isNotBlank(pathName.getFirst())) {
            		MessageFieldNode searchBase = null;
            		MessageFieldNode match = null;
            		
            		searchBase = MessageFieldNodePath.getFromDisplayPathNotRoot(node, pathName.getFirst());

            		if (searchBase != null && "SWIFT (ISO 15022)".equals(searchBase.getSchemaName())) {
            			match = X_getGrandChildWithName( searchBase, Predicates.<MessageFieldNode> alwaysTrue(), pathName.getSecond());

            			if (match == null && StringUtils.startsWith(pathName.getSecond(), "Additional Sequence")) {
            				// n is the segment's occurrence() plus two; the search takes the
            				// message child that is the n-th child with its name.
            				int nthAdditionalSeq = PathBuilder.asPathSegment(pathName.getSecond()).occurrence() + 2;

            				match = X_getChildThatIsMessageAnd(searchBase, X_isNthOccuranceOfThatName(nthAdditionalSeq));
            			}
            		}

					// Fallback one level up: the node at the grandparent path is searched, and the
					// child chosen by the parent segment's occurrence() plus two must hold a child
					// with the last component's name.
					if (match == null) {
						PairValue<String, String> pathParentName = GeneralUtils.splitAtLast(pathName.getFirst(), "/");
						searchBase = MessageFieldNodePath.getFromDisplayPathNotRoot(node, pathParentName.getFirst());

						if (searchBase != null && "SWIFT (ISO 15022)".equals(searchBase.getSchemaName())) {
							int nthAdditionalSeq = PathBuilder.asPathSegment(pathParentName.getSecond()).occurrence() + 2;
							match = X_getGrandChildWithName(searchBase,
									X_isNthOccuranceOfThatName(nthAdditionalSeq), pathName.getSecond());
						}
					}
            		
            		 if(match != null) {
                     	LoggerFactory.getLogger(ContentTreeProcessor.class.getName())
						.log(Level.INFO, String.format("Mapping <%s> into <%s>", path, MessageFieldNodePath.getDisplayPath(match)));
            				init.visit(match, path);
            		}
            	}
            }
		}
		
		/**
		 * Stateful: the predicate counts names in the order it sees candidates, so a fresh one
		 * must be made per search. Example: with n = 2 and children A, B, A, the calls return
		 * false, false, true.
		 */
		private static com.google.common.base.Predicate<MessageFieldNode> X_isNthOccuranceOfThatName(final int n) {
			return new com.google.common.base.Predicate<MessageFieldNode>() {
				Map<Object, Integer> occurs = new HashMap<>();

				@Override
				public boolean apply(MessageFieldNode candidate) {
					String name = candidate.getName();
					int value = occurs.containsKey(name) ? occurs.get(name) + 1 : 1;

					if (n == value) {
						return true;
					}
					occurs.put(name, value);
					return false;
				}
			};
		}
		
		
		private static MessageFieldNode X_getChildThatIsMessageAnd(MessageFieldNode node, com.google.common.base.Predicate<MessageFieldNode> and) {
			for (MessageFieldNode child : node.getChildren()) {
				// The predicate is applied only to message children, because of the short-circuit,
				// so non-message children do not count towards occurrences.
				if (child.isMessage() && and.apply(child)) {
					return child;
				}
			}

			return null;
		}

		/**
		 * Returns the first grandchild, in child order, with the given name under any child the
		 * predicate accepts; the predicate is called for each child until a match is found.
		 */
		private static MessageFieldNode X_getGrandChildWithName(MessageFieldNode node, com.google.common.base.Predicate<MessageFieldNode> parentPredicate, String childName) {
			for (MessageFieldNode candidate : node.getChildren()) {
				if (parentPredicate.apply(candidate)) {
					for (MessageFieldNode candidateNode : candidate.getChildren()) {
						if (StringUtils.equals(childName, candidateNode.getName())) {
							return candidateNode;
						}
					}
				}
			}
			
			return null;
		}
		
		
		private static void processSetAction(Map<String, List<Config>> setActionsMap, DeserialisationContext context, String path,
				MessageFieldNode parent) {
			// Runs after the XML handler for the same path, so both can apply actions; here the
			// last path component is matched against the grandchildren of a SWIFT parent.
			if (parent != null && "SWIFT (ISO 15022)".equals(parent.getSchemaName())) {
				int lastSlash = path.lastIndexOf("/");
				if ( lastSlash != -1) {
					String name = path.substring(lastSlash + 1);
					MessageFieldNode match = X_getGrandChildWithName(parent, Predicates.<MessageFieldNode> alwaysTrue(), name);
					
					if(match != null) {
						LoggerFactory.getLogger(ContentTreeProcessor.class.getName())
						.log(Level.INFO, "Mapping setAction <" + path + "> into <" + MessageFieldNodePath.getDisplayPath(match) + ">");
						X_addOrReplaceFieldActions(match, setActionsMap.get(path), context);
					}
				}
			}
		}
	}
	
	/**
	 * Visit hook for a node reached at a path. The LazyPath overload is used by the walk, and the
	 * String overload by nodes found outside it.
	 */
	interface NodeInitializer {
		public void visit(MessageFieldNode node, LazyPath path);
		public void visit(MessageFieldNode node, String path);
	}
}
