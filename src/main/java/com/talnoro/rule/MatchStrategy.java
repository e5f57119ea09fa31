/*
 * Contract for a collection of rules tied to message nodes. Rules are set by node or by path and
 * looked up per node. They are removed by predicate, or when their context falls outside a given
 * set of root nodes, and are saved to and restored from a Config.
 */
package com.talnoro.rule;

import com.talnoro.config.Config;
import com.google.common.base.Predicate;

import java.util.Collection;

public interface MatchStrategy {

	void deleteWhere(Predicate<RuleMatchingContext> predicate);

	/**
	 * Deletes any rules within this collection that have a context that is not
	 * within the root messages.
	 *
	 * @param allNodes
	 *            the nodes representing the root messages - a rule whose
	 *            context is not among them will be deleted. Must be not
	 *            <code>null</code>.
	 */
	void deleteOrphans(Iterable<QNode> allNodes);

	Collection<Rule> getRules(QNode node);

	/**
	 * @param nodeIds
	 *            the nodes representing the root messages to check, must be
	 *            not <code>null</code>.
	 * @return <code>true</code> if any of the rules in this collection have a
	 *         context that is not within the root messages.
	 */
	boolean hasOrphanRules(Iterable<QNode> nodeIds);

	boolean hasRules();

	void setRule(Path path, Rule rule, Collection<RuleMatchingContext> allContexts);

	void setRule(QNode node, Rule rule, Collection<RuleMatchingContext> allContexts);

	void restoreState(Config config);

	Config saveState(Config config);

}
