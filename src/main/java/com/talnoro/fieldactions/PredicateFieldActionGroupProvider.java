/*
 * Collects a node's actions that pass a predicate into a new group, with one predicate for filter
 * actions and one for field actions. Filter actions are added first, then field actions, each in
 * the node's own order.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.MessageFieldNode;

import java.util.function.Predicate;

/**
 * <p>
 * Gathers actions according to a pair of predicates: one applied to the
 * node's filter actions and one applied to its field actions. A
 * <code>null</code> predicate skips the corresponding group.
 * </p>
 */
class PredicateFieldActionGroupProvider implements FieldActionGroupProvider {
    /**
     * Applied to the node's field action group; null leaves that group out entirely.
     */
    private final Predicate<? super FieldAction> fieldActionGroup;
    /**
     * Applied to the node's filter action group; null leaves that group out entirely.
     */
    private final Predicate<? super FieldAction> filterActionGroup;

    PredicateFieldActionGroupProvider(
            final Predicate<? super FieldAction> fieldActionGroup,
            final Predicate<? super FieldAction> filterActionGroup) {
        this.fieldActionGroup = fieldActionGroup;
        this.filterActionGroup = filterActionGroup;
    }

    @Override
    public String toString() {
        return "PredicateFieldActionGroupProvider [fieldActionGroup=" + this.fieldActionGroup + ", filterActionGroup=" + this.filterActionGroup + "]";
    }

    @Override
    public FieldActionGroup from(final MessageFieldNode node) {
        // A new group is built on every call, so the node's own groups are never modified through
        // it.
        final FieldActionGroup target = new FieldActionGroup();

        if (this.filterActionGroup != null) {
            for (FieldAction fieldAction: node.getFilterActionGroup()) {
                if (this.filterActionGroup.test(fieldAction)) {
                    target.add(fieldAction);
                }
            }
        }

        if (this.fieldActionGroup != null) {
            for (FieldAction fieldAction: node.getFieldActionGroup()) {
                if (this.fieldActionGroup.test(fieldAction)) {
                    target.add(fieldAction);
                }
            }

            return target;
        }

        return target;
    }
}
