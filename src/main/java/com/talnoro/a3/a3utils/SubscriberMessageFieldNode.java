/*
 * A message field node whose action factory enables validation by default. Its filter action group
 * can be supplied by a rule cache. createNew builds further subscriber nodes that share this
 * node's tree context.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.rule.RuleCacheRegistry;
import com.talnoro.type.Type;
import com.talnoro.utils.HeterogeneousContainer;

/**
 * A SubscriberMessageFieldNode derives from MessageFieldNodeImpl.
 * 
 * It configures the fields to be automatically validated by default.
 * 
 */
public class SubscriberMessageFieldNode extends MessageFieldNodeImpl {

	protected SubscriberMessageFieldNode() {
	}

	protected SubscriberMessageFieldNode(final String name, final Type type) {
		super(name, type);
	}

	protected SubscriberMessageFieldNode(final HeterogeneousContainer context) {
		super(context);
	}

	@Override
	public FieldActionFactory getFieldActionFactory() {

		return InboundFieldActionFactory.DEFAULT_VALIDATION_ENABLED;
	}

	@Override
	protected MessageFieldNode createNew() {
		// Nodes created through createNew share this node's tree context and stay subscriber
		// nodes.
		return new SubscriberMessageFieldNode(getTreeContext());
	}

	@Override
	public FieldActionGroup getFilterActionGroup() {
		if (isRuleLookupEnabled()) {
			// With rule lookup on, the registry is given this node and the inherited group and
			// returns the group to use.
			return RuleCacheRegistry.getInstance().getFilterActionsOfPayload(this, super.getFilterActionGroup());
		} else {
			return super.getFilterActionGroup();
		}
	}

	@Override
	protected FieldActionGroup getFieldActionGroupForCategory(final FieldActionCategory category) {
		// FILTER requests are sent through getFilterActionGroup so that category-based lookups
		// also get the rule-cache result.
		if (FieldActionCategory.FILTER.equals(category)) {
			return getFilterActionGroup();
		}
		return super.getFieldActionGroupForCategory(category);
	}

}
