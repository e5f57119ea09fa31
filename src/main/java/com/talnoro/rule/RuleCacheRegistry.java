/*
 * Finds, stores and deletes rules kept in per-target-namespace rule caches behind a Store, and
 * merges a matched rule's actions with a node's own actions. Reads go through backing.read;
 * changes go through backing.transform, with a Visitor that edits the cache handed to it. A node's
 * schema name is mapped to a target namespace, and a lookup falls back to the cache read with a
 * null namespace when the namespace cache yields no matching rule. The field and filter action
 * methods build a composite group in which each category is taken from either the rule or the
 * node. Actions later added to that group in the node's categories are also appended to the node's
 * own collection.
 */
package com.talnoro.rule;

import ca.odell.glazedlists.EventList;
import ca.odell.glazedlists.util.concurrent.Lock;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.lang.Visitor;
import com.talnoro.lang.Visitors;
import com.talnoro.rule.strategy.QPathMatchingStrategy;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.utils.PairValue;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;
import java.util.Set;

/**
 *
 * A central access for this rule cache.
 *
 */
public class RuleCacheRegistry {

	/**
	 * Copies an action into target only after enable has been called, and only when mapBack gives
	 * a category contained in includes. Before enable, apply does nothing, so the actions used to
	 * fill the composite group are not appended again to the collection they came from.
	 */
	private static class FieldActionWriteback implements Function<FieldAction, Object> {

		private final Set<FieldActionCategory> includes;
		private final Function<FieldAction, FieldActionCategory> mapBack;

		private final Collection<FieldAction> target;

		private boolean writeback = false;

		public FieldActionWriteback( Collection<FieldAction> target, Set<FieldActionCategory> includes, Function<FieldAction, FieldActionCategory> mapBack) {
			this.target = target;
			this.includes = includes;
			this.mapBack = mapBack;
		}

		@Override
		public Object apply(FieldAction action) {
			if( writeback ) {
				if( includes.contains(mapBack.apply(action))) {
					target.add(action);
				}
			}
			return null;
		}

		public void enable() {
			writeback = true;
		}
	}

	/**
	 * Runs onAdd on each action passed to add before adding it to the group, which is how the
	 * writeback sees every later addition.
	 */
	private static class AddFieldActionGroup extends FieldActionGroup {

		private final Function<FieldAction, ?> onAdd;

		public AddFieldActionGroup(Function<FieldAction, ?> onAdd) {
			this.onAdd = onAdd;
		}

		@Override
		public boolean add( FieldAction a ) {
			onAdd.apply(a);
			return super.add(a);
		}
	}

	/**
	 * Built eagerly with a FileStore and StaticSchemaProvider's mappers; the field is not final so
	 * that setInstanceForTesting can swap it.
	 */
	private static RuleCacheRegistry INSTANCE = new RuleCacheRegistry(new FileStore(), StaticSchemaProvider.getTargetNamespaceResolver(), StaticSchemaProvider.getSchemaPaths());

	private final Store backing;
	private final Function<String, String> schemaNameToTargetNamespaceMapper;
	/**
	 * Null when the two-argument constructor is used; only deleteOrphans and hasOrphanRules call
	 * it.
	 */
	private final Function<String, Iterable<QNode>> targetNamespaceToschemaPathsMapper;

	public static final RuleCacheRegistry getInstance() {
		return INSTANCE;
	}

	/**
	 * @param backing specifies how to store and retrieve the underlying rule cache
	 * @param targetNamespaceProvider to lookup the target namespace for a given node.
	 */
	RuleCacheRegistry( Store backing, Function<String, String> targetNamespaceProvider ) {
		this(backing, targetNamespaceProvider, null);
	}

	RuleCacheRegistry( Store backing, Function<String, String> schemaNameToTargetNamespaceMapper, Function<String, Iterable<QNode>> targetNamespaceToschemaPathsMapper ) {
		this.backing = backing;
		this.schemaNameToTargetNamespaceMapper = schemaNameToTargetNamespaceMapper;
		this.targetNamespaceToschemaPathsMapper = targetNamespaceToschemaPathsMapper;
	}

	/**
	 * Attempt to remove all path rules that are orphaned from the given target namespace.
	 * @param targetNamespace identifies the cache with orphaned rules
	 */
	public void deleteOrphans(final String targetNamespace) {
		backing.transform(targetNamespace, new Visitor<RuleCache>() {
			@Override
			public void visit(RuleCache cache) {
				// The mapper is applied inside the visitor, so the schema paths are looked up when
				// the store runs the transform.
				cache.deleteOrphans(targetNamespaceToschemaPathsMapper.apply(targetNamespace));
			}
		});
	}

	/**
	 * Check if the given target namespace has orphaned rules
	 * @param targetNamespace to test
	 * @return true if the given namespace is has orphaned rules, false otherwise
	 */
	public boolean hasOrphanRules(String targetNamespace) {
		// A null namespace returns false without reading the store, although other methods use the
		// null namespace to reach the global cache.
		if (targetNamespace != null) {
			RuleCache read = backing.read(targetNamespace);
			return read.hasOrphanRules(targetNamespaceToschemaPathsMapper.apply(targetNamespace));
		}
		return false;
	}

	public void apply(MessageFieldNode message, boolean deep)
	{
		//
		// Ensure that the dynamic action groups are applied:
		//
		if (message.isRuleLookupEnabled()) {
			message.setFieldActionGroup(message.getFieldActionGroup());

			// only publisher field action are not dynamic
			if (!message.isPublisher()) {
				message.setFilterActionGroup(message.getFilterActionGroup());
			}

			// Clearing the flag means a node goes through this step only once until the flag is
			// set again; the deep recursion below still visits every child, even when this node's
			// flag was already off.
			message.setRuleLookupEnabled(false);
		}

		//
		// Deep-apply:
		//
		if (deep) {
			for (final MessageFieldNode child : message.getChildren()) {
				apply(child, true);
			}
		}
	}

	/**
	 * Fills a throwaway group with the node's defaults and asks the node for its primary action
	 * from that group; the action is disabled before it goes into the composite group.
	 */
	private FieldAction createPrimaryAction( final MessageFieldNode node ) {
		final FieldActionGroup fields = new FieldActionGroup();
		node.ensureActionDefaults(fields);

		final FieldAction action = node.getPrimaryAction(fields);

		// since the defaults and primary action have already been applied to the
		// node no need to have them re-added in the next time they are queried.
		action.setEnabled(false);

		return action;
	}

	public void deleteWhere( String targetNamespace, final Predicate<RuleMatchingContext> predicate ) {
		backing.transform(targetNamespace, new Visitor<RuleCache>() {
			@Override
			public void visit(RuleCache cache) {
				cache.deleteWhere(predicate);
			}
		});
	}

	/**
	 * Returns localActions unchanged when no enabled rule matches the node; otherwise returns a
	 * new composite group. For example, supported {VALUE, VALIDATE, STORE} with ignores {VALIDATE}
	 * gives local {STORE, VALIDATE} and rule {VALUE}.
	 */
	private <T extends MessageFieldNode> FieldActionGroup getActionsOfPayload(Function<Rule, Collection<? extends FieldAction>> ruleActionsProvider, T node, FieldActionGroup localActions, Visitor<Collection<FieldAction>> addPrimaryAction, Function<FieldAction, FieldActionCategory> categoryOf) {
		final Rule rule = getEnabledRuleOnPayload(node);
		if (rule != null) {
			Set<FieldActionCategory> localCategories = EnumSet.of( FieldActionCategory.STORE); // always from node
			localCategories.addAll(node.getFieldActionCategoryRuleCacheIgnores());

			EnumSet<FieldActionCategory> ruleCategories = EnumSet.copyOf(node.getSupportedFieldActionCategories());
			// A category can come from one source only: STORE and the ignored categories are taken
			// out of the rule side.
			ruleCategories.removeAll(localCategories);

			return makeCompositeActionGroup(localCategories, localActions, ruleCategories, ruleActionsProvider.apply(rule), categoryOf, addPrimaryAction);
		}

		return localActions;
	}

	public Rule getEnabledRuleOnPayload(final MessageFieldNode node)
	{
		return getEnabledRuleOnPayload(node, RuleMatchingContexts.DEFAULT);
	}

	public Rule getEnabledRuleOnPayload(final MessageFieldNode node, RuleMatchingContext context)
	{
		final Rule rule = getRuleOnPayload(node, context);
		// A matched but disabled rule counts as no rule, so callers keep the node's local actions.
		return rule != null && rule.isEnabled() ? rule : null;
	}

	public FieldActionGroup getFieldActionsOfPayload(final MessageFieldNode node, FieldActionGroup localActions) {
		return getActionsOfPayload(
					RuleCacheConstants.RULE_FIELD_ACTIONS_PROVIDER,
					node, localActions,
					new Visitor<Collection<FieldAction>>() {
						private  Predicate<FieldAction> isPrimaryAction(final MessageFieldNode node) {
							return	new Predicate<FieldAction>() {
										@Override
										public boolean apply(FieldAction visited) {
											// Compares outer types only, so any action of the same
											// outer type as the primary category counts as the
											// primary action.
											if (node.getPrimaryActionCategory().getOuterType() == visited.getOuterType()) {
												return true;
											}
											return false;
										}
									};
						}

						@Override
						public void visit(Collection<FieldAction> compositeActions) {
							// Runs only when no composite action shares the primary category's
							// outer type. It prefers the node's existing primary action from
							// localActions and otherwise falls back to a newly created, disabled
							// default.
							if (!Iterables.any(compositeActions, isPrimaryAction(node))) {
								final FieldAction primary = node.getPrimaryAction(localActions); // null if no match and if no preexisting
								if ( primary != null) {
									compositeActions.add(primary);
								}  else {
									final FieldAction action = createPrimaryAction( node);
									if( action != null ) {
										compositeActions.add( action);
									}
								}
							}
						}
					},
					FieldActionCategories.MAP_BACK_FIELD_ACTIONS);
	}

	public FieldActionGroup getFilterActionsOfPayload(final MessageFieldNode node, FieldActionGroup actions) {
		return getActionsOfPayload(
				RuleCacheConstants.RULE_FILTER_ACTIONS_PROVIDER,
				node,
				actions,
				Visitors.<Collection<FieldAction>>nullObject(),
				FieldActionCategories.MAP_BACK_FILTER_ACTIONS);
	}

	/**
	 * With no namespace for the node, rules stays null, getMatches returns null, and the lookup
	 * goes straight to the global cache. Otherwise the global cache is read only when the
	 * namespace cache has no rule for this context.
	 */
	private Rule getRule( Function<MessageFieldNode, QNode> qnodeProvider, MessageFieldNode node, RuleMatchingContext ctx ) {
		Collection<Rule> rules = null;
		if( node != null ) {
			QNode qnode = qnodeProvider.apply(node);
			String targetNamespace = getTargetNamespace(node);
			if( targetNamespace != null ) {
				RuleCache ruleCache = backing.read(targetNamespace);
              rules = RuleCache.getRules( ruleCache, qnode);
           }
              rules = RuleCacheUtils.getMatches( rules, ctx);
              if( rules == null || rules.isEmpty() ) {
              RuleCache globalRuleCache = backing.read(null);
              rules = RuleCacheUtils.getMatches( RuleCache.getRules( globalRuleCache, qnode), ctx);
			}
		}

		// When several rules match, the first in the collection's iteration order wins.
		return rules != null && !rules.isEmpty() ? rules.iterator().next() : null;
	}

	public Rule getRuleOnPayload(MessageFieldNode node, RuleMatchingContext ctx) {
		return getRule( RuleCacheConstants.PAYLOAD_QNODE_PROVIDER, node, ctx);
	}

	public Rule getRuleOnSchema(MessageFieldNode node) {
		return getRuleOnSchema( node, RuleMatchingContexts.DEFAULT);
	}

	public Rule getRuleOnSchema( MessageFieldNode node, RuleMatchingContext ctx) {
		return getRule( RuleCacheConstants.SCHEMA_QNODE_PROVIDER, node, ctx);
	}

	public EventList<RuleContext> getRules()
	{
		return backing.getRules();
	}

	public List<Rule> getRules( final RuleMatchingContext matchingContext) {
		List<Rule> rules = new ArrayList<Rule>();
		EventList<RuleContext> all = getRules();
		// The read lock is held for the whole iteration so the shared EventList is not changed
		// underneath it.
		Lock lock = all.getReadWriteLock().readLock();
		lock.lock();
		try {
			for( RuleContext context : all ) {
				for( RuleMatchingContext rmContext : context.getRule().getContexts()) {
					// A rule is added once for each of its contexts that is equal to or a
					// supertype of matchingContext, so a rule with two such contexts appears
					// twice.
					if( rmContext.isEqualOrSupertype(matchingContext)) {
						rules.add(context.getRule());
					}
				}
			}
		} finally {
			lock.unlock();
		}

		return Collections.unmodifiableList(rules);
	}

	public String getTargetNamespace(MessageFieldNode node) {
		return schemaNameToTargetNamespaceMapper.apply(node.getSchemaName());
	}

	public String getTargetNamespace(Schema schema) {
		// A null schema yields null without calling the mapper.
		return schema == null ? null : schemaNameToTargetNamespaceMapper.apply(schema.getName());
	}

	public boolean hasRules( String targetNamespace ) {
		return backing.read(targetNamespace).hasRules();
	}

	public boolean isEnabledOnPayload( MessageFieldNode node) {
		return isEnabledOnPayload(node, RuleMatchingContexts.DEFAULT);
	}

	public boolean isEnabledOnPayload( MessageFieldNode node, RuleMatchingContext matchingContext) {
		if (getEnabledRuleOnPayload(node, matchingContext) != null) {
		    return true;
		}

		return false;
	}

	private FieldActionGroup makeCompositeActionGroup(
							Set<FieldActionCategory> transferLocalCategories, Collection<FieldAction> localActions,
							Set<FieldActionCategory> transferRuleCategories, Collection<? extends FieldAction> ruleActions,
							Function<FieldAction, FieldActionCategory> categoryOf,
							Visitor<Collection<FieldAction>> addPrimaryAction) {
		// The writeback targets the node's own localActions, limited to the categories the node
		// keeps for itself.
		final FieldActionWriteback writeback = new FieldActionWriteback(localActions, transferLocalCategories, categoryOf);
		final FieldActionGroup result = new AddFieldActionGroup(writeback);

		if (!transferRuleCategories.isEmpty()) {
			for (FieldAction fieldAction : ruleActions) {
				if (transferRuleCategories.contains(categoryOf.apply(fieldAction))) {
					// Rule actions are cloned, so changes made through the composite group do not
					// alter the stored rule.
					result.add(fieldAction.cloneAction());
				}
			}
		}

		if (!transferLocalCategories.isEmpty()) {
			for (FieldAction fieldAction : localActions) {
				if (transferLocalCategories.contains(categoryOf.apply(fieldAction))) {
					// Local actions are added as the same objects, so changes made through the
					// composite group reach the node's own actions.
					result.add(fieldAction);
				}
			}
		}

		// The primary action is added while writeback is still off, so it is not copied into
		// localActions.
		addPrimaryAction.visit(result);

		// From here on, any action added to result in a local category is also appended to
		// localActions.
		writeback.enable();
		return result;
	}

	public void setBaseDirectory( File base ) {
		// Only a FileStore has a base directory; other stores ignore the call.
		if( backing instanceof FileStore ) {
			((FileStore)backing).setBaseDirectory(base);
		}
	}
	private void setRule( final Function<MessageFieldNode, QNode> qnodeProvider, final Collection<PairValue<MessageFieldNode, Rule>> nodesAndRules, final Collection<RuleMatchingContext> ctxs) {

		// All pairs go into the global cache (null namespace) in a single transform; the
		// single-node variant can instead use the node's own namespace.
		backing.transform(null, new Visitor<RuleCache>(){
			@Override
			public void visit(RuleCache ruleCache) {
				for (PairValue<MessageFieldNode, Rule> nodeAndRule : nodesAndRules) {
					ruleCache.setRule(qnodeProvider.apply(nodeAndRule.getFirst()), nodeAndRule.getSecond(), ctxs);
				}
			}});
	}

	private void setRule( final Function<MessageFieldNode, QNode> qnodeProvider, final MessageFieldNode node, final Rule rule, final boolean schemaLookup, final Collection<RuleMatchingContext> ctxs ) {
		if( node != null ) {
			// With schemaLookup, the rule goes into the node's namespace cache; otherwise it goes
			// into the global cache. A null node writes nothing.
			backing.transform(schemaLookup ? getTargetNamespace(node) : null, new Visitor<RuleCache>(){
				@Override
				public void visit(RuleCache cache) {
					cache.setRule(qnodeProvider.apply(node), rule, ctxs);
				}});
		}
	}

	/**
	 * <b>Prefer over {@link #setRuleOnPayload(MessageFieldNode node, Rule rule)} if setting rules for many nodes</b>
	 */
	public void setRuleOnPayload( Collection<PairValue<MessageFieldNode, Rule>> nodesAndRules) {
		setRule( RuleCacheConstants.PAYLOAD_QNODE_PROVIDER, nodesAndRules, RuleMatchingContexts.DEFAULT.asSet());
	}

	public void setRuleOnPayload( MessageFieldNode node, Rule rule) {
		setRule( RuleCacheConstants.PAYLOAD_QNODE_PROVIDER, node, rule, true, RuleMatchingContexts.DEFAULT.asSet());
	}

	public void setRuleOnPayload( MessageFieldNode node, Rule rule, boolean schemaLookup, Collection<RuleMatchingContext> ctxs) {
		setRule( RuleCacheConstants.PAYLOAD_QNODE_PROVIDER, node, rule, schemaLookup, ctxs);
	}

	public void setRuleOnSchema( MessageFieldNode node, Rule rule) {
		setRule( RuleCacheConstants.SCHEMA_QNODE_PROVIDER, node, rule, true, RuleMatchingContexts.DEFAULT.asSet());
	}

	/**
	 * Declares the field action rules declared in the rules for the given {@link QNode paths} on the cache with
	 * the given target.
	 *
	 * @param targetNamespace specifies the target namespace (and hence cache)
	 * @param rules with the collection of applicable rules
	 */
	public void setRuleOnSchemaPath(String targetNamespace, final Collection<PairValue<List<String>, Collection<Rule>>> rules) {
		backing.transform(targetNamespace, new Visitor<RuleCache>() {
			@Override
			public void visit(RuleCache cache) {
				for( PairValue<List<String>, Collection<Rule>> pair : rules) {
					final List<String> qnames = pair.getFirst();
					//TODO... this needs to be fixed as this is actually matching on qname...
					Path path = QPathMatchingStrategy.createPath( qnames.toArray( new String[ qnames.size()] ) );
					cache.setRule(path, pair.getSecond());
				}
			}
		});
	}

	public boolean hasDataMasks() {
		// True when any rule has a context equal to or a supertype of DATA_MASKING.
		return !getRules(DataMaskRuleMatchingContexts.DATA_MASKING).isEmpty();
	}

	static void setInstanceForTesting( RuleCacheRegistry instance ) {
		// Replaces the shared instance for every later getInstance caller.
		INSTANCE = instance;
	}
}
