/*
 * Names reusable Guava predicates that classify message nodes by flags or by their field actions.
 * Most action checks reject container nodes first, then scan one action group for an enabled
 * entry; group 0 holds value actions, 1 validations and 2 stores. The constants keep no state,
 * though HAS_ACTIVE_RULE depends on the shared rule cache registry.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.rule.RuleCacheRegistry;
import com.google.common.base.Predicate;

import java.util.HashSet;
import java.util.Set;

public enum MessageFieldNodePredicates implements Predicate<MessageFieldNode> {

    HAS_ACTIVE_RULE {
        @Override
        public boolean apply(final MessageFieldNode t) {
            // True whenever the registry reports any enabled rule for this node's payload.
            if (RuleCacheRegistry.getInstance().getEnabledRuleOnPayload(t) != null) {
                return true;
            }
            return false;
        }
    },
    EXCLUDE_REPEATING {
        @Override
        public boolean apply(final MessageFieldNode t) {
            // Defined through IS_REPEATING so the pair can never disagree; the later constant is
            // reached at call time, not during enum setup.
            return !IS_REPEATING.apply(t);
        }
    },
    IS_REPEATING {
        @Override
        public boolean apply(final MessageFieldNode t) {
            return t.isRepeatingNode();
        }
    },
    SCHEMA_ERROR {
        @Override
        public boolean apply(final MessageFieldNode t) {
            return !t.isMatchesSchema();
        }
    },
    IS_FILTERING {
        @Override
        public boolean apply(final MessageFieldNode t) {
            if (t.isMessage()) {
                return false;
            }

            // One enabled filter action is enough; disabled ones are ignored.
            for (final FieldAction filterAction : t.getFilterActionGroup()) {
                if (filterAction.isEnabled()) {
                    return true;
                }
            }
            return false;
        }
    },
    IS_VALIDATING {
        @Override
        public boolean apply(final MessageFieldNode t) {
            if (t.isMessage()) {
                return false;
            }

            // must have validations
            final FieldActionGroup asserts = t.getFieldActionGroup().getActionsOfType(FieldAction.VALIDATE);
            // Only enabled actions of type 5 or 6 count. Example: an enabled type 3 alone gives
            // false; a disabled type 5 then an enabled type 6 gives true.
            for (final FieldAction assertAction : asserts) {
                final int actionType = assertAction.getActionType();
                if (isTypeToIgnore(actionType))
                    continue;

                if (assertAction.isEnabled())
                    return true;
            }
            return false;
        }

        // only action types 5 and 6 are taken into account
        private boolean isTypeToIgnore(final int actionType) {
            if (actionType != 6 && actionType != 5)
                return true;
            return false;
        }
    },
    IS_VALIDATING_IGNORE_NON_TAGGED_EQUALITIES {
        @Override
        public boolean apply(final MessageFieldNode t) {
            if (t.isMessage()) {
                return false;
            }

            // must have validations
            final FieldActionGroup asserts = t.getFieldActionGroup().getActionsOfType(FieldAction.VALIDATE);
            // The opposite choice to IS_VALIDATING, which counts only those two types.
            for (final FieldAction assertAction : asserts) {
                final int actionType = assertAction.getActionType();
                // action types 5 and 6 are skipped
                if (isTypeToIgnore(actionType))
                    continue;

                // The first enabled counted action settles the result. Example: an enabled
                // untagged EqualityAction followed by an enabled tagged action gives false.
                if (assertAction.isEnabled()) {

                    // an equality only counts when it has tags
                    if (assertAction instanceof EqualityAction) {
                        // A fresh set per check, so only this action's tags are weighed.
                        final Set<String> tags = new HashSet<>();
                        assertAction.getTagNames(tags);
                        return !tags.isEmpty();
                    }

                    return true;
                }
            }

            return false;
        }

        // Each constant body is its own class, so this helper is separate from the one in
        // IS_VALIDATING and returns the inverse answer.
        private boolean isTypeToIgnore(final int actionType) {
            if (actionType == 6 || actionType == 5)
                return true;
            return false;
        }
    },
    IS_STORING {
        @Override
        public boolean apply(final MessageFieldNode t) {
            // Unlike the other action checks, container nodes are not rejected, so a message node
            // with an enabled store counts.
            final FieldActionGroup stores = t.getFieldActionGroup().getActionsOfType(FieldAction.STORE);
            for (final FieldAction storeAction : stores) {
                if (storeAction.isEnabled()) {
                    return true;
                }
            }
            return false;
        }
    },
    IS_MODIFYING {
        @Override
        public boolean apply(final MessageFieldNode t) {
            if (t.isMessage()) {
                return false;
            }

            // must have values
            final FieldActionGroup value = t.getFieldActionGroup().getActionsOfType(FieldAction.VALUE);
            // Any enabled value action makes the node modifying, tagged or not.
            for (final FieldAction valueAction : value) {
                if (valueAction.isEnabled())
                    return true;
            }
            return false;
        }
    },
    IS_MODIFYING_IGNORE_NON_TAGGED_VALUES {
        @Override
        public boolean apply(final MessageFieldNode t) {
            if (t.isMessage()) {
                return false;
            }

            // must have values
            final FieldActionGroup value = t.getFieldActionGroup().getActionsOfType(FieldAction.VALUE);
            for (final FieldAction valueAction : value) {
                // As with equalities above, the first enabled action decides: a ValueAction counts
                // only with tags, any other action class counts regardless.
                if (valueAction.isEnabled()) {

                    // a value action only counts when it has tags
                    if (valueAction instanceof ValueAction) {
                        final Set<String> tags = new HashSet<>();
                        valueAction.getTagNames(tags);
                        return !tags.isEmpty();
                    }

                    return true;
                }
            }
            return false;
        }
    },
}
