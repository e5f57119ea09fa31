package com.talnoro.a3.a3utils.fieldactions;

import com.talnoro.a3.a3utils.MessageCompilationUtils;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.a3utils.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.a3.a3utils.fieldexpander.IXSIInclusion;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorManager;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorFactory;
import com.talnoro.a3.a3utils.repeating.RepeatingNodeMessageSupport;
import com.talnoro.a3.a3utils.repeating.RepeatingNodeProcessor;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroupProvider;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.IndexedTagDataStore;
import com.talnoro.fieldactions.PredicateFieldActionGroupProvider;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.rule.QNameCache;
import com.talnoro.rule.QNameUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.Iterables;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.ObjectUtils;

/**
 * Iterates through a message tree and processes each node against the relevant
 * actions to perform at each node.
 *
 */
public class MessageActionProcessor {



	private static class IdentityPathProvider implements Provider<String> {
		private final Provider<String> parentProvider;
		private final MessageFieldNode node;

		private IdentityPathProvider(MessageFieldNode node, Provider<String> parentProvider) {
			// The parent provider may be null for a root node; in that case the path is built with
			// a null parent path.
			if(node == null) {
				throw new IllegalArgumentException("@node must be non null.");
			}

			this.parentProvider = parentProvider;
			this.node = node;
		}

		/**
		 * {@inheritDoc}
		 */
		@Override
		public String get() {
			String parentPath = null;
			if(parentProvider != null) {
				parentPath = parentProvider.get();
			}
			PathObject.SiblingNameProvider nameProvider = PathObject.caching(MessageProcessingUtils.IDENTITY_NAME);
			return MessageProcessingUtils.getPath(node, nameProvider, parentPath).getFullPath();
		}

		private static Provider<String> create(MessageFieldNode node, Provider<String> parentProvider) {
			return Providers.once(new IdentityPathProvider(node, parentProvider));
		}

	}

	public static interface PathValidationStrategy {

		public static enum Action {
			NORMAL,
			FORCED,
			ABORT
		}

		/**
		 * We a provide a provider of the path so that the implementation will never
		 * calculate the path unless it really needs it (which isn't very often). Repeated
		 * calls to this provider my return the same string each time, i.e. it does some internal caching.
		 * @param pathProvider The path of the node whose action we are trying to determine.
		 * @return The <code>Action</code> we want to take given the current path.
		 */
		public Action getAction(Provider<String> pathProvider);

	}

	private static final Predicate<FieldAction> POST_FIELD_ACTIONS =
		new Predicate<FieldAction>() {
		@Override
		public boolean apply(FieldAction fieldAction) {
			int type = fieldAction.getActionType();
			// Action types 6 and 7 are the post actions; every other type counts as pre.
			if(type == 7 || type == 6) {
				return true;
			}
			return false;
		}
		@Override
		public String toString() {
			return "isPost( x )";
		}
	};

	/**
	 *
	 * @return
	 *			A phaser that will run normally. Pre actions run on the way down
	 *		and post actions run on the way back.
	 */
	public static MessageActionProcessorPhaser newPhaser() {
		final Predicate<FieldAction> _post = POST_FIELD_ACTIONS;
		final Predicate<FieldAction> _pre = Predicates.not(_post);
		//Everything that isn't explicitly a post action
		//counts as a pre action.
		final FieldActionGroupProvider pre =
			new PredicateFieldActionGroupProvider(_pre, null);
		final FieldActionGroupProvider post =
			new PredicateFieldActionGroupProvider(_post, null);
		//Any action will run on the way down.
		final FieldActionGroupProvider all =
			new PredicateFieldActionGroupProvider(Predicates.alwaysTrue(), null);

		return MessageActionProcessorPhasers.compose(pre, post, all);
	}

	public static MessageActionProcessorPhaser newPhaserForFilter() {
		final Predicate<FieldAction> _post = POST_FIELD_ACTIONS;
		final Predicate<FieldAction> _pre = Predicates.not(_post);
		//Everything that isn't explicitly a post action
		//counts as a pre action.
		final FieldActionGroupProvider pre =
			new PredicateFieldActionGroupProvider(null, _pre);
		final FieldActionGroupProvider post =
			new PredicateFieldActionGroupProvider(null, _post);
		//Any action will run on the way down.
		final FieldActionGroupProvider all =
			new PredicateFieldActionGroupProvider(null, Predicates.alwaysTrue());

		return MessageActionProcessorPhasers.compose(pre, post, all);
	}


	/**
	 * Runs normal actions as configured but will also turn on "repeating node" behaviour so
	 * that repeating nodes are handled properly.  This phaser should only be used if the actions
	 * are sufficient to validate the message, otherwise the standard phaser should be used.
	 * @param runStores Called back for each datamodel store that is found so the caller can
	 * know what the requirements are for this validation.
	 * @return
	 * 			A phaser that will setup case validation.
	 */
	public static MessageActionProcessorPhaser newPhaserForCaseFilter(final Set<? super String> runStores) {

		final Predicate<FieldAction> _post = POST_FIELD_ACTIONS;
		final Predicate<FieldAction> _pre = Predicates.not(_post);
		final FieldActionGroupProvider pre =
			new PredicateFieldActionGroupProvider(Predicates.and(someStoreActions(runStores), _pre), _pre);

		final FieldActionGroupProvider post =
			new PredicateFieldActionGroupProvider(Predicates.and(someStoreActions(runStores), _post), _post);

		final FieldActionGroupProvider all =
			new PredicateFieldActionGroupProvider(someStoreActions(runStores), Predicates.alwaysTrue());

		return MessageActionProcessorPhasers.compose(pre, post, all);
	}


	/**
	 * Runs all the normal actions but will also turn on "repeating node" behaviour so
	 * that repeating nodes are handled properly.  Data Model "Load to Locate" store actions
	 * are never run by this phaser.
	 * @param dontRunStores if true, then none of the actions are run
	 * @return
	 * 			A phaser that will setup case validation.
	 */
	public static MessageActionProcessorPhaser newPhaserForCaseValidate(boolean dontRunStores) {

		final Predicate<FieldAction> _post = POST_FIELD_ACTIONS;
		final Predicate<FieldAction> _pre = Predicates.not(_post);
		// When dontRunStores is true, all three groups match nothing, so no actions run at all,
		// not just store actions.
		final FieldActionGroupProvider pre =
			new PredicateFieldActionGroupProvider(dontRunStores ? Predicates.alwaysFalse()
					: Predicates.and(notDataModelLocateActions(), _pre), null);

		final FieldActionGroupProvider post =
			new PredicateFieldActionGroupProvider(dontRunStores ? Predicates.alwaysFalse()
					: Predicates.and(notDataModelLocateActions(), _post), null);

		final FieldActionGroupProvider all =
			new PredicateFieldActionGroupProvider(dontRunStores ? Predicates.alwaysFalse()
					: notDataModelLocateActions(), null);

		return MessageActionProcessorPhasers.compose(pre, post, all);
	}

	private static Predicate<FieldAction> notDataModelLocateActions() {
		return Predicates.not(someStoreActions(null));
	}


	/**
	 * When runStores is given, every store action matches and its tag name is collected as a side
	 * effect whenever the predicate is evaluated. When runStores is null, only store actions used
	 * to locate an entity at runtime match.
	 */
	private static Predicate<FieldAction> someStoreActions(final Set<? super String> runStores) {
		return new Predicate<FieldAction>() {
			@Override
			public boolean apply(FieldAction t) {
				if(t instanceof StoreAction) {
					if(runStores != null) {
						runStores.add(((StoreAction) t).getTagName());
						return true;
					}
					else {
						// This branch is reached only with a null runStores;
						// notDataModelLocateActions relies on it.
						if(((StoreAction)t).isValueUsedToLocateEntityRuntime()) {
							return true;
						}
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


	private final Set<MessageFieldNode> m_anyOrderNodes  = new HashSet<MessageFieldNode>();
	private final Set<MessageFieldNode> m_bestMatchedNodes  = new HashSet<MessageFieldNode>();
	public static final PathValidationStrategy NORMAL_PATH_VALIDATION_STRATEGY = new PathValidationStrategy() {
		@Override
		public Action getAction(Provider<String> pathProvider) {
			return Action.NORMAL;
		}
	};

	public static final PathValidationStrategy FORCED_PATH_VALIDATION_STRATEGY = new PathValidationStrategy() {
		@Override
		public Action getAction(Provider<String> pathProvider) {
			return Action.FORCED;
		}
	};

	private final MessageFieldNode m_expected;
	private final MessageFieldNode m_received;
	private final MessageActionProcessorPhaser m_phaser;
	private final NodeDecompileContext m_decompileContext;


	public MessageActionProcessor(final MessageFieldNode expected,
			final MessageFieldNode received, final NodeDecompileContext decompileContext) {
		this(expected, received, MessageActionProcessor.newPhaser(), decompileContext);
	}

	public MessageActionProcessor(final MessageFieldNode expected,
			final MessageFieldNode received, final MessageActionProcessorPhaser phaser,
			final NodeDecompileContext decompileContext) {
		m_expected = expected;
		m_received = received;
		m_phaser = phaser;
		m_decompileContext = decompileContext;
	}

	public void processNonRepeating(
			final ActionResultCollection results,
			final FieldActionProcessingContext context) {
		RepeatingNodeMessageSupport support = RepeatingNodeMessageSupport.createNonRepeatingSupport();
		process(results, context, MessageActionProcessor.NORMAL_PATH_VALIDATION_STRATEGY, support);
	}


	public void process(
			final ActionResultCollection results,
			final FieldActionProcessingContext context,
			final MessageCompilationUtils.MessageCompilationResults preCompileResults) {
		process(results, context, MessageActionProcessor.NORMAL_PATH_VALIDATION_STRATEGY, preCompileResults);
	}

	public void process(
			final ActionResultCollection results,
			final FieldActionProcessingContext context,
			final PathValidationStrategy pvs,
			final MessageCompilationUtils.MessageCompilationResults preCompileResults) {
		RepeatingNodeMessageSupport support = new RepeatingNodeMessageSupport(
				preCompileResults.containsRepeatingNode(),
				preCompileResults.getRepeatingNodeContext(),
				preCompileResults.isCloneRequired(), context);
		process(results, context, pvs, support);
	}

	private void process(
			final ActionResultCollection results,
			final FieldActionProcessingContext context,
			final PathValidationStrategy pvs,
			final RepeatingNodeMessageSupport support) {
		// The QName cache is enabled only for the length of one traversal and is always turned off
		// again, even when the traversal throws.
		QNameCache.setEnabled(true);
		try {
			X_doActions(results, context,
				support.getProcessingNode(m_expected), m_received, pvs, support.createRootMessageProcessor(),
				m_decompileContext);
		}
		finally {
			QNameCache.setEnabled(false);
		}
	}

	/**
	 *
	 * @param path
	 * @param removeIndex
	 * @return <code>path</code> without its index if <code>removeIndex</code> is true, otherwise <code>path</code> unchanged.
	 */
	private String X_convertNodePath(String path, boolean removeIndex) {
		if(removeIndex) {
			return PathObject.removeIndexIfPresent(path);
		}
		else {
			return path;
		}
	}


	private void X_doActions(final ActionResultCollection resultSet, final FieldActionProcessingContext msgContext,
			MessageFieldNode validationNode, MessageFieldNode receivedNode, final PathValidationStrategy pvs,
			final RepeatingNodeProcessor processor, final NodeDecompileContext decompileContext) {

		//Repeating nodes can be *any* type of node, though repeating message nodes are going to
		//happen in most messages, we still need to do these recursive things before we can start.
		processor.processChildRepeatingNodes(validationNode, receivedNode);

		// The display path is built lazily and at most once, via Providers.once, so strategies
		// that never read it pay nothing. The same provider becomes the parent path provider for
		// the children.
		final Provider<String> pathProvider = IdentityPathProvider.create(validationNode, msgContext.getParentDisplayPathProvider());
		final PathValidationStrategy.Action action = pvs.getAction(pathProvider);
		// ABORT skips this node and its whole subtree, including processor.postProcess().
		if(action == PathValidationStrategy.Action.ABORT) {
			return;
		}
		boolean forceProcessActions = (action == PathValidationStrategy.Action.FORCED);

		// Pre actions and post actions run only when a received counterpart exists. The expansion
		// step runs between them, so post actions see the received node after expansion.
		if (receivedNode != null) {
			m_phaser.pre(validationNode).process(msgContext, resultSet, validationNode, receivedNode, forceProcessActions);

			// Recording this node as an any-order parent is what makes X_isAnyOrder strip indexes
			// from its children's paths.
			if(msgContext.isAnyOrder()) {
				m_anyOrderNodes.add(validationNode);
			}
		}

		// If the expected node is expanded but the received node is not, we need to do the expansion.
		// If the input node also has no children then the expression might be set but the node isn't considered
		// expanded
		if (validationNode.isExpanded() && receivedNode != null && !receivedNode.isExpanded()) {
			String nodeProcessorID = null;
			if (validationNode.getNodeProcessor() != null) {
				nodeProcessorID = validationNode.getNodeProcessor().getID();

				// If node has node formatting apply it as it'll change the type of the node.
				processNodeFormatter(validationNode.getNodeProcessor(), validationNode, receivedNode, msgContext.getTagDataStore(),
						resultSet, decompileContext);

			}
			MessageProcessingUtils.processExpansion(validationNode, receivedNode, msgContext, decompileContext, resultSet);
			removeAllXSIAttributes(nodeProcessorID, receivedNode, true);
		}

		if (receivedNode != null) {
			m_phaser.post(validationNode).process(msgContext, resultSet, validationNode, receivedNode, forceProcessActions);
		}

		if (validationNode.isMessage()
				|| (validationNode.getAssocDef() != null && validationNode.getAssocDef().isAny())) {
			final boolean shouldValidateChildren = MessageProcessingUtils.shouldValidateMessageChildren(validationNode.getFieldActionGroup());

			MessageValidateTagAction messageValidateTagAction = MessageProcessingUtils.getMessageValidateTagAction(validationNode.getFieldActionGroup());

			final FieldActionProcessingContext clonedContext = X_cloneProcessingContext(msgContext);
			// Child validation is turned off only on the cloned context, so siblings of this node
			// still validate. FORCED overrides the per-message setting, but an enabled
			// validate-tag action turns child validation off in either case.
			if (!shouldValidateChildren && !forceProcessActions) {
				clonedContext.setActionFlag(FieldActionCategory.VALIDATE, false);
			}

			if (messageValidateTagAction != null && messageValidateTagAction.isEnabled()) {
				// either the 'Validate' or the 'Validate Tag' is on validation wizard.
				clonedContext.setActionFlag(FieldActionCategory.VALIDATE, false);
			}

			// Two separate caching providers are used so that names cached for the received tree
			// are never reused for the expected tree.
			final PathObject.SiblingNameProvider qnameProviderForReceivedNode = PathObject.caching(QNameUtils.getQNameProvider(msgContext));
			final PathObject.SiblingNameProvider qnameProviderForValidationNode = PathObject.caching(QNameUtils.getQNameProvider(msgContext));

			String vp =
					MessageProcessingUtils.getPath(validationNode, qnameProviderForValidationNode, msgContext.getSourceParentPath()).getFullPath();
			clonedContext.setSourceParentPath(X_convertNodePath(vp, X_isAnyOrder(validationNode)));
			clonedContext.setParentDisplayPathProvider(pathProvider);

			if (receivedNode != null) {
				String ip =
						MessageProcessingUtils.getPath(receivedNode, qnameProviderForReceivedNode, msgContext.getInputParentPath()).getFullPath();
				clonedContext.setInputParentPath(X_convertNodePath(ip, X_isAnyOrder(validationNode)));
			}

			// Per-parent state shared by all children: "names" counts how many times each QName
			// has been asked for, so the Nth expected child with a QName pairs with the Nth
			// received child carrying it; "cachedQNames" holds received child names by position so
			// they are computed once per parent.
			final Map<String, Integer> names = new HashMap<>();
			List<String> cachedQNames = new ArrayList<>();

			final int childCount = validationNode.getChildCount();

			for (int i = 0; i < childCount; i++) {
				final MessageFieldNode child = (MessageFieldNode) validationNode.getChild(i);

				// A child matching the ignore-sibling delimiter stops processing of this child and
				// all children after it.
				if (MessageProcessingUtils.matchesIgnoreSiblingDelim(clonedContext, child)) {
					break;
				}

				MessageFieldNode recievedChild = X_getMatchedReceivedChild(receivedNode, child, names, msgContext,
						qnameProviderForReceivedNode, cachedQNames, msgContext.isAnyOrder(), clonedContext, processor);

				X_doActions(resultSet, clonedContext, child, recievedChild, pvs, processor.createChild(i), decompileContext);
			}

			// cloned context is not pushed up to the caller, but savedQNameMatching
			// needs to be pushed so cmomplex type and group traversal below me with be affected correctly.
			msgContext.setQNameMatching(clonedContext.isQNameMatching());

		}

		processor.postProcess();

	}

	/**
	 * Tells us whether the parent of <code>validationNode</code> is one which has been marked as anyOrder.
	 * @param validationNode The node whose child we  wish to test of is anyOrder.
	 * @return True if the parent of <code>validationNode</code> is marked as anyOrder.
	 */
	private boolean X_isAnyOrder(MessageFieldNode validationNode) {
		return m_anyOrderNodes.contains(validationNode.getParent());
	}

	/**
	 * Create a new context which is a clone of the context being provided.
	 * @param source
	 * @return the cloned context
	 */
	private FieldActionProcessingContext X_cloneProcessingContext(final FieldActionProcessingContext source) {
		return new DefaultFieldActionProcessingContext(source);
	}


	/**
	 * @param qName the qName of the nodes to match on
	 * @param qNameProvider for generating names of received nodes
	 * @param receivedParent the parent node of the all nodes to be searched for matches
	 * @return all actual children of received parent that match qName
	 */
	private List<MessageFieldNode> X_getMatchingNodes(String qName, MessageProcessingUtils.NameProvider qNameProvider, MessageFieldNode receivedParent) {
		List<MessageFieldNode> ret = new ArrayList<MessageFieldNode>();
		for(MessageFieldNode node : receivedParent.getChildrenRO()) {
			if(ObjectUtils.equals(qName, qNameProvider.getName(node))) {
				ret.add(node);
			}
		}
		return ret;
	}



	/**
	 * We run the actions for <code>expectedChild</code> and <code>candidate</code> to get a validation, error count.
	 * Store actions are not run.
	 * @param expectedChild The expected node under test.
	 * @param candidate The received node to validate against, that could be the best match for <code>expectedChild</code>.
	 * @param preCompileResults
	 * @param cxt
	 * @param processor
	 * @return The number of validation results between <code>expectedChild</code> and <code>candidate</code>.
	 */
	private int X_getValidationErrorCount(MessageFieldNode expectedChild, MessageFieldNode candidate, MessageCompilationUtils.MessageCompilationResults preCompileResults, FieldActionProcessingContext cxt,
			RepeatingNodeProcessor processor) {
		final ActionResultCollection arc = new ActionResultList();
		arc.setStatusFlag(ActionResultCollection.ResultLevel.FATAL, true);
		arc.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
		arc.setStatusFlag(ActionResultCollection.ResultLevel.COMPILE, true);

		// The trial runs on a cloned context with store actions off and validation forced on. An
		// indexed tag store is copied so the trial leaves the caller's tags unchanged; other store
		// types stay shared.
		FieldActionProcessingContext context = X_cloneProcessingContext(cxt);
		TagDataStore store = context.getTagDataStore();


		if ( store instanceof IndexedTagDataStore ) {
			context.setTagDataStore( ( (IndexedTagDataStore)store ).createCopy() );
		}

		context.setActionFlag(FieldActionCategory.STORE, false);
		context.setActionFlag(FieldActionCategory.VALIDATE, true);

		processor = RepeatingNodeProcessor.copy(processor, context);

		MessageFieldNode expectedParent = (MessageFieldNode)expectedChild.getParent();
		int childIndex = expectedParent.getIndex(expectedChild);

		final MessageActionProcessor map = new MessageActionProcessor(expectedChild, candidate, m_decompileContext);
		// Marking the parent as any order makes the trial strip indexes from paths in the same way
		// as the real traversal of an any-order parent.
		map.m_anyOrderNodes.add(expectedParent);
		map.X_doActions(arc, context, expectedChild, candidate, MessageActionProcessor.NORMAL_PATH_VALIDATION_STRATEGY,
				processor.createChild(childIndex), m_decompileContext);
		// The FATAL, WARNING and COMPILE levels are switched on above, so the count is the number
		// of results collected at those levels.
		return arc.asCollection().size();
	}


	private MessageFieldNode X_findBestMatch(List<MessageFieldNode> candidates, MessageFieldNode expected, String expectedQName, MessageProcessingUtils.NameProvider qNameProvider,
			FieldActionProcessingContext cxt,
			RepeatingNodeProcessor processor) {
		//
		//		For each candidate we need to find which one has the least validation errors, so that we can work out which one
		//		is the correct one to validate against.
		//

		//
		//		This section creates two siblings to the two nodes under test, to provide context. Other context nodes could
		//		be provided but two is a reasonable compromise between getting enough context to get the validation
		//		right and having a manageable cost to building and validating a message.
		//
		//		Note that we are cloning to a depth of two to ensure that we have an expanded form of the nodes
		//		under test (excluding simple or messy leaf nodes).
		//

		MessageFieldNode expectedParent;
		// The parents are cloned to depth 2 so trial validation can swap in clones without
		// changing the real trees. Both parents are cloned according to whether the expected node
		// is XML. The candidate parent is taken from the first candidate, so every candidate is
		// assumed to share that parent.
		if(FieldExpanderUtils.isXMLNode(expected)){
			expectedParent = MessageFieldNodes.cloneXmlToDepth((MessageFieldNode)expected.getParent(), 2);
		} else {
			expectedParent = MessageFieldNodes.cloneToDepth((MessageFieldNode)expected.getParent(), 2);
		}

		MessageFieldNode candidateParent;
		if(FieldExpanderUtils.isXMLNode(expected)){
			candidateParent = MessageFieldNodes.cloneXmlToDepth((MessageFieldNode)((MessageFieldNode)Iterables.getFirst(candidates)).getParent(), 2);
		} else {
			candidateParent = MessageFieldNodes.cloneToDepth((MessageFieldNode)((MessageFieldNode)Iterables.getFirst(candidates)).getParent(), 2);
		}

		MessageFieldNode bestCandidate = null;
		// The value 0 is only a placeholder; the first candidate that is not skipped always sets
		// the real minimum.
		int minErrorCount = 0;

		for(MessageFieldNode candidate : candidates) {

			// Each received node can be chosen as a best match at most once for the life of this
			// processor, so repeated expected siblings are spread across different received nodes.
			// If every candidate is already taken, null is recorded and returned.
			if(m_bestMatchedNodes.contains(candidate)) {
				// If it's already been allocated to a best match, don't consider it again.
				continue;
			}

			MessageFieldNode candidateClone = candidate.cloneNode();

			// Each loop replaces the child at this index with a fresh clone. Earlier trial
			// candidates therefore never remain in the cloned parent, because each sits at its own
			// index and is swapped back out as the loop moves on.
			int index = ((MessageFieldNode)candidate.getParent()).getIndex(candidate);
			candidateParent.removeChild(index);
			candidateParent.addChild(candidateClone, index);

			MessageFieldNode expectedClone = expected.cloneNode();
			index = ((MessageFieldNode)expected.getParent()).getIndex(expected);
			expectedParent.removeChild(index);
			expectedParent.addChild(expectedClone, index);

			MessageCompilationUtils.MessageCompilationResults preCompileResults = MessageCompilationUtils.compileMessage(expectedClone);
			int errorCount = X_getValidationErrorCount(expectedClone, candidateClone, preCompileResults, cxt, processor);

			// A candidate with no errors ends the search at once, and later candidates are not
			// tried. On equal error counts, the earlier candidate wins because the comparison is
			// strict.
			if(errorCount == 0) {
				bestCandidate = candidate;
				break;
			}

			if(bestCandidate == null) {
				bestCandidate = candidate;
				minErrorCount = errorCount;
			}
			else if(errorCount < minErrorCount) {
				minErrorCount = errorCount;
				bestCandidate = candidate;
			}
		}

		m_bestMatchedNodes.add(bestCandidate);

		return bestCandidate;

	}

	/**
	 * @param receivedParent
	 *            The parent of the node that we wish to get, the return value
	 *            might be null, indicating that we didn't find anything.
	 * @param expectedChild
	 *            The node whose match we wish to find.
	 * @param names
	 *            a Map between QNames and occurrence count.
	 * @param msgContext
	 * @param qnameProvider
	 * @param cachedQNames
	 * @param anyOrder
	 *            If we allow any order then the received message can have
	 *            visible children in any order and still match.
	 * @param context
	 * @return The child node that <code>expectedChild</code> matches. If no
	 *         match is found then null is returned.
	 */
	private MessageFieldNode X_getMatchedReceivedChild(final MessageFieldNode receivedParent,
			final MessageFieldNode expectedChild, final Map<String, Integer> names, FieldActionProcessingContext msgContext,
			final MessageProcessingUtils.NameProvider qnameProvider, final List<String> cachedQNames, boolean anyOrder,
			final FieldActionProcessingContext context, final RepeatingNodeProcessor processor) {
		if (receivedParent == null) {
			return null;
		}

		// Some of the validation functionality is dependent on whether the child being searched for is
		// part of of a ComplexType that is part of a Choice of complex types. If it is in such a
		// structure, the contains an XSI type substitution attribute (i.e found on the FieldActionTraversalGroup),
		// and there is validation specified against it, then attempt to identify the specific
		// complex type that is being validated. Otherwise, default to the standard behaviour of
		// validating to the Choice of elements.
		String expectedChildQName = qnameProvider.getName(expectedChild);
		final String plainExpectedChildQName = expectedChildQName;
		boolean useMetaTypeMatching = false;

		// Meta type matching applies only to this schema's choice options, and only when a
		// neighbouring expected sibling with the same QName carries actions of type 2. Siblings
		// are scanned forward and then backward, stopping at the first sibling whose name differs.
		if ("SWIFT (ISO 15022)".equals(expectedChild.getSchemaName()) && expectedChild.getAssocDef() != null && expectedChild.getAssocDef().isChoiceOption()) {
			if (expectedChildQName != null) {
				MessageFieldNode n = (MessageFieldNode)expectedChild.getNextSibling();
				while (n != null && expectedChildQName.equals(qnameProvider.getName(n))) {
					if (n.getFieldActionGroup().getActionsOfType(2).size() > 0) {
						useMetaTypeMatching = true;
						break;
					}
					n = (MessageFieldNode) n.getNextSibling();
				}

				if (!useMetaTypeMatching) {
					n = (MessageFieldNode)expectedChild.getPreviousSibling();
					while (n != null && expectedChildQName.equals(qnameProvider.getName(n))) {
						if (n.getFieldActionGroup().getActionsOfType(2).size() > 0) {
							useMetaTypeMatching = true;
							break;
						}
						n = (MessageFieldNode) n.getPreviousSibling();
					}
				}
			}
		}

		if (useMetaTypeMatching && expectedChildQName != null) {
			// The key becomes "QName metaType", so only received children of the same meta type
			// can match. Received names get the same suffix further down, which keeps the two keys
			// comparable.
			expectedChildQName = expectedChildQName + " " + expectedChild.getMetaType();
		}

		// With any order, two or more received children sharing the QName are resolved by
		// validation error count rather than by position. With zero or one match, the code falls
		// through to the positional count below.
		if (anyOrder) {
			// Try to match on qName first
			final List<MessageFieldNode> matchingNodes = X_getMatchingNodes(plainExpectedChildQName, qnameProvider, receivedParent);
			if (useMetaTypeMatching) {
				// Keep only received children whose meta type key matches the expected key.
				for (int m = matchingNodes.size() - 1; m >= 0; m--) {
					if (!expectedChildQName.equals(plainExpectedChildQName + " " + matchingNodes.get(m).getMetaType())) {
						matchingNodes.remove(m);
					}
				}
			}
			if (matchingNodes.size() > 1) {
				return X_findBestMatch(matchingNodes, expectedChild, expectedChildQName, qnameProvider, context, processor);
			}
		}

		// Bump the occurrence count for this QName before scanning. For example, the third
		// expected child named "item" gets count 3 and matches the third received "item"; if fewer
		// than three exist, null is returned.
		Integer count = names.get(expectedChildQName);
		if (count == null) {
			count = 1;
		} else {
			count = 1 + count;
		}
		names.put(expectedChildQName, count);

		int occurance = 0;
		int index = 0;

		for (final MessageFieldNode child : receivedParent.getChildrenRO()) {
			String receviedChildQName = null;
			// The cache is filled in received-child order on the first scan and reused on later
			// calls for the same parent. This relies on every call for one parent walking the same
			// received children in the same order.
			if (cachedQNames.size() > index) {
				receviedChildQName = cachedQNames.get(index);
			} else {
				receviedChildQName = qnameProvider.getName(child);
				cachedQNames.add(receviedChildQName);
			}

			// The meta type is appended after the cache lookup, so the cache always holds plain
			// QNames and the suffix is added fresh on each comparison.
			if (useMetaTypeMatching) {
				receviedChildQName = receviedChildQName + " " + child.getMetaType();
			}

			if (ObjectUtils.equals(expectedChildQName, receviedChildQName)) {
				occurance++;
				if (occurance == count) {
					return child;
				}
			}
			index++;
		}
		return null;
	}


	/**
	 * If the session is in XML mode then this method will pick add all XSI attributes into the message
	 * for any encountered complex type.  The new attribute will be of the form 'xsi:type="ns1:myComplexType"'.
	 *
	 * @param xsiInclusion The XSI inclusion which takes care to add this attribute when appropriate (i.e
	 *                     check the preference is set).
	 * @param node The node to add the attributes to.
	 * @param getValue   false to return the no-preview value.
	 */
	static public void addAllXSIAttributes(IXSIInclusion xsiInclusion, MessageFieldNode node, boolean getValue) {
		if (xsiInclusion != null) {
			xsiInclusion.addAllXSIAttributes(node, getValue);
		}
	}

	/**
	 * Removes all the all XSI imports from the received node (irrespective of the existence of the
	 * XSI schema in the message) if the session is in XML mode and the receivedNode is a
	 * complex type.  The attribute will be removed if it is of the form 'xsi:type="ns1:myComplexType"'
	 */
	static public void removeAllXSIAttributes(String nodeFormatterID, MessageFieldNode node, boolean isPreview) {
		if (nodeFormatterID != null) {
			IXSIInclusion xsiInclusion = NodeProcessorManager.getInstance().getXSIInclusion(nodeFormatterID);
			if (xsiInclusion != null) {
				xsiInclusion.removeAllXSIAttributes(node, isPreview);
			}
		}
	}


	/**
	 * Process node formatting on binary inbound. This will turn it into a
	 * highArrange node.
	 */
	public static void processNodeFormatter(INodeProcessorConfiguration configuration, MessageFieldNode expectedNode, MessageFieldNode inboundNode, TagDataStore tds, ActionResultCollection results, NodeDecompileContext decompileContext) {
		processNodeFormatter(configuration, expectedNode, inboundNode, tds, results, decompileContext, false);
	}


	/**
	 * Process node formatting on binary inbound. This will turn it into a
	 * highArrange node or a text based decompiled node.
	 */
	public static void processNodeFormatter(INodeProcessorConfiguration configuration, MessageFieldNode expectedNode, MessageFieldNode inboundNode, TagDataStore tds, ActionResultCollection results, NodeDecompileContext decompileContext, boolean ignoreExpectedStateCheck) {
		INodeProcessorFactory nodeFormatterFactory = NodeProcessorManager.getInstance().getNodeProcessorFactory(configuration.getID());
		if(nodeFormatterFactory == null) {
			return;
		}

		// Only convert nodes that are expanded in the expected (so we only process repeating nodes when they are expanded at the correct count)
		if(ignoreExpectedStateCheck || expectedNode.isExpanded()) {
			if(inboundNode != null && !inboundNode.isExpanded()) {
				INodeProcessor nodeFormatter = nodeFormatterFactory.createNodeFormatterInstance(configuration);
				ArrayList<String> errorList = new ArrayList<String>();
				String decompiledContents = nodeFormatter.decompileNodeContents(inboundNode.getExpression(), decompileContext, expectedNode, errorList, tds);
				if(decompiledContents != null){
					inboundNode.setExpression(decompiledContents, NativeTypes.STRING.getInstance());
				}
				if (results != null) {
					for (String message : errorList) {
						results.add(new ActionResultImpl(inboundNode, inboundNode, null, ActionResultCollection.ResultLevel.FATAL, message));
					}
					return;
				}

			}
		}
	}
}
