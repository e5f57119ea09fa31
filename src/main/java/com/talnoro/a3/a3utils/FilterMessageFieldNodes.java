/*
 * Rewrites a copied message tree into a filter tree by deciding, node by node, which nodes get
 * filter actions. createFilterStrategy returns either NONE, under which nothing is filterable, or
 * a HierarchicalFilterStrategy. The mapping asks each strategy for a child strategy through
 * forChildren and maps each node through mapPubToFilter or mapSubToFilter. Those methods copy the
 * node, ask isFilterable and move or create actions in its filter group to match. Child strategies
 * report their results back to the strategy that created them, so a filterable descendant stops
 * its ancestors from also becoming filters. toFilter, disableAllFilters and adapt apply this to
 * whole trees or to schema wizard runs.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.AbstractSchemaWizardAction;
import com.talnoro.a3.a3GUI.editor.messageeditor.actions.schemawizard.ISchemaWizardRunner;
import com.talnoro.a3.path.QNameUtils;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.validate.DoesExistAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.name.NameAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.validate.type.TypeAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;

/**
 * Strategies, utilities and processing algorithms to enhance the filtering functionality of
 * {@link FilterMessageFieldNode} instances.
 * <p>
 * The constructed filter expressions will depend on the algorithm used to generate filters from a source message.
 * <p>
 * The principal entry point is {@link #createFilterStrategy(MessageFieldNode)} but there are several other public
 * actions available.
 * <p>
 * Mappable nodes are:
 * <ul>
 * <li>Mandatory
 * <li>Non-<code>null</code>
 * <li>Containers but only if none of their descendants are mappable
 * <li>Leaf nodes without an enabled store action that are neither namespaces nor publish tags
 * <li>Leaf nodes with an enabled filter, or with an enabled expression that is non-empty
 * </ul>
 */
public class FilterMessageFieldNodes {
    /**
     * Decides filterability bottom-up: a container only qualifies when nothing below it does. Each
     * instance is linked to the strategy whose forChildren created it and reports its isFilterable
     * results there through cascade.
     */
    private static class HierarchicalFilterStrategy extends FilterStrategy {
        /**
         * Nodes already found not filterable under a child strategy, so
         * isContainerWithDescendantFilter does not evaluate them again; compared by identity so
         * distinct nodes never merge into one entry.
         */
        private final Collection<MessageFieldNode> childrenSeen = Collections.<MessageFieldNode> newSetFromMap(new IdentityHashMap<MessageFieldNode, Boolean>());
        /**
         * Set once any node evaluated under a child strategy is filterable; it applies only to
         * filterContainer, and setting it clears childrenSeen.
         */
        private boolean descendantHasFilter = false;
        /**
         * The node whose filterable descendant last set descendantHasFilter.
         */
        private MessageFieldNode filterContainer;
        /**
         * Null for a top-level strategy, whose results are reported to nobody.
         */
        private final HierarchicalFilterStrategy parent;

        private HierarchicalFilterStrategy(HierarchicalFilterStrategy parent) {
            this.parent = parent;
        }

        /**
         * Returns result unchanged after reporting it upward. A true result climbs through each
         * ancestor whose flag is not yet set for its container, setting the flag and clearing the
         * seen set. A false result only adds the node to the parent's seen set, and nothing is
         * recorded once the parent's flag is already set for the same container.
         */
        private boolean cascade(MessageFieldNode source, boolean result) {
            if (parent != null && !parent.hasDescendantFilter(source.getParent())) {
                if (result) {
                    parent.cascade(source.getParent(), true);
                    parent.descendantHasFilter = true;
                    parent.filterContainer = source.getParent();
                    parent.childrenSeen.clear();
                } else {
                    parent.childrenSeen.add(source);
                }
            }
            return result;
        }

        @Override
        public FilterStrategy forChildren(MessageFieldNode source) {
            // A leaf has no children, so it gets NONE; otherwise the child strategy has this as
            // its parent, or is NONE if source itself is optional, since with a parent given only
            // source is checked.
            return source.getChildCount() == 0 ? FilterStrategy.NONE : FilterMessageFieldNodes.createFilterStrategy(this, source);
        }

        private boolean hasDescendantFilter(MessageFieldNode container) {
            return descendantHasFilter && filterContainer == container;
        }

        private boolean isContainerWithDescendantFilter(MessageFieldNode source) {
            if (hasDescendantFilter(source)) {
                return true;
            }
            // Works on a copy so removeAll leaves the node's own child list untouched.
            List<MessageFieldNode> children = new ArrayList<MessageFieldNode>(source.getChildren());
            children.removeAll(childrenSeen);
            // Every child is already known not to be filterable, so no descendant filter is
            // possible.
            if (children.isEmpty() ){
                return false;
            }
            FilterStrategy strategy = forChildren(source);
            if (strategy == FilterStrategy.NONE ) {
                return false;
            }
            // Each remaining child is evaluated under the child strategy, and its result cascades
            // back into this strategy's flag; the loop stops at the first child that sets it.
            for(MessageFieldNode child : children) {
                strategy.isFilterable(child);
                if (hasDescendantFilter(source)) {
                    break;
                }
            }
            return hasDescendantFilter(source);
        }

        @Override
        public boolean isFilterable(MessageFieldNode source) {
            // Example: a mandatory container A holding a mandatory leaf B with an enabled filter
            // action. The child strategy finds B filterable, cascade sets descendantHasFilter
            // here, and A is not filterable, so the filter stays on B alone.
            return cascade(source, !source.isOptional() &&
                    (source.getChildCount() == 0 ? isFilterLeaf(source) : !isContainerWithDescendantFilter(source)));
        }
    }

    /**
     * The base strategy: isFilterable is always false and forChildren returns this, so NONE covers
     * a whole subtree. The mapping hooks copy the node and then rewrite its actions using
     * isFilterable.
     */
    public static class FilterStrategy extends DefaultFieldActionMappingStrategy {
        /** A strategy under which no node is filterable. */
        public static final FilterStrategy NONE = new FilterStrategy();

        /**
         * A tag expression action counts only when its expression is non-blank, and null
         * comparison or null value actions never count; any other action does.
         */
        private static boolean isNotNull(FieldAction primaryAction) {
            if(primaryAction instanceof TagExpressionAction) {
                return StringUtils.isNotBlank(((TagExpressionAction)primaryAction).getExpression());
            }
            if(primaryAction instanceof IsNullEqualityAction || primaryAction instanceof NullValueAction) {
                return false;
            }
            return true;
        }

        /**
         * Prepares a copied publisher node. The filter group is cleared, every outer type 0 action
         * is taken out of the field group while one is kept as primary, outer type 1 actions are
         * disabled, and any outer type 2 action sets hasStores.
         */
        private static void modifyPublishActions(MessageFieldNode target, boolean needsFilter) {
            FieldActionGroup filters = target.getFilterActionGroup();
            filters.clear();
            boolean hasStores = false;
            FieldAction primary = null;
            for(Iterator<FieldAction> actions = target.getFieldActionGroup().iterator(); actions.hasNext(); ) {
                final FieldAction action = actions.next();
                switch(action.getOuterType()) {
                    case 0:
                        // Example: for disabled X, enabled Y and enabled Z in that order, X is
                        // taken first, Y replaces it for being enabled, and Z does not replace Y.
                        if(primary == null || !primary.isEnabled() && action.isEnabled()) {
                            primary = action;
                        }
                        actions.remove();
                    break;
                    case 1:
                        action.setEnabled(false);
                    break;
                    case 2:
                        hasStores = true;
                    break;
                }
            }

            // A node with stores gets nothing more. A namespace takes the primary's tag expression
            // as its own expression. A filterable node gets an equality filter on that expression
            // when the primary is an enabled tag expression on a leaf, and an existence check
            // otherwise. A node that is not filterable hands an enabled primary to
            // mapPublishToStore.
            if(!hasStores) {
                if(isNamespace(target)) {
                    if(primary instanceof TagExpressionAction) {
                        TagExpressionAction xmlns = (TagExpressionAction)primary;
                        target.setExpression(xmlns.getExpression(), target.getType());
                    }
                } else if(needsFilter) {
                    final FieldAction action;
                    if(primary instanceof TagExpressionAction && primary.isEnabled() && target.isLeaf()) {
                        action = new EqualityAction(((TagExpressionAction) primary).getExpression());
                    } else {
                        action = new DoesExistAction();
                    }
                    action.setEnabled(true);
                    target.getFilterActionGroup().add(action);
                } else if(primary != null && primary.isEnabled()) {
                    mapPublishToStore(primary, target.getFieldActionGroup());
                }
            }
            // Runs on the pruned field group, after every outer type 0 action has been removed.
            target.ensureActionDefaults(target.getFieldActionGroup());
        }

        /**
         * Moves enabled outer type 1 actions into the filter group. When the node is not
         * filterable they are all disabled and none is copied. Otherwise the primary is cloned
         * into filters and kept disabled, NameAction and TypeAction are disabled without being
         * copied, and any other action is cloned into filters and removed. Disabled actions and
         * other outer types are left alone.
         */
        private static void modifySubscriberActions(MessageFieldNode target, boolean needsFilter) {
            FieldActionGroup filters = target.getFilterActionGroup();
            filters.clear();

            // Read once, before any removal, so each identity check compares against the same
            // object.
            final FieldAction primary = target.getPrimaryAction();
            for(ListIterator<FieldAction> actions = target.getFieldActionGroup().listIterator(); actions.hasNext(); ) {
                final FieldAction action = actions.next();
                if(action.getOuterType()==FieldAction.VALIDATE && action.isEnabled()) {
                    if(!needsFilter) {
                        action.setEnabled(false);
                    } else if(action == primary) {
                        filters.add(action.cloneAction());
                        action.setEnabled(false);
                    } else if(action instanceof NameAction || action instanceof TypeAction) {
                        action.setEnabled(false);
                    } else {
                        filters.add(action.cloneAction());
                        // Removing through the iterator keeps the loop valid while the group
                        // shrinks.
                        actions.remove();
                    }
                }
            }
        }

        @Override
        public FilterStrategy forChildren(MessageFieldNode source) {
            return this;
        }

        public boolean isFilterable(MessageFieldNode source) {
            return false;
        }

        /**
         * The exclusions are checked first, so an enabled filter action on a null, stored,
         * namespace or publish tag node never makes it a filter. The primary action is
         * dereferenced, so it must not be null here.
         */
        protected boolean isFilterLeaf(MessageFieldNode source) {
            if(source.isNull()) {
                return false;
            } else if(Iterables.any(source.getFieldActionGroup(), Predicates.and(Predicates.instanceOf(StoreAction.class), MessageFieldNodes.ENABLED))) {
                return false;
            } else if(isNamespace(source)) {
                return false;
            } else if(isPublishTag(source)) {
                return false;
            }
            for(FieldAction fa : source.getFilterActionGroup()) {
                if(fa.isEnabled()) {
                    return true;
                }
            }
            FieldAction primaryAction = source.getPrimaryAction();
            if(primaryAction.isEnabled() && isNotNull(primaryAction)) {
                return true;
            }
            return false;
        }

        /**
         * A node counts as a namespace if QNameUtils marks it as a declaration or the
         * schema-specific check below matches.
         */
        protected static boolean isNamespace(MessageFieldNode source) {
            return QNameUtils.isNamespaceDeclaration(source) ||
                    isSwiftNamespace(source);
        }

        /**
         * Only nodes whose schema name equals the literal are checked, first by meta type and then
         * by name.
         */
        private static boolean isSwiftNamespace(MessageFieldNode source) {
            if("SWIFT (ISO 15022)".equals(source.getSchemaName())) {
                return isSwiftNamespace(source.getMetaType()) || isSwiftNamespace(source.getName());
            }
            return false;
        }

        private static boolean isSwiftNamespace(String metaType) {
            // Null-safe: true for either of the two exact codes or any value starting with the
            // prefix.
            return metaType != null && ("16R".equals(metaType) || "16S".equals(metaType) || metaType.startsWith("15"));
        }

        @Override
        protected void mapPubToFilter(MessageFieldNode source, MessageFieldNode target) {
            // The copy comes first so the action rewrite works on the target's own copied actions.
            copy(source, target);
            modifyPublishActions(target, isFilterable(source));
        }

        @Override
        protected void mapSubToFilter(MessageFieldNode source, MessageFieldNode target) {
            copy(source, target);
            modifySubscriberActions(target, isFilterable(source));
        }
    }

    private static FilterStrategy createFilterStrategy(HierarchicalFilterStrategy parent, MessageFieldNode source) {
        // Without a parent strategy, every ancestor must be mandatory too
        do {
            if(source.isOptional()) {
                return FilterStrategy.NONE;
            }
            source = source.getParent();
        } while(parent == null && source != null);
        // Reached only when every checked node was mandatory.
        return new HierarchicalFilterStrategy(parent);
    }

    /**
     * Constructs a strategy for building filters from the <code>node</code> argument.
     * @param node
     *            Not <code>null</code> non-message node
     */
    public static FilterStrategy createFilterStrategy(MessageFieldNode node) {
        // With no parent, source and every ancestor must be mandatory, so a mandatory field inside
        // an optional group gets NONE.
        return createFilterStrategy(null, node);
    }

    /**
     * Constructs a new filter {@link MessageFieldNode} from a message node by copying <code>in</code>
     * into a new {@link FilterMessageFieldNode}.
     * @param in
     *            Not <code>null</code> message node
     * @return a filter hierarchy
     */
    public static MessageFieldNode toFilter(MessageFieldNode in) {
        final MessageFieldNode out = new FilterMessageFieldNode();
        // Because out is a FilterMessageFieldNode, copyOf sends any non-filter source through
        // createFilterStrategy.
        out.copyOf(in);
        return out;
    }

    /**
     * A utility which disables all filters in a filter node's hierarchy.
     * @param node
     *            Not <code>null</code> filter node
     */
    public static void disableAllFilters(MessageFieldNode node) {
        // The filter groups of publisher nodes are not touched, but recursion still visits the
        // children of every node.
        if (!node.isPublisher()) {
            for(FieldAction fa : node.getFilterActionGroup()) {
                fa.setEnabled(false);
            }
        }
        for(MessageFieldNode child : node.getChildren()) {
            disableAllFilters(child);
        }
    }

    /**
     * Transforms a standard {@link AbstractSchemaWizardAction.Evaluation} implementation to one that takes into account that
     * it will run on a filter hierarchy.
     * <p>
     * In particular it augments the <code>delegate</code> with the following behaviour:
     * <ul>
     * <li>Before running the evaluation copy any filters onto a node without an expression as its
     * expression.
     * <li>If the evaluation is successful: the filters are rebuilt from the node hierarchy
     * <li>If the evaluation is unsuccessful: the node's previous expression is restored
     * </ul>
     * @param node
     *            Not <code>null</code> filter node associated with the <code>delegate</code>
     * @param delegate
     *            Not <code>null</code> evaluation to augment
     * @return Not <code>null</code> adapted evaluation
     */
    public static AbstractSchemaWizardAction.Evaluation adapt(final MessageFieldNode node, final AbstractSchemaWizardAction.Evaluation delegate) {
        // The evaluation works on the node passed to runWizard, not on the one passed to adapt.
        return new AbstractSchemaWizardAction.Evaluation() {
            @Override
            public boolean runWizard(ISchemaWizardRunner schemaPopupMenuProvider, MessageFieldNode node, MessageTree tree, Envelope<MessageFieldNode> message) {
                boolean changed = false;
                final String expression = MessageFieldNodes.getPreciseExpression(node);
                // Only a non-publisher, non-message node with a blank expression takes its filter
                // text, so the wizard sees the filtered value.
                if (!node.isPublisher() && !node.isMessage()  && StringUtils.isBlank(expression)) {
                    final String filter = node.getExpression(node.getFilterActionGroup());
                    if(StringUtils.isNotBlank(filter)) {
                        node.setExpression(filter, node.getType());
                        changed = true;
                    }
                }

                boolean success = false;
                try {
                    // success is assigned inside the return so the finally block sees the outcome;
                    // if the delegate throws, it stays false and the old expression is restored.
                    return success = delegate.runWizard(schemaPopupMenuProvider, node, tree, message);
                } finally {
                    if(changed) {
                        if(success) {
                            // The old filters are dropped and rebuilt for the whole subtree under
                            // a fresh top-level strategy.
                            node.getFilterActionGroup().clear();
                            fixFilters(node, FilterMessageFieldNodes.createFilterStrategy(node));
                        } else {
                            node.setExpression(expression, node.getType());
                        }
                    }
                }
            }

            // Children are mapped first, so their results have already cascaded into s by the time
            // s.isFilterable(node) runs, and they are not evaluated again.
            private void fixFilters(MessageFieldNode node, FilterStrategy s) {
                final FilterStrategy t = s.forChildren(node);
                for(MessageFieldNode c : node.getChildren()) {
                    fixFilters(c, t);
                }
                // Enabled first because modifySubscriberActions only looks at enabled actions, so
                // the primary can be cloned into the filters when the node is filterable.
                node.getPrimaryAction().setEnabled(true);
                s.mapSubToFilter(node, node);
            }
        };
    }
}
