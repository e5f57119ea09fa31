/*
 * Walks an expected message tree and a received message tree together, running each expected
 * node's field actions against its matching received node and adding results to an
 * ActionResultCollection. For each node, doActions runs the phaser's pre group, then formats and
 * expands the received node if the expected node is expanded, then runs the post group. It then
 * recurses into the children of message or "any" nodes using a copied context. A WalkController
 * gives a per-node predicate that gates actions or prunes the node. Received children are paired
 * by name and occurrence, or, in fuzzy mode, by trial validation.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.repeating.RepeatingNodeMessageSupport;
import com.talnoro.a3.a3utils.repeating.RepeatingNodeProcessor;
import com.talnoro.a3.path.ContextAwareNameProvider;
import com.talnoro.a3.path.NameProvider;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.a3.xml.fieldexpander.XMLFieldExpander;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.tags.IndexedTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.Iterables;
import com.google.common.base.Objects;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang.ObjectUtils;

public class MessageActionProcessor {

	/**
	 * Provides details of how the actions on the message nodes are to be processed.
	 *
	 */
	public interface WalkController {

		/**
		 * Gets the predicate used to determine whether any actions associated with a particular node should be
		 * processed.
		 *
		 * @param path
		 *            a {@link Provider} for a path that is unique to the node under evaluation.
		 * @return the action predicate
		 */
		Predicate<FieldAction> getActionPredicate(Provider<String> path);

		/**
		 * Utility class for using some common action predicates.
		 *
		 */
		enum DefaultActionPredicates implements Predicate<FieldAction> {
			/** Allows actions to be enabled by their peer {@link FieldActionPropertiesDefinition enabled setting} */
			DELEGATE {
				@Override
				public boolean test(FieldAction fa) {
					return fa.isEnabled();
				}
			},
			/** Disregards the peer {@link FieldActionPropertiesDefinition enabled setting} and always runs the action. */
			TRUE {
				@Override
				public boolean test(FieldAction fa) {
					return true;
				}
			},
			/** Prunes all processing and returns before any processing has been performed for the given node */
			PRUNE {
				@Override
				public boolean test(FieldAction fa) {
					// Never meant to be evaluated: doActions checks for PRUNE by identity and
					// returns before any action is tested.
					throw new IllegalStateException();
				}
			}
		}
	}

	/**
	 * Computes the given node's path through MessageProcessingUtils.getPath with identity naming,
	 * only when get() is called.
	 */
	private static class IdentityPathProvider implements Provider<String> {
		private final MessageFieldNode node;

		private IdentityPathProvider(MessageFieldNode node, Provider<String> parentProvider) {
			// A null node is rejected at construction rather than when the path is first
			// requested.
			if (node == null) {
				throw new IllegalArgumentException("@node must be non null.");
			}
			this.node = node;
		}

		@Override
		public String get() {
			return MessageProcessingUtils.getPath(node, NameProvider.IDENTITY);
		}

		private static Provider<String> create(MessageFieldNode node, Provider<String> parentProvider) {
			return Providers.once(new IdentityPathProvider(node, parentProvider));
		}
	}

	/**
	 * Marks actions of type 6 or 7 as post-expansion actions. The phaser factories build the
	 * pre-expansion set by negating this predicate, so each action falls in exactly one of the two
	 * groups.
	 */
	private static final Predicate<FieldAction> POST_FIELD_ACTIONS = new Predicate<FieldAction>() {
				@Override
				public boolean test(FieldAction fieldAction) {
					int type = fieldAction.getActionType();
					if (type != 7 && type != 6 ) {
						return false;
					}
					return true;
				}

		@Override
		public String toString() {
			return "isPost( x )";
		}
	};

	/**
	 * Builds the default phaser. Pre accepts all non-post actions, post accepts types 6 and 7, and
	 * all accepts every action; each predicate is the first constructor argument and the second is
	 * null.
	 */
	public static MessageActionProcessorPhaser newPhaser() {

		Predicate<FieldAction> _post = POST_FIELD_ACTIONS;
		Predicate<FieldAction> _pre = _post.negate();

		FieldActionGroupProvider pre = new PredicateFieldActionGroupProvider(_pre, null);
		FieldActionGroupProvider post = new PredicateFieldActionGroupProvider(_post, null);
		FieldActionGroupProvider all= new PredicateFieldActionGroupProvider(x -> true, null);
		return MessageActionProcessorPhasers.compose(pre, post, all);
	}

	/**
	 * Same pre/post/all split as newPhaser, but each predicate goes in the second constructor
	 * argument and the first is null.
	 */
	public static MessageActionProcessorPhaser newPhaserForFilter() {

		Predicate<FieldAction> _post = POST_FIELD_ACTIONS;
		Predicate<FieldAction> _pre = _post.negate();

		FieldActionGroupProvider pre = new PredicateFieldActionGroupProvider(null, _pre);
		FieldActionGroupProvider post = new PredicateFieldActionGroupProvider(null, _post);
		FieldActionGroupProvider all= new PredicateFieldActionGroupProvider(null, x -> true);
		return MessageActionProcessorPhasers.compose(pre, post, all);
	}

	/**
	 * The filter predicates go in the second argument, and the first-argument predicates also
	 * require a StoreAction. Because someStoreActions is tested before _pre or _post, each
	 * StoreAction tested records its tag name in runStores even when the phase check then rejects
	 * it. For example, a type-7 store action tested by the pre group adds its tag name yet is
	 * excluded.
	 */
	public static MessageActionProcessorPhaser newPhaserForCaseFilter(final Set<? super String> runStores) {

		Predicate<FieldAction> _post = POST_FIELD_ACTIONS;
		Predicate<FieldAction> _pre = _post.negate();

		FieldActionGroupProvider pre = new PredicateFieldActionGroupProvider(someStoreActions(runStores).and(_pre), _pre);
		FieldActionGroupProvider post = new PredicateFieldActionGroupProvider(someStoreActions(runStores).and(_post), _post);
		FieldActionGroupProvider all= new PredicateFieldActionGroupProvider(someStoreActions(runStores), x -> true);
		return MessageActionProcessorPhasers.compose(pre, post, all);
	}

	/**
	 * With dontRunStores, every first-argument predicate rejects all actions. Otherwise each phase
	 * accepts its own actions except StoreActions whose value locates an entity at runtime.
	 */
	public static MessageActionProcessorPhaser newPhaserForCaseValidate(boolean dontRunStores) {

		Predicate<FieldAction> _post = POST_FIELD_ACTIONS;
		Predicate<FieldAction> _pre = _post.negate();

		FieldActionGroupProvider pre = new PredicateFieldActionGroupProvider(
				dontRunStores ? x -> false : notDataModelLocateActions().and(_pre),
				null);
		FieldActionGroupProvider post = new PredicateFieldActionGroupProvider(
				dontRunStores ? x -> false : notDataModelLocateActions().and(_post),
				null);
		FieldActionGroupProvider all= new PredicateFieldActionGroupProvider(
				dontRunStores ? x -> false : notDataModelLocateActions(),
				null);
		return MessageActionProcessorPhasers.compose(pre, post, all);
	}

	private static Predicate<FieldAction> notDataModelLocateActions() {
		return someStoreActions(null).negate();
	}

	/**
	 * With a set, accepts every StoreAction and adds its tag name to the set on each test. With
	 * null, accepts only StoreActions flagged as locating an entity at runtime. Any other action
	 * is rejected.
	 */
	private static Predicate<FieldAction> someStoreActions(final Set<? super String> runStores) {
		return new Predicate<FieldAction>() {
					@Override
					public boolean test(FieldAction t) {
						if (t instanceof StoreAction) {
							if (runStores != null) {
								runStores.add(((StoreAction)t).getTagName());
								return true;
							} else if (((StoreAction)t).isValueUsedToLocateEntityRuntime()) {
								return true;
							}
						}
						return false;
					}
				@Override
				public String toString() {
					return "isValueUsedToLocateEntityRuntime( x )";
				}
		};
	}


	// A controller which delegates the execution to the individual field actions.
	private static final WalkController DELEGATE_CONTROLLER = new WalkController() {
		@Override
		public Predicate<FieldAction> getActionPredicate(Provider<String> pathProvider) {
			return WalkController.DefaultActionPredicates.DELEGATE;
		}
	};

	// A controller which forces the execution of all actions for all nodes.
	public static final WalkController ALL_NODES_CONTROLLER = new WalkController() {
		@Override
		public Predicate<FieldAction> getActionPredicate(Provider<String> pathProvider) {
			return WalkController.DefaultActionPredicates.TRUE;
		}
	};

	/**
	 * Received nodes already chosen by findBestMatch. Skipping them stops a received node from
	 * being paired with more than one expected node for the life of this instance.
	 */
	private final Set<MessageFieldNode> bestMatchedNodes = new HashSet<MessageFieldNode>();
	private final MessageFieldNode expected;
	private final MessageFieldNode received;
	private final MessageActionProcessorPhaser phaser;
	private final WalkController controller;

	/**
	 * Uses the default pre/post phaser and lets each action's own enabled setting decide whether
	 * it runs.
	 */
	public MessageActionProcessor(MessageFieldNode expected, MessageFieldNode received) {
		this(expected, received, newPhaser(), DELEGATE_CONTROLLER );
	}

	public MessageActionProcessor(MessageFieldNode expected, MessageFieldNode received, WalkController controller) {
		this(expected, received, newPhaser(), controller);
	}

	public MessageActionProcessor(MessageFieldNode expected, MessageFieldNode received, MessageActionProcessorPhaser phaser) {
		this(expected, received, phaser, DELEGATE_CONTROLLER);
	}

	private MessageActionProcessor(MessageFieldNode expected, MessageFieldNode received, MessageActionProcessorPhaser phaser, WalkController controller) {
		this.expected = expected;
		this.received = received;
		this.phaser = phaser;
		this.controller = controller;
	}

	/**
	 * Processes the trees with support built for messages without repeating nodes.
	 */
	public void processNonRepeating(ActionResultCollection results, FieldActionProcessingContext context) {
		RepeatingNodeMessageSupport support = RepeatingNodeMessageSupport.createNonRepeatingSupport();
		process(results, context, support);
	}

	public void process(ActionResultCollection results, FieldActionProcessingContext context, MessageCompilationUtils.MessageCompilationResults preCompileResults) {
		// Repeating-node handling is set up from the precompiled results: whether a repeating node
		// exists, its context, and whether cloning is required.
		RepeatingNodeMessageSupport support = new RepeatingNodeMessageSupport(preCompileResults.containsRepeatingNode(), preCompileResults.getRepeatingNodeContext(), preCompileResults.isCloneRequired(), context);
		process(results, context, support);
	}

	private void process(ActionResultCollection results, FieldActionProcessingContext context, RepeatingNodeMessageSupport support) {
		// The node actually walked is obtained from the support for expected. The root repeating
		// processor it creates is passed down, so each child gets processor.createChild(index).
		MessageFieldNode processingNode = support.getProcessingNode(expected);
		RepeatingNodeProcessor processor = support.createRootMessageProcessor();
		doActions(results, context, processingNode, received, processor );
	}

	private void doActions(ActionResultCollection resultSet, FieldActionProcessingContext msgContext, MessageFieldNode validationNode, MessageFieldNode receivedNode, RepeatingNodeProcessor processor) {
		// The store-missing mode starts as StoreMissingAsNull.DEFAULT applied to the root. Each
		// child then gets storeMode.apply(child), so the mode is carried from parent to child.
		doActions(resultSet, msgContext, validationNode, receivedNode, processor, StoreMissingAsNull.DEFAULT.apply(validationNode));
	}

	private void doActions(ActionResultCollection resultSet, FieldActionProcessingContext msgContext, MessageFieldNode validationNode, MessageFieldNode receivedNode, RepeatingNodeProcessor processor, StoreMissingAsNull storeMode) {
		// Repeating children are handled before this node's own actions run.
		processor.processChildRepeatingNodes(validationNode, receivedNode);

		final Provider<String> pathProvider = IdentityPathProvider.create(validationNode, msgContext.getParentDisplayPathProvider());
        final Predicate<FieldAction> actionPredicate = controller.getActionPredicate(pathProvider);
        // PRUNE is detected by identity and ends the walk of this node before any action runs,
        // before child recursion, and before processor.postProcess().
        if (actionPredicate == WalkController.DefaultActionPredicates.PRUNE) {
			return;
		}

		// Check to see if received exists? with or without corresponding
		// expected node.
		if (receivedNode != null || StoreMissingAsNull.TRUE == storeMode) {
			FieldActionObject inputObject = receivedNode;
			Predicate<FieldAction> nullSafeActionPredicate = actionPredicate;
			// For a missing received node, a null object built from the expected node becomes the
			// input, and the predicate is narrowed so only StoreActions run. For example, a
			// validate action on an absent field is skipped while a store action still runs.
			if ( inputObject == null ) {
				inputObject = FieldActionObject.createNullObject(validationNode);
				nullSafeActionPredicate = nullSafeActionPredicate.and(StoreAction.class::isInstance);
			}

			// Pre-expansion actions see the received node before it is formatted or expanded.
			phaser.pre(validationNode).process(msgContext, resultSet, validationNode, inputObject, nullSafeActionPredicate);

			// Expansion happens only while the expected node is expanded and the received node is
			// not yet. The node processor ID is kept so that processor's XSI attributes can be
			// removed afterwards; with no node processor the ID stays null and removal does
			// nothing.
			if (receivedNode != null && validationNode.isExpanded() && !receivedNode.isExpanded()) {
				// format and expand this node
				String nodeProcessorID = null;

				if (validationNode.getNodeProcessor() != null) {
					nodeProcessorID = validationNode.getNodeProcessor().getID();
					processNodeFormatter(validationNode.getNodeProcessor(), validationNode, receivedNode,
							msgContext.getTagDataStore(), resultSet, msgContext, false);
				}

				// expand node, then remove the XSI attributes
				MessageProcessingUtils.processExpansion(validationNode, receivedNode, msgContext, resultSet);

				removeAllXSIAttributes(nodeProcessorID, receivedNode, true);
			}

			// Post actions run after expansion on the same input object, with the same predicate
			// as the pre phase.
			phaser.post(validationNode).process(msgContext, resultSet, validationNode, inputObject, nullSafeActionPredicate);
		}

		// Only message nodes and nodes whose association definition is "any" have their children
		// walked.
		if (validationNode.isMessage() || (validationNode.getAssocDef() != null && validationNode.getAssocDef().isAny())) {
			boolean shouldValidateChildren = MessageProcessingUtils
					.shouldValidateMessageChildren(validationNode.getFieldActionGroup());
			MessageValidateTagAction messageValidateTagAction = MessageProcessingUtils
					.getMessageValidateTagAction(validationNode.getFieldActionGroup());
			// Children get a copied context, so the flag changes and parent path set below do not
			// reach siblings or the caller. Only the QName matching mode is copied back
			// afterwards.
			FieldActionProcessingContext clonedContext = cloneProcessingContext(msgContext);
			// control case where no msgValidate is added and validation still required
			// i.e. only need to process the processor validation as the actions have been done - as per the main
			// processing loop
			if ( !shouldValidateChildren && actionPredicate != WalkController.DefaultActionPredicates.TRUE) {
				clonedContext.setActionFlag(FieldActionCategory.VALIDATE, false);
			}
			// Children are not validated individually if the MessageValidateTagAction is enabled
			if (messageValidateTagAction != null && messageValidateTagAction.isEnabled()) {
				clonedContext.setActionFlag(FieldActionCategory.VALIDATE, false);
			}
			clonedContext.setParentDisplayPathProvider(pathProvider);
			// nameCount counts how many expected children of each name have been seen so far.
			// nameCache holds received child names computed lazily, and it is needed only when a
			// received parent exists. Both are shared by every child lookup under this parent.
			Multiset<String> nameCount = HashMultiset.create(validationNode.getChildCount());
			List<String> nameCache = receivedNode == null ? null : new ArrayList<String>(receivedNode.getChildCount());
			NameProvider<MessageFieldNode> namer = new ContextAwareNameProvider(msgContext);

			for (int i = 0, childCount = validationNode.getChildCount(); i < childCount; i++) {
				final MessageFieldNode child = validationNode.getChild(i);

				// A child matching the ignore-sibling delimiter stops the walk of that child and
				// of all later siblings.
				if (MessageProcessingUtils.matchesIgnoreSiblingDelim(clonedContext, child)){
					// Stop processing anything further for this subtree.
					break;
				}

				// Namespace declarations are not walked unless QName matching is on.
				if (!clonedContext.isQNameMatching() && QNameUtils.isNamespaceDeclaration(child)) {
					continue;
				}

				// The child's repeating processor is keyed by the expected child's index. A
				// missing received parent means every child is walked with a null received node.
				doActions(resultSet,
						clonedContext,
						child,
						receivedNode == null ? null : getMatchedReceivedChild(receivedNode, child, nameCount, msgContext, namer, nameCache, msgContext.isFuzzy(), clonedContext, processor),
								processor.createChild(i),
								storeMode.apply(child) );
			}

			// Update the QName mode back on the outer context...
			msgContext.setQNameMatching(clonedContext.isQNameMatching());
		}

		// Runs after the node and all its children have been handled, except when the node was
		// pruned.
		processor.postProcess();
	}

	private FieldActionProcessingContext cloneProcessingContext(FieldActionProcessingContext source) {
		return new DefaultFieldActionProcessingContext( source );
	}

	/**
	 * Returns, in order, the received children whose name relative to the expected parent equals
	 * name. Objects.equal makes two null names match.
	 */
	private List<MessageFieldNode> getMatchingNodes(String name, NameProvider<MessageFieldNode> nameProvider, MessageFieldNode receivedParent, MessageFieldNode expectedParent) {
		List<MessageFieldNode> ret = new ArrayList<MessageFieldNode>();
		for(MessageFieldNode node : receivedParent.getChildren()) {
			if (Objects.equal(name, nameProvider.getNameGivenParent(node, expectedParent))) {
				ret.add(node);
			}
		}
		return ret;
	}

	/**
	 * Counts the results from validating candidate against expectedChild in isolation. The context
	 * is copied, an indexed tag store is replaced by createCopy(), storing is off and validation
	 * on, and the repeating processor is copied. A fresh processor with the same controller and
	 * the default phaser then walks the pair; fewer results mean a closer match.
	 */
	private int getValidationErrorCount(final MessageFieldNode expectedChild,
			final MessageFieldNode candidate,
			final MessageCompilationUtils.MessageCompilationResults preCompileResults,
			final FieldActionProcessingContext cxt,
			RepeatingNodeProcessor processor) {
		final ActionResultCollection arc = new ActionResultList();
		arc.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		arc.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		arc.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);

		final FieldActionProcessingContext context = cloneProcessingContext(cxt);
		final TagDataStore store = context.getTagDataStore();
		if (store instanceof IndexedTagDataStore){
			context.setTagDataStore(((IndexedTagDataStore)store).createCopy());
		}
		context.setActionFlag(FieldActionCategory.STORE, false);
		context.setActionFlag(FieldActionCategory.VALIDATE, true);

		// copy the processor because otherwise we'll modify its state directly
		processor = processor.copy(context);

		final int childIndex = expectedChild.getIndex();
		final MessageActionProcessor map = new MessageActionProcessor(expectedChild, candidate, controller);
		map.doActions(arc, context, expectedChild, candidate, processor.createChild(childIndex));

		return arc.asCollection().size();
	}

	/**
	 * Chooses among several same-named received children by trial validation of detached clones.
	 * Each untried candidate and the expected node are cloned into depth-two parent clones at
	 * their own indices, and the expected clone is recompiled. The first candidate with zero
	 * results wins at once. Otherwise the lowest count wins and ties keep the earlier one, so
	 * counts 3, 1, 1 pick the second.
	 */
	private MessageFieldNode findBestMatch(
			final List<MessageFieldNode> candidates,
			final MessageFieldNode expected,
			final String expectedQName,
			final FieldActionProcessingContext cxt,
			final RepeatingNodeProcessor processor) {

		final MessageFieldNode expectedParent;
		if(XMLFieldExpander.isXMLNode(expected)) {
			expectedParent = MessageFieldNodes.cloneXmlToDepth(expected.getParent(), 2);
		} else {
			expectedParent = MessageFieldNodes.cloneToDepth(expected.getParent(), 2);
		}

		final MessageFieldNode candidateParent;
		if(XMLFieldExpander.isXMLNode(expected)) {
			// Requires a non-empty candidate list, since this parent is taken from the first
			// candidate. XML cloning is chosen by the expected node for both parents.
			candidateParent = MessageFieldNodes.cloneXmlToDepth(Iterables.getFirst(candidates).getParent(), 2);
		} else {
			candidateParent = MessageFieldNodes.cloneToDepth(Iterables.getFirst(candidates).getParent(), 2);
		}

		MessageFieldNode bestCandidate = null;
		int minErrorCount = 0;
		for(final MessageFieldNode candidate : candidates) {
			// Candidates chosen for an earlier expected node are skipped. If all are skipped, the
			// result is null and null is recorded.
			if(bestMatchedNodes.contains(candidate)) {
				continue;
			}

			// clone the candidate node, move it to the roots of
			// its own tree.
			MessageFieldNode candidateClone = candidate.cloneNode();
			final int index = candidate.getIndex();
			candidateParent.removeChild(index);
			candidateParent.addChild(candidateClone, index);

			// Clone the expected node. Keep the original intact.
			MessageFieldNode expectedClone = expected.cloneNode();
			final int index2 = expected.getIndex();
			expectedParent.removeChild(index2);
			expectedParent.addChild(expectedClone, index2);

			// Compile the expected node because we are detached
			// from the original tree which had any "magic"
			// associated with repeating nodes has already been
			// dealt with.
			final MessageCompilationUtils.MessageCompilationResults preCompileResults = MessageCompilationUtils.compileMessage(expectedClone);

			// do the validation and see how many issues we have
			// with the match..
			int errorCount = getValidationErrorCount(expectedClone, candidateClone, preCompileResults, cxt, processor);

			if(errorCount == 0) {
				// just use the first no error match we find.
				bestCandidate = candidate;
				break;
			}

			if(bestCandidate == null) {
				bestCandidate = candidate;
				minErrorCount = errorCount;
			} else if(errorCount < minErrorCount) {
				minErrorCount = errorCount;
				bestCandidate = candidate;
			}
		}

		bestMatchedNodes.add(bestCandidate);

		return bestCandidate;
	}

	/**
	 * Finds the received child paired with expectedChild. In fuzzy mode with several same-named
	 * candidates, the trial match decides and nameCount is left unchanged. Otherwise the nth
	 * expected child of a name pairs with the nth received child of that name: for expected A, B,
	 * A and received A, A, B, the second expected A has count 2 and returns received index 1. With
	 * too few occurrences, the result is null.
	 */
	private MessageFieldNode getMatchedReceivedChild(MessageFieldNode receivedParent, MessageFieldNode expectedChild, Multiset<String> nameCount, FieldActionProcessingContext msgContext,
			NameProvider<MessageFieldNode> nameProvider, List<String> nameCache, boolean fuzzy, FieldActionProcessingContext context, RepeatingNodeProcessor processor) {
		// Names come from a provider that may append the meta type, so expected and received names
		// are compared the same way.
		nameProvider = wrapWithMessageFormatOddities(expectedChild, nameProvider);
		String expectedName = nameProvider.getName(expectedChild);

		if(fuzzy) {
			final List<MessageFieldNode> matchingNodes = getMatchingNodes(expectedName, nameProvider, receivedParent, expectedChild.getParent());

			if(matchingNodes.size() > 1) {
				return findBestMatch(matchingNodes, expectedChild, expectedName, context, processor);
			}
		}

		nameCount.add(expectedName);
		int count = nameCount.count(expectedName);
		int occurance = 0;

		for (int i = 0; i < receivedParent.getChildCount(); i++) {
			MessageFieldNode receivedChild = receivedParent.getChild(i);
			String receivedName;
			// Cached names are reused by index, and a name is computed only for indexes not
			// reached by an earlier lookup under this parent.
			if (i < nameCache.size()) {
				receivedName = nameCache.get(i);
			} else {
				receivedName = nameProvider.getNameGivenParent(receivedChild, expectedChild.getParent());
				nameCache.add(receivedName);
			}
			if (ObjectUtils.equals(expectedName, receivedName)) {
				if (++occurance == count) {
					return receivedChild;
				}
			}
		}

		return null;
	}

	/**
	 * In some situations SWIFT has the weird property that multiple choices can appear with the same structure. The
	 * only thing differentiating the choices are the SWIFT meta type. If this is the case we need to use the meta type
	 * as well as the name when trying to match the node.
	 */
	private static NameProvider<MessageFieldNode> wrapWithMessageFormatOddities(final MessageFieldNode expectedChild, final NameProvider<MessageFieldNode> nameProvider) {
		// For the named schema when meta matching is required, each name becomes the base name, a
		// space, and the node's meta type, while null names stay null. The parent and root
		// variants ignore their second argument and return the same key.
		if ("SWIFT (ISO 15022)".equals(expectedChild.getSchemaName())
				&& isSwiftMetaMatchRequired(expectedChild, nameProvider, nameProvider.getName(expectedChild))) {
			return new NameProvider<MessageFieldNode>() {
				@Override
				public String getName(MessageFieldNode node) {
					String key = nameProvider.getName(node);
					if (key != null) {
						key += " " + node.getMetaType();
					}
					return key;
				}

				@Override
				public String getNameGivenParent(MessageFieldNode actual, MessageFieldNode expectedParent) {
					return getName(actual);
				}

				@Override
				public String getNameGivenRoot(MessageFieldNode actualRoot, MessageFieldNode expectedRoot) {
					return getName(actualRoot);
				}
			};

		}
		return nameProvider;
	}

	/**
	 * True only for a choice option with a non-null name where the run of same-named siblings
	 * after or before it includes a node with at least one STORE action. The node itself is not
	 * checked.
	 */
	private static boolean isSwiftMetaMatchRequired(final MessageFieldNode expectedChild, final NameProvider<MessageFieldNode> nameProvider, final String expectedChildQName) {
		if (expectedChild.getAssocDef() != null && expectedChild.getAssocDef().isChoiceOption() && expectedChildQName != null) {
			// look at the same-named siblings after and before this node
			MessageFieldNode n = expectedChild.getNextSibling();
			while (n != null && expectedChildQName.equals(nameProvider.getName(n))) {
				if (n.getFieldActionGroup().getActionsOfType(FieldAction.STORE).size() > 0) {
					return true;
				}
				n = n.getNextSibling();
			}

			n = expectedChild.getPreviousSibling();
			while (n != null && expectedChildQName.equals(nameProvider.getName(n))) {
				if (n.getFieldActionGroup().getActionsOfType(FieldAction.STORE).size() > 0) {
					return true;
				}
				n = n.getPreviousSibling();
			}
		}
		return false;
	}

	/**
	 * Does nothing when no XSI inclusion is given.
	 */
	public static void addAllXSIAttributes(IXSIInclusion xsiInclusion, MessageFieldNode node,
			boolean getValue) {
		if (xsiInclusion != null) {
			xsiInclusion.addAllXSIAttributes(node, getValue);
		}
	}

	/**
	 * Looks up the XSI inclusion by processor ID. A null ID, or an ID with no registered
	 * inclusion, leaves the node unchanged.
	 */
	public static void removeAllXSIAttributes(String processorID, MessageFieldNode node,
			boolean getValue) {
		if (processorID != null) {
			IXSIInclusion inclusion = NodeProcessorManager.getInstance().getXSIInclusion(processorID);
			if (inclusion != null) {
				inclusion.removeAllXSIAttributes(node, getValue);
			}
		}
	}

	public static void processNodeFormatter(final INodeProcessorConfiguration nodeProcessorConfiguration,
			final MessageFieldNode expected,
			final MessageFieldNode received,
			final TagDataStore tagDataStore,
			final ActionResultCollection resultSet,
			final NodeDecompileContext decompileContext,
			final boolean ignoreExpectedState) {
		INodeProcessorFactory nodeFormatterFactory = NodeProcessorManager.getInstance().getNodeProcessorFactory(nodeProcessorConfiguration.getID());

		if (nodeFormatterFactory == null) {
			return;
		}

		if ((ignoreExpectedState || expected.isExpanded()) && received != null && !received.isExpanded()) {

			INodeProcessor processor = nodeFormatterFactory.createNodeFormatterInstance(nodeProcessorConfiguration);

			ArrayList<String> errorList = new ArrayList<String>();
			String expression = received.getExpression();
			received.setPreProcessorExpression(expression);// save the old message

			String contents = processor.decompileNodeContents( expression, decompileContext, expected, errorList, tagDataStore);
			// A null result leaves the received expression as it was, and the node type is kept
			// either way.
			if (contents != null){
				received.setExpression(contents, received.getType());
			}

			if (resultSet != null) {
				for (String error : errorList) {
					resultSet.add(new ActionResultImpl(received, received, ActionResultCollection.ResultLevel.FATAL, error));
				}
			}
		}
	}
}
