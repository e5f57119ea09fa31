/*
 * Takes a snapshot of a node's field actions in chosen categories and later merges them back into
 * the node's current FieldActionGroup. Each part groups the remembered actions by exact runtime
 * class. During apply, each current action in those categories is matched by class. A match is
 * replaced by the remembered action, and a tagged equality expression is kept when the received
 * literal still fits it. An unmatched action either consumes a remembered entry of an overwrite
 * type or is removed from the group, with a warning when it is of type 0. Whatever remembered
 * actions are left are then appended.
 */
package com.talnoro.a3.a3utils.message.repair.memento;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.message.repair.WarningHelper;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.validate.equality.EqualityAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.tags.TagUtils;
import com.talnoro.utils.PairValue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FieldActionMementoPartFactory implements MementoPartFactory {

    /**
     * EnumSet collapses duplicate categories; the same set is passed to every part this factory
     * creates.
     */
    private final Set<FieldActionCategory> categories;

    private FieldActionMementoPartFactory(final FieldActionCategory category,
            final FieldActionCategory... moreCategorys) {
        // At least one category is required. The constructor is private, so instances come only
        // from the static methods.
        this.categories = EnumSet.of(category, moreCategorys);
    }

    @Override
    public MementoPart create(MessageFieldNode mfn) {
        // Always returns a part, so every node in the snapshot gets one, even when its group has
        // no action in these categories.
        return new FieldActionMementoPart(mfn.getFieldActionGroup(), this.categories);
    }

    /**
     * Returns a factory for the VALUE, VALIDATE and STORE categories.
     */
    public static FieldActionMementoPartFactory forNonFilterCategories() {
        return new FieldActionMementoPartFactory(FieldActionCategory.VALUE, FieldActionCategory.VALIDATE,
                FieldActionCategory.STORE);
    }

    /**
     * Returns the factory for the given category/ies.
     */
    public static FieldActionMementoPartFactory forCategories(final FieldActionCategory category,
            final FieldActionCategory... moreCategories) {
        return new FieldActionMementoPartFactory(category, moreCategories);
    }

    /**
     * Actions are grouped by exact runtime class, and each list keeps them in group order. Every
     * list holds at least one action.
     */
    public static class FieldActionMementoPart implements MementoPart {
        private final Map<Class<? extends FieldAction>, List<FieldAction>> m_actionClassMap = new HashMap<Class<? extends FieldAction>, List<FieldAction>>();
        private final Set<FieldActionCategory> categories;

        /**
         * Creates a FieldActionMementoPart for the provided categories.
         *
         * @param faGroup
         *            the FieldActionGroup to scan.
         * @param categories
         *            required categories.
         */
        public FieldActionMementoPart(final FieldActionGroup faGroup, final Set<FieldActionCategory> categories) {
            this.categories = categories;
            // The break stores an action only once, even when it belongs to several of the
            // requested categories.
            for (FieldAction fa : faGroup) {
                for (FieldActionCategory category : categories) {
                    if (category.isCategoryOf(fa)) {
                        addFieldAction(fa);
                        break;
                    }
                }
            }
        }

        private void addFieldAction(final FieldAction fa) {
            List<FieldAction> list = m_actionClassMap.get(fa.getClass());
            if (list == null) {
                list = new ArrayList<FieldAction>();
                m_actionClassMap.put(fa.getClass(), list);
            }
            list.add(fa);
        }

        @Override
        public void apply(MessageFieldNode mfn, Collection<String> warnings) {
            FieldActionGroup fag = mfn.getFieldActionGroup();
            // process the FAG from the end to beginning
            for (int i = fag.size() - 1; i > -1; i--) {
                // apply each field action individually. Iterate backwards so index is maintained

                // The received FA is a new FA added to the current MFs FAG
                // It may over write the same one contained in the memento
                FieldAction receivedAction = fag.get(i);

                // applyAction may replace or remove the action at i, append to the group, or
                // consume entries from the map, so the loop reads the group fresh at each index.
                applyAction(fag, receivedAction, mfn, warnings);

            }

            // What is left in the map is all disjoint actions from what was received
            // add the whole of the remaining actions to the FAG
            for (List<FieldAction> actions : m_actionClassMap.values()) {
               // These are remembered classes that had no same-class action in the group. They are
               // appended in HashMap iteration order, which is not guaranteed to match their
               // original order.
               for (FieldAction faction : actions) {
                   fag.add(faction);
               }
            }


        }

        /**
         * Allows memento contents to be modified, for example if there are dependencies between
         * memento contents.
         * @param target class of FieldAction to be replaced in the Memento
         * @param source to be applied to the {@link MessageFieldNode}
         */
        public void replace(final Class<? extends FieldAction> target, final FieldAction source){
            // Drops every remembered action of the target class and stores source alone under its
            // own class, overwriting any list already held for that class. For example, replacing
            // class A with an action of class B leaves only that B under B.
            m_actionClassMap.remove(target);
            m_actionClassMap.put(source.getClass(), Collections.singletonList(source));
        }

        private void applyAction(final FieldActionGroup fag, final FieldAction receivedAction, final MessageFieldNode mfn, final Collection<String> warnings) {

            // Actions outside this part's categories are left untouched, and they never consume
            // map entries.
            if (!isOperatingOnActionsCategory(receivedAction)) {
                return;
            }

            if (wasPresentBeforeOverwrite(receivedAction)) {
                // get the matching one from what is left in the map
                List<FieldAction> actionsTobeAdded = m_actionClassMap.get(receivedAction.getClass());
                // the first element will replace the received
                final FieldAction faToBeAdded = actionsTobeAdded.get(0);
                // The first remembered action of the same class takes the received action's place,
                // and any further ones are appended to the group.
                replaceAction(fag, receivedAction, faToBeAdded, mfn, warnings);

                // other elements of this kind will just be added to the provided fag
                for (int j = 1; j < actionsTobeAdded.size(); j++) {
                    // Removing the entry stops these actions from being appended again by the
                    // final loop in apply.
                    fag.add(actionsTobeAdded.get(j));
                }

                // and it must be removed from the map as it has been replaced here
                m_actionClassMap.remove(receivedAction.getClass());

            } else  {

                // The received is-null check stays in the group, and any remembered EqualityAction
                // entry is dropped so that it is not appended at the end.
                if (receivedAction instanceof IsNullEqualityAction) {
                    // we must restore this if we had a different EqualityAction set on the memento
                    m_actionClassMap.remove(EqualityAction.class);
                } else {
                    Class<? extends FieldAction> overwriteFAClass;
                    // Only the first overwrite-type entry found is consumed, and the received
                    // action stays in the group. With several such entries, HashMap order decides
                    // which one is consumed.
                    if ((overwriteFAClass = getOverwriteFieldActionType()) != null) {
                        // remove this class operation, as we have already replaced it
                        m_actionClassMap.remove(overwriteFAClass);
                    } else if (receivedAction.getActionType() != 7) {

                        // Anything remaining in the received action group gets removed from the resultant
                        // FieldActionGroup,
                        // so disassociation with the tag happens in the resultant MFN
                        // Actions of type 7 are left in place

                        fag.remove(receivedAction);

                        // Check if we are destroying an equality action (type 0)
                        if (receivedAction.getActionType() == 0) {
                            // The warning records the node's path so the user can see which
                            // comparison was removed.
                            WarningHelper.addWarning(GHMessages.FieldActionMementoPartFactory_noEuqlityActionOverwrite,
                                    mfn, warnings);
                        }
                    }
                }

            }
        }

        /**
         * Checks whether the given FieldAction type overwrites others.
         */
        public static boolean isOverwriteFieldActionType(final int faType) {

            // Decides from an action's getActionType code alone; only the listed codes count as
            // overwriting.
            switch (faType) {

            case 1:
            case 2:
            case 3:
            case 4:
            case 8:
            case 9:
            case 11:
            case 12:
                return true;

            default:
                return false;
            }

        }

        /**
         * Looks only at the first action of each list. The non-empty check keeps get(0) in range.
         */
        private Class<? extends FieldAction> getOverwriteFieldActionType() {

            for (Map.Entry<Class<? extends FieldAction>, List<FieldAction>> entry : m_actionClassMap.entrySet()) {
                if (!entry.getValue().isEmpty()
                        && isOverwriteFieldActionType(entry.getValue().get(0).getActionType())) {
                    return entry.getKey();
                }
            }
            return null;

        }

        private boolean isOperatingOnActionsCategory(final FieldAction fa) {
            for (FieldActionCategory category : this.categories) {
                if (category.isCategoryOf(fa)) {
                    return true;
                }
            }

            return false;
        }

        private boolean wasPresentBeforeOverwrite(final FieldAction receivedAction) {

            // Lookup is by exact runtime class, so a subclass of a remembered action does not
            // count as present.
            if (m_actionClassMap.get(receivedAction.getClass()) != null) {
                return true;
            }

            return false;

        }

        /**
         * Replaces the received action with source action based on Class.
         */
        private void replaceAction(final FieldActionGroup fag, final FieldAction receivedAction, final FieldAction sourceAction, final MessageFieldNode mfn, final Collection<String> warnings) {

            // For equality actions, keep the old tagged expression if the received literal matches it

            if (receivedAction.getClass() == EqualityAction.class
                    && sourceAction.getClass() != IsNullEqualityAction.class) {
                // The remembered action's expression is changed in place before it goes into the
                // group, so the snapshot's own object now holds the resolved text.
                final String resolvedExpression = resolveExpression(
                        ((TagExpressionAction) receivedAction).getExpression(),
                        ((TagExpressionAction) sourceAction).getExpression(), mfn, warnings);
                ((TagExpressionAction) sourceAction).setExpression(resolvedExpression);
            }
            fag.replace(receivedAction, sourceAction);
        }

        private String resolveExpression(final String newExpression, final String oldExpression, final MessageFieldNode mfn, final Collection<String> warnings) {
            // When the old tagged expression still fits the new literal, the tagged form is kept
            // and a tag-present warning is added; otherwise the new text wins.
            if (doesExpressionMatchLiteral(oldExpression, newExpression)) {
                WarningHelper.addTagPresentWarning(mfn, warnings);
                return oldExpression;
            }
            return newExpression;
        }

        private static boolean doesExpressionMatchLiteral(final String oldExpression, final String receivedLiteral) {
            // An expression without tags never matches, so plain literals are always overwritten.
            if (!TagUtils.containsTags(oldExpression)) {
                return false;
            }

            final List<PairValue<String, Boolean>> tokens = TagUtils.parseTagString(oldExpression);
            int cursorPos = 0;
            // Tokens flagged true by parseTagString are skipped, so only the remaining tokens must
            // appear. For example, with tokens "id-", a flagged token and then "-end", the literal
            // "id-42-end" matches: "id-" is found at 0, and searching for "-end" from 3 finds it
            // at 5.
            for (PairValue<String, Boolean> p : tokens) {
                if (p.getSecond()) {
                    continue;
                }

                // The cursor moves past the end of each match, so later tokens cannot overlap
                // earlier ones; tokens "ab" and "b" do not both match in "ab".
                cursorPos = receivedLiteral.indexOf(p.getFirst(), cursorPos);
                if (cursorPos == -1) {
                    return false;
                }
                cursorPos += p.getFirst().length();
            }

            return true;
        }

    }

}
