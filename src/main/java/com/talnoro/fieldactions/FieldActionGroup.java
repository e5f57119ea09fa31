/*
 * An ordered list of field actions that drops nulls on add and can be cloned, filtered by outer
 * type, saved to and restored from Config trees, and run against message objects. saveState writes
 * one child config per action, and restoreState rebuilds actions from those children through
 * MessageFieldActionFactory. process walks the list once for each category in the context's action
 * flags and runs only the actions whose outer type matches that category. All actions in one call
 * share a single node cache. get and remove are overridden to return null instead of throwing on
 * bad indexes.
 */
package com.talnoro.fieldactions;

import com.talnoro.config.Config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Predicate;

/**
 * This class represents a group of field actions.
 *
 *
 */
public class FieldActionGroup extends ArrayList<FieldAction> {
	/**
	 * The public config name value for this class
	 */
	public static final String FIELD_ACTION_GROUP = "fieldActionGroup";

	public static final String FILTER_ACTION_GROUP = "filterActionGroup";

	/**
     * Creates an empty field action group.
     */
    public FieldActionGroup() {
        super(5);
    }

    /**
     * Creates a field action group by cloning the actions in
     * <code>fieldActions</code>.  The actions are cloned so that they can be safely
     * added to another treenode.
     * @param fieldActions the actions to be cloned and added to the group
     */
    public FieldActionGroup(final Collection<? extends FieldAction> fieldActions) {
        // The extra slot leaves room for one more action without resizing. Null entries in the
        // source are dropped, so the group can end up smaller than the source.
        super(fieldActions.size() + 1);
        for(final FieldAction fa: fieldActions) {
            if(fa != null) {
                super.add(fa.cloneAction());
            }
        }
    }

    /**
     * Creates a field action group by cloning the actions in
     * <code>fieldActions</code>.  The actions are only cloned if <code>filter</code>
     * returns true when passed by the field action in <code>fieldActions</code>.
     * @param fieldActions the actions to be cloned and added to the group
     */
    public FieldActionGroup(final Collection<? extends FieldAction> fieldActions, final Predicate<FieldAction> filter) {
        super(fieldActions.size() + 1);
        for (final FieldAction fa : fieldActions) {
            // Only the elements the predicate accepts are cloned, and the source order is kept.
            if (filter.test(fa)) {
                super.add(fa.cloneAction());
            }
        }
    }

    /**
     * @param expectedSize the expected size of the group
     * @see FieldActionGroup#FieldActionGroup()
     */
    public FieldActionGroup(final int expectedSize) {
        super(expectedSize);
    }

    /**
     * Appends the new FieldAction to the end of the field action list.
     * @param fieldAction the new FieldAction to be appended to the FieldActionGroup.
     * @return true if the action is added to the group, false if it is null.
     */
    @Override
    public boolean add(final FieldAction fieldAction) {
        // Refusing null here keeps the list free of nulls, which process, toString and
        // getActionsOfType rely on because they call methods on every element.
        if(fieldAction != null) {
            return super.add(fieldAction);
        } else {
            return false;
        }
    }

    /**
     * Adds the new FieldAction to the start of the field action list.
     * @param fieldAction the new FieldAction to be appended to the FieldActionGroup.
     */
    public void addFirstFieldAction(final FieldAction fieldAction) {
        // The null check is done here because the indexed add inherited from ArrayList is not
        // overridden and would accept null.
        if(fieldAction != null) {
            add(0, fieldAction);
        }
    }

    /**
     * Adds the new FieldAction if an equal one does not already exist, otherwise
     * updates the enabled state of the existing one.
     * @param action the FieldAction to be added
     */
    public void addUniqueAction(final FieldAction action) {
        // indexOf uses FieldAction.equals, so an equal but distinct action counts as already
        // present. In that case only its enabled flag is copied, and the passed object itself is
        // not stored.
        final int existIndex = indexOf(action);

        if(existIndex < 0) {
            add(action);
        } else {
            get(existIndex).setEnabled(action.isEnabled());
        }
    }

    /**
     * The method allows for the replacement of one action with another in a {@link FieldActionGroup}. If the {@link FieldActionGroup}
     * contains <strong>replacedAction</strong>, that action will be removed from the {@link FieldActionGroup} and the action passed
     * to this method will be added. If <strong>action</strong> already exists in the {@link FieldActionGroup} simply update its enabled state.
     *
     * @param action the action to replace the existing action
     * @param replacedAction the action to remove
     */
    public void addUniqueActionReplaceAction(final FieldAction action, final FieldAction replacedAction){
        // Removal happens first. So if replacedAction equals action, the old entry is dropped and
        // action is then appended at the end rather than updated in place.
        final int existIndex = indexOf(replacedAction);

        if (existIndex >= 0){
            remove(existIndex);
        }

        addUniqueAction(action);
    }

    /**
     * Create a new clone of the FieldActionGroup.
     * @return the cloned FieldActionGroup
     */
    public FieldActionGroup cloneActionGroup() {
    	// This goes through the copying constructor, so every action is cloned with cloneAction
    	// and the new group shares no action objects with this one.
    	return new FieldActionGroup(this);
    }

    /**
     * Returns the element at the specified position in this list or null if it does not exist.
     * @param index - index of the element to return.
     * @return the FieldAction for the given index.
     */
    @Override
    public FieldAction get(final int index) {
    	// Negative or too-large indexes give null instead of an exception, so a caller whose index
    	// may be invalid must check the result for null.
    	try{
    		return super.get(index);
    	}catch( final IndexOutOfBoundsException e){
    		return null;
    	}
    }

    /**
     * Gets all of the actions of the given type from the group.
     * @param outerType the type (MODIFY, STORE or VALIDATE) of the actions to be extracted
     */
    public FieldActionGroup getActionsOfType(final int outerType) {
    	// The result holds the same action objects, not clones, so changes to them also change
    	// this group's entries.
    	final FieldActionGroup actions = new FieldActionGroup();

    	for(final FieldAction fieldAction : this){
    		if(fieldAction.getOuterType() == outerType){
    			actions.add(fieldAction);
    		}
    	}

    	return actions;
    }

    public void saveState(final Config config) {
        saveState(this, config, FIELD_ACTION_GROUP);
    }

    public void saveState(final Config config, final String name) {
        saveState(this, config, name);
    }

    /**
     * Save out all actions in the given group.  The config name of <code>config</code>
     * is set to the given name.
     * @param fields
     * @param config
     * @param name
     */
    public static void saveState(final Collection<? extends FieldAction> fields, final Config config, final String name) {
        // Each action writes into its own fresh child created from config, and the children are
        // added in list order.
        config.setName(name);

        for(final FieldAction action : fields) {
            final Config child = config.createNew();

            action.saveState(child);

            config.addChild(child);
        }
    }

    public void process(final FieldActionProcessingContext context,
            final ActionResultCollection actionResultSet,
            final FieldActionObject sourceObject,
            final FieldActionObject inputObject) {
        // DELEGATE is the default predicate. The package-private overload lets callers in this
        // package pass a different filter.
        process(context, actionResultSet, sourceObject, inputObject, MessageActionProcessor.WalkController.DefaultActionPredicates.DELEGATE);
    }

    void process(final FieldActionProcessingContext context,
                final ActionResultCollection actionResultSet,
                final FieldActionObject sourceObject,
                final FieldActionObject inputObject,
                final Predicate<FieldAction> actionPredicate) {

        // An empty group returns before any result context is set.
        if (size() == 0) {
            return;
        }

        //If the action result set has not been specified replace with
        //No result set, actions have the option to ignore the result set.
        final ActionResultCollection actionsResultOrNull = actionResultSet == null ? ActionResultCollection.NONE : actionResultSet;

        // resumeAt only moves past a leading run of actions that already matched a category. For
        // example, with outer types [0, 0, 1] and categories 0 then 1, index 0 matches category 0
        // and resumeAt becomes 1. The scan for category 1 then starts at index 1.
        int resumeAt = 0;
        // One cache is created per call and shared by every action and category in that call, so
        // actions can reuse node lookups made by earlier actions.
        final Map<Object, Object> nodeCache = new HashMap<>(4);
        for (final FieldActionCategory cat : context.getActionFlags()) {
            // Results recorded by the following actions are tagged with this category.
            actionsResultOrNull.setContext(cat);
            final int max = size();
            for (int i = resumeAt; i < max; ++i) {
                final FieldAction fa = get(i);
                if (fa.getOuterType() != cat.getOuterType()) {
                    continue;
                }
                if (i == resumeAt) {
                    ++resumeAt;
                }
                // An action that fails the predicate has still advanced resumeAt above, so it is
                // not looked at again in later categories.
                if (actionPredicate.test(fa)) {
                    fa.process(context, actionsResultOrNull, sourceObject, inputObject, nodeCache);
                    // a processed action of outer type 0 ends this category
                    if (fa.getOuterType() == FieldAction.VALUE) {
                        // Only the scan for the current category stops; later categories still
                        // run.
                        break;
                    }
                }
            }
        }
    }
    /**
     * Removes the FieldAction at the given index.
     * @param index the index of the FieldAction to remove.
     */
    @Override
    public FieldAction remove(final int index) {
    	// An out-of-range index returns null and leaves the list unchanged.
    	if ( index >= 0 && index < size()) {
    		return super.remove(index);
    	}
    	else {
    		return null;
    	}
    }

    public void replace(final FieldAction action, final FieldAction replacementAction) {
    	// If action is absent, the replacement is appended. Otherwise it takes the same index, so
    	// the order is kept.
    	int index = indexOf(action);

    	if (index == -1) {
    		add(replacementAction);
    	}
    	else {
    		set(index, replacementAction);
    	}
    }

    /**
     * Restore a FieldActionGroup from the given config.
     * @param config
     */
    public void restoreState(final Config config) {
        restoreState(this, config);
    }

    /**
     * Restore a FieldActionGroup from the given config.
     * The collection is cleared and every action that can be created from a child of
     * <code>config</code> is added.
     *
     * @param fields
     * @param config
     */
    public static void restoreState(final Collection<? super FieldAction> fields, final Config config) {
        //clear first
        fields.clear();
        // The collection has already been cleared, so a null config leaves it empty.
        final Config cActions = config;
        if (cActions != null) {
            //add the actions
            final Iterator<Config> iter = cActions.getChildren().iterator();
            if (iter != null) {
                // add each restored action to the collection
                while (iter.hasNext()) {
                    final Config cChild = iter.next();
                    if (cChild != null) {
                        // Children that the factory cannot turn into an action are skipped, so the
                        // restored collection can hold fewer actions than config has children.
                        final FieldAction action = MessageFieldActionFactory.getFieldActionInstance(cChild);
                        if (action != null) {
                            fields.add(action);
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
    	final StringBuilder buffer = new StringBuilder();
    	for(final FieldAction fieldAction : this){
    		// Each action's text is followed by a newline, and an empty group gives an empty
    		// string.
    		buffer.append(fieldAction.toString() + "\n");
    	}
    	return buffer.toString();
    }

    public static void replaceWithClones(final Iterable<FieldAction> source, final Collection<FieldAction> target) {
        // Source and target must be different collections, because clearing a shared one would
        // leave nothing to copy.
        target.clear();
        for ( final FieldAction action : source ) {
            target.add( action.cloneAction() );
        }
    }

    public boolean isEquivalent(final FieldActionGroup group) {
    	// This is a set comparison that ignores order and repeat counts, so [a, a, b] is
    	// equivalent to [b, a].
    	if ( group != null && containsAll( group ) && group.containsAll( this ) ) {
    		return true;
    	}
    	return false;
    }

    /**
     * Convenience method to return the first FieldAction in the group.
     * If the group is empty this method will return <code>null</code>
     *
     * @return Returns the first {@link FieldAction} in the group, or <code>null</code> if the group is empty.
     */
    public FieldAction getFirst() {
        return isEmpty() ? null : get(0);
    }
}
