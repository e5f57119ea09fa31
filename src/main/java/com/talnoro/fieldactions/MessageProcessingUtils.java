package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.AbstractMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MFNModificationListener;
import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.SubscriberMessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.DefaultCollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderManager;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.nodeformatters.NodeFormatterManager;
import com.talnoro.a3.a3utils.nodeformatters.api.FormatterException;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.repeating.RepeatingNodeMessageSupport;
import com.talnoro.a3.a3utils.repeating.RepeatingNodeProcessor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.IPathSegment;
import com.talnoro.a3.path.NameNode;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.PathBuilder;
import com.talnoro.a3.path.PathNode;
import com.talnoro.a3.path.PathObject;
import com.talnoro.a3.path.PathSegment;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.fieldactions.value.ExpandedValueAction;
import com.talnoro.fieldactions.value.messageChildrenAction.MessageChildrenAction;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.mapping.MessageFieldNodeSettings;
import com.talnoro.schema.mapping.PathResolverExpanderHint;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;
import com.talnoro.tags.TagUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.PairValue;
import com.talnoro.xml.QName;
import com.google.common.base.Function;
import com.google.common.collect.Collections2;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Predicate;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

public class MessageProcessingUtils {

	public static MessageFieldNode createXMLNamespaceCorrectClone(MessageFieldNode node) {
		List<String> observedNamespaceDeclarations = new ArrayList<String>();
		MessageFieldNode clonedNode = node.cloneNode();
		recursiveProcessNode(observedNamespaceDeclarations, node, clonedNode, clonedNode);
		return clonedNode;
	}

	public static Map<String, MessageFieldNode> flattenTree(MessageFieldNode node, NameProvider<? super MessageFieldNode> namer) {
		Map<String, MessageFieldNode> flatReceived = new LinkedHashMap<String, MessageFieldNode>();
		flattenTree(flatReceived, node, null, namer);
		return flatReceived;
	}

	public static Map<?, MessageFieldNode> getChildren(MessageFieldNode node, NameProvider<? super MessageFieldNode> namer, FieldActionProcessingContext context, MessageFieldNode expectedParent) {
		if (node == null) {
			return null;
		}

		Map<Object, MessageFieldNode> map = new LinkedHashMap<Object, MessageFieldNode>(node.getChildCount());

		Multiset<String> nameCount = HashMultiset.create();
		for (int i = 0, max = node.getChildCount(); i < max; i++) {
			MessageFieldNode child = node.getChild(i);
			// Children from the delimiter onwards are ignored. The delimiter itself is not
			// included.
			if (matchesIgnoreSiblingDelim(context, child)) {
				break;
			}
			String name = namer.getNameGivenParent(child, expectedParent);

			nameCount.add(name);
			// Repeated names get increasing occurrence counts, starting at 1 for the first
			// instance, so duplicate siblings keep distinct keys.
			map.put(new PathSegment(name, nameCount.count(name)), child);

		}

		return map;
	}

	static boolean matchesIgnoreSiblingDelim(FieldActionProcessingContext context, MessageFieldNode node) {
		if (context != null && matchesIgnoreSiblingDelim(node, context.getIgnoreAfterQName(), context.isQNameMatching())) {
			return true;
		}
		return false;
	}

	public static boolean matchesIgnoreSiblingDelim(MessageFieldNode node, QName delim, boolean isQNameMatching) {
		if (delim == null) {
			return false;
		}

		// Full QName comparison applies only when QName matching is on and the delimiter has a
		// namespace. Otherwise only the local name is compared.
		if (isQNameMatching && delim.getNamespace() != null) {
			if (Objects.equals(new ContextAwareNameProvider().getName(node), delim.getFullName())) {
				return true;
			}
		} else {
			if (Objects.equals(node.getName(), delim.getLocalName())) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Creates a "full path" name for the specified node.
	 */
	public static String getHierarchicalNodeFullName(MessageFieldNode node) {
		if (node != null) {
			// A node with field-expander properties returns null, so the path is built only below
			// the nearest expanded node. Names with a prefix keep only the part after the first
			// colon, and empty names are skipped.
			if (node.getFieldExpanderProperties() != null) {
				return null;
			}
			String parentPath = getHierarchicalNodeFullName(node.getParent());
			String name = node.getName();
			if (name != null) {
				if (name.length() == 0) {
					name = null;
				} else if (name.indexOf(':') != -1) {
					name = name.substring(name.indexOf(':') + 1);
				}
			}

			if (parentPath != null) {
				if (name != null) {
					if (parentPath.length() == 0) {
						return name;
					}
					return parentPath + '/' + name;
				}
				return parentPath;
			}
			// Reached when the parent path is null, that is at the root or just under an expanded
			// node.
			return "";
		}
		return null;
	}

	/**
	 * Returns a hierarchical node name for the specified node: its own name, or its parent's
	 * name if it has none, without any namespace prefix.
	 */
	public static String getHierarchicalNodeName(MessageFieldNode node) {
		String value = null;
		if (node != null) {
			value = node.getName();
			if (value == null || value.equals("")) {
				MessageFieldNode parent = node.getParent();
				if (parent != null) {
					String parentName = parent.getName();
					if (parentName == null || parentName.equals("")) {
						value = null;
					} else {
						value = parentName;
					}
				} else {
					value = null;
				}
			}
		}

		if (value != null && value.indexOf(':') != -1) {
			value = value.substring(value.indexOf(':') + 1);
		}

		return value;
	}

	static MessageValidateTagAction getMessageValidateTagAction(FieldActionGroup parentGroup) {
		// A message-validate-tag action is one of type 102 or 103 within the group's type 1
		// actions. Only the first such action is returned.
		FieldActionGroup group = parentGroup.getActionsOfType(FieldAction.VALIDATE);

		for (int i = 0; i < group.size(); i++) {
			FieldAction action = group.get(i);

			if (action.getActionType() == ValidateAction.MESSAGE_TAG_TYPE || action.getActionType() == ValidateAction.MESSAGE_FILE_TYPE) {
				return (MessageValidateTagAction) action;
			}

		}

		return null;
	}

	/**
	 * @param path
	 *            the expression to use
	 * @param base
	 *            the base node to use
	 * @return the path from the base given.
	 */
	public static <T extends NameNode<T>> T getNodeFromPath(String path, T base) {
		return (T) getNodeFromPath(path, base, NameProvider.IDENTITY);
	}

	public static <T extends NameNode<T>> T getNodeFromPath(String path, T root, NameProvider<T> nameProvider) {
		return (T) getNodeFromPath(path, root, NodeProvider.IDENTITY, Collections.singleton(nameProvider));
	}

	public static <T extends NameNode<T>> T getNodeFromPath(String path, T root, NameProvider<T> nameProvider1, NameProvider<T> nameProvider2) {
		return (T) getNodeFromPath(path, root, NodeProvider.IDENTITY, Arrays.asList(nameProvider1, nameProvider2));
	}

	public static <T, U> T getNodeFromPath(String path, T node, NodeProvider<T, U> nodeProvider, Iterable<? extends NameProvider<? super U>> providers) {
		if (StringUtils.isEmpty(path)) {
			return node;
		}

		return getNodeFromPath(asPathSegments(path), node, nodeProvider, providers);
	}

	public interface NodeProvider<T, U> {
		U node(T t);
		List<? extends T> children(T t);

		static final NodeProvider IDENTITY = identity();
	}

	private static <T extends NameNode<T>> NodeProvider<T,T> identity() {
		return new NodeProvider<T,T>() {

			@Override
			public T node(T t) {
				return t;
			}

			@Override
			public List<T> children(T t) {
				return t.getChildren();
			}
		} ;
	}

	public static List<IPathSegment> asPathSegments(String path) {
		if(StringUtils.isEmpty(path)) {
			return Collections.emptyList();
		}

		// The first character is dropped because a path starts with '/'. For example, "/a/b#1"
		// splits into segments "a" and "b#1".
		return new ArrayList<IPathSegment>(Collections2.transform(com.talnoro.utils.StringUtils.splitDoubleEscaped(path.substring(1), '/'), new Function<String, IPathSegment>() {

			@Override
			public IPathSegment apply(String from) {
				return PathBuilder.asPathSegment(from);
			}
		}));
	}

	@Deprecated
	public static <T, U> T getNodeFromPath(List<IPathSegment> segments, T node, NodeProvider<T, U> nodeProvider, Iterable<? extends NameProvider<? super U>> providers) {
		if (segments.isEmpty()) {
			return node;
		}

		IPathSegment segment = segments.get(0);
		int occurrence = segment.occurrence();
		String name = segment.name();
		// For consistancy with the previous implementation, the name "{}" is to be the empty
		// string.
		if ("{}".equals(name)) {
			name = "";
		}

		childLoop: for (T child : nodeProvider.children(node)) {

			U unwraped = nodeProvider.node(child);

			for (NameProvider<? super U> nameProvider : providers) {
				if (ObjectUtils.equals(name, nameProvider.getName(unwraped))) {
					// Post-decrement tests the count before lowering it, so occurrence 0 selects
					// the first child whose name matches, 1 the second, and so on. Each child is
					// counted at most once, even when several name providers would match it.
					if (occurrence-- == 0) {
						return getNodeFromPath(segments.subList(1, segments.size()), child, nodeProvider, providers);
					}

					// A matched child that is not the wanted occurrence moves the search on to the
					// next child, so the remaining providers are not tried on it and it cannot be
					// counted twice.
					continue childLoop;
				}
			}
		}

		// not found
		return null;
	}

	/**
	 * Searches for a node.
	 *
	 * @param segments the path segments to follow.
	 * @param parents Initially, there will be one entry with the node to seek in.
	 * @param findOne Return as soon a match is found. If false, then searching will always continue to the receipt segment
	 *
	 * @return A collection of matching nodes (or just a singleton).
	 */
	private static Collection<MessageFieldNode> getNodeFromPath(List<IPathSegment> segments, Collection<PairValue<NameProvider, MessageFieldNode>> parents, boolean findOne) {
		Collection<PairValue<NameProvider, MessageFieldNode>> nextLoop;
		// at least one parent and segment required
		while (!segments.isEmpty()) {
			if (parents.isEmpty()) {
				return Collections.emptySet();
			}
			IPathSegment segment = segments.get(0);
			segments = segments.subList(1, segments.size());

			String name = segment.name();
			// For consistancy with the previous implementation, the name "{}" is to be the empty
			// string.
			if ("{}".equals(name)) {
				name = "";
			}

			// In find-one mode nextLoop stays empty, because matches are resolved by recursion. An
			// unresolved branch therefore leaves the loop with no parents and returns the empty
			// set.
			nextLoop = findOne ? Collections.<PairValue<NameProvider, MessageFieldNode>>emptySet() : new LinkedList<PairValue<NameProvider, MessageFieldNode>>();
			int initNumToSkip = -1;
			// A unique or numbered segment selects a single matching child per parent.
			if (segment.isUnique() || segment.occurrence() != null) {
				// A unique segment takes the first match (skip 0). A numbered segment skips that
				// many matches first, so occurrence 2 takes the third matching child. The value -1
				// means every match is kept.
				initNumToSkip = segment.isUnique() ? 0 : segment.occurrence();
			}

			for (PairValue<NameProvider, MessageFieldNode> node : parents) {
				int numToSkip = initNumToSkip;
				for (MessageFieldNode child : node.getSecond().getChildren()) {
					if (ObjectUtils.equals(name, node.getFirst().getName(child))) {
						if (numToSkip > 0) {
							numToSkip--;
							continue;
						} else {
							PairValue<NameProvider, MessageFieldNode> next = PairValue.of(node.getFirst(), child);
							if (findOne) {
								// In find-one mode each candidate is followed depth first through
								// the remaining segments. When that branch yields nothing, the
								// loop goes on to the next matching sibling instead of giving up.
								Collection<MessageFieldNode> result = getNodeFromPath(segments, Collections.singleton(next), findOne);
								if (!result.isEmpty()) {
									return result;
								}
							} else {
								nextLoop.add(next);
							}

							// A unique or numbered segment takes only one child per parent. An
							// unnumbered segment keeps collecting every matching child.
							if (initNumToSkip != -1) {
								break;
							}
						}
					}
				}
			}

			// Set nextLoop as the parent for the next iteration.
			parents = nextLoop;
		}

		// Reached once every segment is used. The remaining parents are the matched nodes. With an
		// empty segment list at the start, these are the starting nodes themselves.
		return PairValue.getSeconds(parents);

	}

	/**
	 * @param node the node
	 * @param namer provides the string representation of a node
	 * @return the path from the root.
	 */
	public static final String getPath(MessageFieldNode node, NameProvider<? super MessageFieldNode> namer) {
		return PathObject.getPathObject(node, PathObject.StopAt.ROOT, namer, null);
	}

	/**
	 * Gets the description for this message tagging action
	 * @return The description of the action
	 */
	public static String getStoreActionDescription(MessageFieldNode node) {
		String value = node.getName();
		if (value != null && !value.equals("")) {
			value = MessageFormat.format(GHMessages.MessageProcessingUtils_storeCopyInTag3, value, value);
		} else {
			MessageFieldNode parent = node.getParent();
			if (parent != null) {
				String parentName = parent.getName();
				if (parentName == null || parentName.equals("")) {
					value = GHMessages.MessageProcessingUtils_storeCopyInTag1;
				} else {
					value = MessageFormat.format(GHMessages.MessageProcessingUtils_storeCopyWithParent, parentName, parentName);
				}
			}
			else {
				value = GHMessages.MessageProcessingUtils_storeCopyInTag2;
			}
		}
		return value;
	}

	private static IXSIInclusion getXSIInclusion(MessageFieldNode newNode) {
		//determine if xsi should be included
		IXSIInclusion inclusion = null;
		if (newNode.getNodeProcessor() != null) {
			inclusion = NodeProcessorManager.INSTANCE.getXSIInclusion(newNode.getNodeProcessor().getID());
		}
		return inclusion;
	}

	private static void initProcessorSession(MessageFieldNode node, NodeProcessorSession session) {
		if (node != null && node.getNodeProcessor() != null) {
			String nodeFormatterID = node.getNodeProcessor().getID();
			if (!session.isFormatterInitialised(nodeFormatterID)) {
				session.initialiseFormatter(nodeFormatterID);
			}
			setUnwrapIfNecessary(node, session, nodeFormatterID);
		}
	}

	private static void setUnwrapIfNecessary(MessageFieldNode expandedLeaf, NodeProcessorSession session, String nodeFormatterID) {
		// Unwrapping applies only to the doc_lit processor. It is chosen from the "ref" property
		// of the first child definition of the expanded root.
		if ("doc_lit".equals(nodeFormatterID) && expandedLeaf.getChildCount() > 0) {
			MessageFieldNode expandedRoot = expandedLeaf.getChild(0);
			AssocDef def = expandedRoot.getAssocDef();
			if (def != null && def.getChildrenRO().size() > 0) {
				Object payload = def.getChildrenRO().iterator().next();
				if (payload instanceof AssocDef) {
					session.setUnwrapDocLit("type".equals(((AssocDef) payload).getProperty("ref")));
				}
			}
		}
	}

	public static MessageFieldNode normaliseTagValidatedMessage(MessageFieldNode node, TagDataStore tds) {
		MessageValidateTagAction validateTagAction = MessageProcessingUtils.getMessageValidateTagAction(node.getFieldActionGroup());

		if (validateTagAction != null && validateTagAction.isEnabled()) {
			try {
				// If replacing the tag fails or gives a value that is not a node, the exception
				// leads to a recursion into the children instead.
				MessageFieldNode taggedMessage = (MessageFieldNode) getTagReplacedValue(tds, validateTagAction.getExpression());
				MessageFieldNode smfn = SubscriberMessageFieldNodes.create();
				MessageFieldNodes.copyToFrom(smfn, taggedMessage);
				// A replaced node takes the original's place at the same index among its parent's
				// children.
				if (node.getParent() != null) {
					MessageFieldNode parent = node.getParent();
					int indexInParent = node.getIndex();
					node.remove();
					parent.addChild(smfn, indexInParent);
				}
				return smfn;
			}
			catch (Exception e) {
				// recurse
				for (int i = 0; i < node.getChildCount(); i++) {
					normaliseTagValidatedMessage(node.getChild(i), tds);
				}
			}
		}
		return node;
	}

	public static void processExpansion(MessageFieldNode expected, MessageFieldNode receivedNode, FieldActionProcessingContext msgContext) {
		if (expected.isExpanded() && !receivedNode.isExpanded()) {
			processExpansion(expected, receivedNode, msgContext, null);
		}
	}

	private static final MessageFieldNodeSettings ONLY_MANDATORY_FIELDS = new AbstractMessageFieldNodeSettings() {
		@Override
		public int getOverridingOccurences(MessageFieldNode parent, AssocDef child) {
			// Zero overriding occurrences limits the expansion to mandatory fields.
			return 0;
		}
	};

	static boolean processExpansion(MessageFieldNode validationNode, MessageFieldNode receivedNode, FieldActionProcessingContext msgContext, ActionResultCollection resultSet) {
		if (receivedNode == null) {
			return false;
		}

		try {
			IFieldExpander expander = FieldExpanderManager.getInstance().createFieldExpander(validationNode.getFieldExpanderProperties());
			ExpandSettings settings = new ExpandSettings(true, ONLY_MANDATORY_FIELDS, msgContext);
			try {
				// The validation node's path resolver steers how the received node is expanded.
				// Expanders that do not support path resolution are still used, without a hint.
				settings.expanderHint(new PathResolverExpanderHint(expander.newPathResolver(validationNode)));
			} catch (UnsupportedOperationException e) {
				// the expander does not support path resolution
			}
			FieldExpanderUtils.expandFieldOrThrowException(receivedNode, expander, settings, false);
			receivedNode.setFieldExpanderProperties(validationNode.getFieldExpanderProperties());
			receivedNode.setNodeFormatter(validationNode.getNodeFormatter());
			receivedNode.setNodeProcessor(validationNode.getNodeProcessor());
			return true;
		}
		catch (Exception e) {
			// On failure the received node's expander properties are cleared, so it is not treated
			// as expanded. A warning is added only when the result set accepts warnings.
			receivedNode.setFieldExpanderProperties(null);
			if (resultSet != null && resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
				String message = e.getLocalizedMessage();
				resultSet.add(new ActionResultImpl(validationNode, receivedNode, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(GHMessages.MessageProcessingUtils_couldNotExpandField, (message == null ? e.toString() : message))));
			}
		}
		return false;
	}

	/**
	 *
	 * Process a message field node template. This method will clone and expand parts of the node
	 * template for repeating nodes. A clone may be returned.
	 *
	 * @param node the node to be processed, will be disturbed if repeating node management needs a clone
	 * @param context the msg context
	 * @param session the node processor session
	 * @param resultSet the resultSet to create results in
	 * @param actionExclusionTypes an array of action outer types to exclude from processing
	 * @return the processed node
	 */
	public static MessageFieldNode processFieldActions(MessageFieldNode node, FieldActionProcessingContext context, NodeProcessorSession session, ActionResultCollection resultSet,
			int[] actionExclusionTypes, MessageCompilationUtils.MessageCompilationResults preCompileResults, MFNModificationListener mfnModificationListener) {

		RepeatingNodeMessageSupport support = new RepeatingNodeMessageSupport(
				preCompileResults.containsRepeatingNode(), preCompileResults.getRepeatingNodeContext(), preCompileResults.isCloneRequired(), context);

		MessageFieldNode maybeCloned = support.getProcessingNode( node);
		// A clone is made here only when the repeating support handed back the original node and
		// the message contains a field expander. Collapsing rewrites the tree, so without the
		// clone the caller's template would change.
		final boolean requireClone = preCompileResults.containsFieldExpander() && maybeCloned == node;
		final RepeatingNodeProcessor processor = support.createRootMessageProcessor();

		// The listener is attached only while processing runs and is removed afterwards, so it
		// sees only this pass's modifications.
		processor.addModificationListener(mfnModificationListener);
		MessageFieldNode result = processFieldActions(context, session, resultSet, actionExclusionTypes, requireClone, maybeCloned, processor);
		processor.removeModificationListener(mfnModificationListener);
		return result;
	}

	/**
	 *
	 * Process a message field node for either subscriber or publication. This method will clone and expand parts of the node
	 * for expanded nodes.
	 *
	 * @param body the node
	 * @param context the context
	 * @param session the node processor session
	 * @param resultSet the results for tracking issues during processing
	 * @return the processed node
	 */
	public static MessageFieldNode processFieldActions(MessageFieldNode body, FieldActionProcessingContext context, NodeProcessorSession session, ActionResultCollection resultSet) {
		return processFieldActions(body, context, session, resultSet, MessageCompilationUtils.compileMessage(body), MFNModificationListener.NONE);
	}

	public static MessageFieldNode processFieldActions(MessageFieldNode node, FieldActionProcessingContext context, NodeProcessorSession session, ActionResultCollection resultSet,
			MessageCompilationUtils.MessageCompilationResults preCompileResults, MFNModificationListener mfnModificationListener) {
		return processFieldActions(node, context, session, resultSet, new int[]{}, preCompileResults, mfnModificationListener);
	}



	private static void processNodeProcessor(MessageFieldNode node, NodeProcessorSession session, ActionResultCollection resultSet) {
		List<String> errorList = processNodeProcessor(node, session, true, true);

		if (!errorList.isEmpty()) {
			adaptErrorListToResults(node, resultSet, errorList);
		}
	}

	private static void adaptErrorListToResults(MessageFieldNode node, ActionResultCollection resultSet, List<String> errorList) {
		for (String processorError : errorList) {
			resultSet.add(new ActionResultImpl(node, node, ActionResultCollection.ResultLevel.FATAL, processorError));
		}
	}

	private static void addConfigurationToProcessor(MessageFieldNode node) {
		INodeProcessorConfiguration nodeProcessor = node.getNodeProcessor();
		if (nodeProcessor != null && "rpc".equals(nodeProcessor.getID())) {
			List<PairValue<String, String>> params = new ArrayList<PairValue<String, String>>();
			addNamePropertyValues(node, "paramName", params);
			if (params.size() > 0) {
				NodeProcessorExtension newExtension = new NodeProcessorExtension("operationParams");
				final Config config = newExtension.saveState();

				for (PairValue<String, String> pair : params) {
					final Config createNew = config.createNew("param");
					createNew.set("type", String.valueOf(pair.getFirst()));
					createNew.set("name", String.valueOf(pair.getSecond()));
					config.addChild(createNew);
				}
				nodeProcessor.addNodeProcessorExtension(newExtension);
			}
		}
	}

	private static void addNamePropertyValues(MessageFieldNode node, String assocDefProperty, List<PairValue<String, String>> params) {
		if (node.getAssocDef() != null) {
			String property = node.getAssocDef().getProperty(assocDefProperty);
			if (property != null) {
				params.add(PairValue.of(node.getName(), property));
			}
		}
		List<MessageFieldNode> childrenRO = node.getChildren();
		if (childrenRO != null) {
			for (MessageFieldNode messageFieldNode : childrenRO) {
				addNamePropertyValues(messageFieldNode, assocDefProperty, params);
			}
		}
	}


	private static void processNodeActions(MessageFieldNode node, FieldActionProcessingContext context, ActionResultCollection resultSet, int[] outerTypeExclusions) {
		FieldActionGroup group = node.getFieldActionGroup();
		// Excluded outer types are filtered into a new group, so the node's own group is never
		// changed.
		if (outerTypeExclusions.length > 0) {
			group = new FieldActionGroup();
			for (FieldAction action : node.getFieldActionGroup()) {
				if (!ArrayUtils.contains(outerTypeExclusions, action.getOuterType())) {
					group.add(action);
				}
			}
		}
		group.process(context, resultSet, node, node);
	}


	/**
	 * Goes up the node tree to see if the given node is in a part of the tree where all actions
	 * should be processed. That is to say that each node up the tree is a 'leaf' such that all its
	 * actions are processed, or a message node which processes its children.
	 * @param node
	 */
	public static boolean isProcessedNode(MessageFieldNode node) {
		if (node.getParent() == null) {
			return true;
		}

		// An enabled primary action is what makes a leaf count as processed. A message parent must
		// also have a child-processing action.
		if (node.isLeaf() && !node.getPrimaryAction().isEnabled()) {
			return false;
		}

		if (node.getParent().isMessage()) {
			if (!isProcessedMessageNode(node.getParent())) {
				return false;
			}
		}

		return isProcessedNode(node.getParent());
	}

	/**
	 * Determine if a message node processes its children. A publisher must have an enabled
	 * children or expanded value action, otherwise an enabled message validate or equality action.
	 * @param node The message.
	 * @return True if the message has an enabled action which processes its children.
	 */
	private static boolean isProcessedMessageNode(MessageFieldNode node) {
		if (!node.isMessage()) {
			throw new IllegalArgumentException("Node is not a message");
		}

		Predicate<FieldAction> isChildProcessingAction;
		if (node.isPublisher()) {
			isChildProcessingAction = action -> FieldActionUtils.isActionOfType(action, MessageChildrenAction.class, ExpandedValueAction.class);
		} else {
			isChildProcessingAction = action -> FieldActionUtils.isActionOfType(action, MessageValidateAction.class, EqualityAction.class);
		}

		return node.getFieldActionGroup()
			.stream()
			.filter(FieldAction::isEnabled)
			.anyMatch(isChildProcessingAction);
	}

	/**
	 * Return whether or not children of the node should be validated.
	 */
	public static boolean shouldValidateMessageChildren(FieldActionGroup group) {
		FieldActionGroup fieldActionGroup = group.getActionsOfType(FieldAction.VALIDATE);
		for (FieldAction action : fieldActionGroup) {
			switch (action.getActionType()) {
			case ValidateAction.MESSAGE_TYPE:
			case ValidateAction.ELEMENT_TYPE:
			case ValidateAction.EXPANDED_EQUALITY_TYPE:
			case ValidateAction.MESSAGE_TAG_TYPE:
				// With no break, any of types 100, 101, 7 and 102 falls through to this check. A
				// disabled action of one of these types does not stop the loop from going on to
				// the next action.
				if (action.isEnabled()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Adds the path of each node in this node tree to the map.
	 */
	private static void flattenTree(Map<String, MessageFieldNode> map, MessageFieldNode node, String cachedParentPath, NameProvider<? super MessageFieldNode> namer) {
		// The parent path is passed down so that each child's path is built from it.
		String path = PathObject.getPathObject(node, PathObject.StopAt.ROOT, namer, cachedParentPath);
		map.put(path, node);

		for (MessageFieldNode child : node.getChildren()) {
			flattenTree(map, child, path, namer);
		}
	}


	/**
	 * Given an input expression, replace any tags and return the resulting value.
	 * No replacement is done if the expression is not tag enabled.
	 */
	private static Object getTagReplacedValue(TagDataStore tagDataStore, String expression) throws TagNotFoundException {
		Object retVal;
		if (!TagUtils.containsTags(expression)) {
			retVal = expression;
		} else {
			// need to a tag replacement
			if (tagDataStore != null) {
				TagReplacer replacer = new TagDataStoreTagReplacer(tagDataStore);
				retVal = replacer.processTaggedString(expression);
			} else {
				final String msg = GHMessages.MessageProcessingUtils_tagDataStoreUndefined;
				throw new TagNotFoundException(msg);
			}
		}
		return retVal;
	}



	private static MessageFieldNode locateNamespaceDeclaration(String prefix, MessageFieldNode node) {
		MessageFieldNode namespaceNode = null;
		Iterator<MessageFieldNode> children = node.getChildren().iterator();
		while (children.hasNext()) {
			MessageFieldNode child = children.next();
			if (child.getMetaType() != null && child.getMetaType().equals("xml.Attribute")) {
				String attributeName = child.getName();
				if (attributeName != null && attributeName.startsWith("xmlns")) {
					String attributePrefix = "";
					int index = attributeName.indexOf(':');
					if (index != -1) {
						attributePrefix = attributeName.substring(index + 1);
					}
					if (prefix.equals(attributePrefix)) {
						namespaceNode = child;
						break;
					}
				}
			}
		}

		if (namespaceNode != null) {
			return namespaceNode;
		}

		// could be as high as the message node, so go one level at a time ...
		MessageFieldNode parentNode = node.getParent();
		// The upward search stops at a node that has field-expander properties, because
		// declarations above an expanded node belong to a different document.
		if (parentNode != null && parentNode.getFieldExpanderProperties() == null) {
			return locateNamespaceDeclaration(prefix, parentNode);
		}

		return null;
	}



	/**
	 * Process the given node and any children with the correct actions. A clone will be returned
	 * from the tree if it is expected to be modified during processing.
	 *
	 * @param context
	 * @param session
	 * @param resultSet
	 * @param actionExclusionTypes
	 * @param requireClone
	 * @param node
	 * @param processor
	 * @return the processed node
	 */
	private static MessageFieldNode processFieldActions(FieldActionProcessingContext context, NodeProcessorSession session,
			ActionResultCollection resultSet, int[] actionExclusionTypes, final boolean requireClone, MessageFieldNode node,
			final RepeatingNodeProcessor processor) {

		// The session must be set up for this node's formatter before the children are processed,
		// because they are compiled with it.
		initProcessorSession(node, session);

		processor.processChildRepeatingNodes(node);

		CollapseSettings settings = null;
		// An unexpanded node is processed straight away. An expanded node is handled after its
		// children, once it has been collapsed back into a single value, and its collapse settings
		// listen to repeating-node modifications until then.
		if (node.getFieldExpanderProperties() == null) {
			processNodeActions(node, context, resultSet, actionExclusionTypes);
			processNodeProcessor(node, session, resultSet);
		}
		else {
			settings = new DefaultCollapseSettings(true).header(session != null ? session.getAssociatedHeader() : null);
			processor.addModificationListener(settings);
		}

		final MessageFieldNode result;
		if (requireClone) {
			result = node.cloneNodeShallow();
			for (int i = 0; i < node.getChildCount(); i++) {
				result.addChild(processFieldActions(context, session, resultSet, actionExclusionTypes, requireClone, node.getChild(i), processor.createChild( i)));
			}
		}
		else {
			result = node;
			for (int i = 0; i < node.getChildCount(); i++) {
				processFieldActions(context, session, resultSet, actionExclusionTypes, requireClone, node.getChild(i), processor.createChild( i));
			}
		}

		// Post-processing runs after every child, so repeating-node changes are done before the
		// node is collapsed.
		processor.postProcess();

		// now take care of collapsing and associated issues
		if (node.getFieldExpanderProperties() != null) {
			// The collapse reads the processor configuration, so the rpc parameter extension and
			// the XSI inclusion are set first.
			addConfigurationToProcessor(result);
			settings.inclusion(getXSIInclusion(result));
			processor.removeModificationListener(settings);
			try {
				FieldExpanderUtils.collapseField(result, settings);
			}
			catch (FormatterException error) {
				if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.FATAL)) {
					resultSet.add(new ActionResultImpl(node, node, ActionResultCollection.ResultLevel.FATAL, error.getMessage()));
				}
			}

			// now defer to the collapsed result.
			processNodeActions(result, context, resultSet, ArrayUtils.add(actionExclusionTypes, 2));
			processNodeProcessor(result, session, resultSet);

			if (!ArrayUtils.contains(actionExclusionTypes, 2)) {
				processNodeActions(result, context, resultSet, new int[] { 1, 0 });
			}

		}

		return result;
	}

	/**
	 *
	 * Process a node processor for the given node.
	 *
	 * @param node the node whose processor needs updating
	 * @param session the associated session
	 * @param setValue true if the resulting processed value should be used to setValue, otherwise the result will use setExpression.
	 * @param getValue true if the expression needs to be computed before running any node processor, otherwise the current expression will be used
	 * @return the associated errors or an empty list.
	 */
	public static List<String> processNodeProcessor(MessageFieldNode node, NodeProcessorSession session, boolean setValue, boolean getValue) {
		String nodeValue = node.getExpression(getValue);
        List<String> errorList = new ArrayList<>();

		INodeProcessor processor = getNodeProcessor(node);

		if (processor == null) {
			return Collections.emptyList();
		}

		String contents = processor.compileNodeContents(nodeValue, node, session, errorList);

		Type type = NativeTypes.STRING.getInstance();
		Object value = contents;
		if (node.getType() == NativeTypes.BYTE_ARRAY.getInstance()) {
			// A byte-array node holds the compiled contents as a hex string, which is converted to
			// bytes so the value matches the node's type.
			value = GeneralUtils.convertHexStringToBytes(contents); 
			type = NativeTypes.BYTE_ARRAY.getInstance();
		}
		
		if (setValue) {
			node.setValue(value, type);
		}
		else {
			node.setExpression(value, type);
		}

		return errorList;
	}

	public static INodeProcessor getNodeProcessor(MessageFieldNode node) {
		final INodeProcessorConfiguration processorConfiguration = node.getNodeProcessor();
		if (processorConfiguration == null) {
			return null;
		}

		final INodeProcessorFactory nodeFormatterFactory = NodeProcessorManager.INSTANCE.getNodeProcessorFactory(processorConfiguration.getID());
		if (nodeFormatterFactory == null) {
			return null;
		}

		return nodeFormatterFactory.createNodeFormatterInstance(processorConfiguration);
	}

	/**
	 * Recursive method to identify and copy all namespace declarations for the specified node
	 * and all of its children recursively.  This method avoids duplicate declarations by keeping an
	 * list of the observed namespace prefixes that have resolved to an actual declaration,
	 * as it's not safe to check / filter the existing attribute list on the clone itself as it can
	 * change as the tree (and thus, our position) changes.
	 *
	 * Namespace declaration rules:
	 *     Add all namespace declarations from the node progressively up the tree until the message
	 *     node or a node that is expanded has been reached
	 *
	 * Post-condition: All elements that have namespace prefixes will have all declarations
	 *
	 * @param observedPrefixDeclarations
	 * @param originalNode
	 * @param processNodeRoot
	 * @param currentNode
	 */
	private static void recursiveProcessNode(List<String> observedPrefixDeclarations, MessageFieldNode originalNode, MessageFieldNode processNodeRoot, MessageFieldNode currentNode) {
		String name = currentNode.getName();

		String prefix = "";
		// A name without a colon uses the empty prefix, which matches a plain xmlns default
		// declaration.
		int colonIndex = name.indexOf(':');
		if (colonIndex != -1) {
			prefix = name.substring(0, colonIndex);
		}

		boolean addedToObservationList = false;
		// A prefix is looked up once for each chain of ancestors. When it resolves, it is recorded
		// so descendants with the same prefix do not add a second declaration.
		if (!observedPrefixDeclarations.contains(prefix)) {
			MessageFieldNode namespaceNode = locateNamespaceDeclaration(prefix, currentNode);
			if (namespaceNode == null) {
				// the declaration may lie above the cloned root, so look in the original tree
				namespaceNode = locateNamespaceDeclaration(prefix, originalNode);
				if (namespaceNode != null) {
					processNodeRoot.addChild(namespaceNode.cloneNode());
				}
			}
			if (namespaceNode != null) {
				addedToObservationList = true;
				observedPrefixDeclarations.add(prefix);
			}
		}

		// make a copy so we don't get into a complex concurrent modification
		List<MessageFieldNode> currentChildrenCopy = new ArrayList<MessageFieldNode>(currentNode.getChildren());
		Iterator<MessageFieldNode> children = currentChildrenCopy.iterator();
		while (children.hasNext()) {
			MessageFieldNode child = children.next();
			if (child.getMetaType() != null && child.getMetaType().equals("xml.Element")) {
				recursiveProcessNode(observedPrefixDeclarations, originalNode, processNodeRoot, child);
			}
		}

		// The prefix is removed again on the way back up, so sibling subtrees look it up for
		// themselves.
		if (addedToObservationList) {
			// we've come back up a level, so remove the item from the list
			observedPrefixDeclarations.remove(prefix);
		}
	}

	/**
	 * Detect a node formatter for each of the given node's children that has none, set up its
	 * node processor and expand the child with the matching field expander.
	 * @param node The node containing the children to check.
	 * @param context
	 */
	public static String expandFieldAllAndSetProcessConfiguration(MessageFieldNode node, FieldActionProcessingContext context) {
		NodeFormatterManager formatterManager = NodeFormatterManager.getInstance();
		String error = null;
		for (MessageFieldNode child : node.getChildren()) {
			String id = null;
			FieldExpanderProperties props = null;
			String nodeFormatterID = child.getNodeFormatter();

			if (StringUtils.isBlank(nodeFormatterID)) {
				nodeFormatterID = formatterManager.getNodeFormatterIDForContent(child);
				if (nodeFormatterID != null) {
					child.setNodeFormatter(nodeFormatterID);
					id = formatterManager.getFieldExpanderID(nodeFormatterID);
					final String processorID = formatterManager.getNodeProcessor(nodeFormatterID);
					if (processorID != null) {
						child.setNodeProcessor(NodeProcessorManager.INSTANCE.createNodeProcessorConfiguration(processorID));
					}
				}
				// create the required properties
				if (StringUtils.isNotBlank(id)) {
					props = FieldExpanderManager.getInstance().createProperties(null, id);
				}
			}
			if (props != null) {
				if (StringUtils.isNotBlank(id)) {
					error = FieldExpanderUtils.expandField(id, props, child, new ExpandSettings(false, null, context.getTagDataStore()), true);
				}
			}
			if (child.getChildCount() > 0) {
				// The recursion goes only into each child's first child, and only the last error
				// reported by an expansion is returned.
				expandFieldAllAndSetProcessConfiguration(child.getChild(0), context);
			}
		}
		return error;
	}

	public static MessageFieldNode getNode(MessageFieldNode root, List<IPathSegment> segments) {
		Collection<MessageFieldNode> path = getNodeFromPath(segments, Collections.singleton(PairValue.of(new ContextAwareNameProvider(), root)), true);
		return path.size() == 0 ? null : path.iterator().next();
	}

    public static Map<String, MessageFieldNode> flattenTree(MessageFieldNode node) {
        return flattenTree(node, NameProvider.IDENTITY);
    }

    public static <T extends PathNode<T>> boolean isCaseInsensativeContainer(T node) {
        // Only a node named httpHeaders whose schema name starts with "http", in any case, counts
        // as case-insensitive.
        if (node != null && "httpHeaders".equals(node.getName()) && StringUtils.startsWithIgnoreCase(node.getSchemaName(), "http")) {
            return true;
        }
        return false;
    }
}
