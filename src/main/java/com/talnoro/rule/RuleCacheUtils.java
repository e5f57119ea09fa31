package com.talnoro.rule;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.schema.SchemaSource;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.utils.GeneralUtils;
import com.google.common.base.Predicate;

import java.io.File;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class RuleCacheUtils {

	public static File getBaseDirectory( TagDataStore tagDataStore, String rulesCacheFileURI) throws URISyntaxException {
     	// Tags are resolved before the string is turned into a file URI, and only the path part is
     	// kept.
     	return new File( new URI( "file", new TagDataStoreTagReplacer(tagDataStore).processTaggedString(rulesCacheFileURI).toString(), null).getPath());
	}

	public static boolean isFieldActionCategoryRuleCacheIgnored(MessageFieldNode node, FieldActionCategory category) {
		return GeneralUtils.contains(node.getFieldActionCategoryRuleCacheIgnores(), category);
	}

	/**
     * Adds the category to the rule cache ignores of the node,
     * however won't do anything if the category is already configured to be ignored.
     */
	public static void setFieldActionCategoryRuleCacheIgnore(MessageFieldNode node, FieldActionCategory category) {
		// Skipping when already present stops the category from being added twice.
		if (!isFieldActionCategoryRuleCacheIgnored(node, category)) {
			//ignore rule cache managed field actions of this category for this node
			node.setFieldActionCategoryRuleCacheIgnores(GeneralUtils.append(node.getFieldActionCategoryRuleCacheIgnores(), category));
		}
	}

	public static void setFieldActionCategoryRuleCacheIgnoreIfActive(MessageFieldNode node, FieldActionCategory category) {
		// The ignore is added only when an enabled payload rule exists for the node.
		if (!isFieldActionCategoryRuleCacheIgnored(node, category) &&
			RuleCacheRegistry.getInstance().isEnabledOnPayload(node)) {
			//ignore rule cache managed field actions of this category for this node
			setFieldActionCategoryRuleCacheIgnore(node, category);
		}
	}

	private RuleCacheUtils() {
	}

	/**
	 * Returns true if the field is such that rule lookup is possible.
	 * @return true if the field is such that rule lookup is possible; false otherwise.
	 */
	public static boolean isRuleMatchable(MessageFieldNode node) {
		if (node != null) {
			return true;
		}
		return false;
	}

	public static boolean hasEnabledFilterActions(MessageFieldNode node) {
		for (FieldAction action : node.getFilterActionGroup()) {
			if (action.isEnabled()) {
    			return true;
    		}
    	}

        return false;
    }

	public static boolean hasEnabledValueActions(MessageFieldNode node) {
		for (final FieldAction action : node.getFieldActionGroup()) {
			// outer type 0: value actions
			if ((action.getOuterType() == FieldAction.VALUE) && action.isEnabled())
			{
				return true;
    		}
    	}

        return false;
    }

	public static boolean hasEnabledValidateActions(MessageFieldNode node) {
		for (final FieldAction action : node.getFieldActionGroup()) {
			// outer type 1: validate actions
			if ((action.getOuterType() == FieldAction.VALIDATE) && action.isEnabled())
			{
				return true;
    		}
    	}

        return false;
    }

	public static boolean hasEnabledStoreActions(MessageFieldNode node) {
    	for (final FieldAction action : node.getFieldActionGroup()) {
    		// outer type 2: store actions
    		if ((action.getOuterType() == FieldAction.STORE) && action.isEnabled())
    		{
    			return true;
    		}
    	}

        return false;
    }

	public static Rule setupRule(Rule rule, MessageFieldNode node,
							final Set<FieldActionCategory> cats, String comment) {

		rule.setEnabled(true);
		rule.setComment(comment);

		//Populate the rule with only actions it should have.  If this is not done
		//then the rule will have all actions, which for example could disable
		//other field actions when applied to the payload
		rule.setFieldActionGroup(new FieldActionGroup(node.getFieldActionGroup(), new Predicate<FieldAction>() {
			@Override
			public boolean apply( FieldAction action) {
				int outer = action.getOuterType();
				// An action is kept when its outer type matches any requested category.
				for( FieldActionCategory cat : cats) {
					if( cat.getOuterType() == outer) {
						return true;
					}
				}
				return false;
			}} ));
        if(cats.contains( FieldActionCategory.FILTER )) {
            // Filter actions are copied whole; they are not filtered by category.
            rule.setFilterActionGroup(new FieldActionGroup(node.getFilterActionGroup()));
        }
		return rule;
	}

	public static boolean isSelfOrDecendentHasEnabledRules(MessageFieldNode node){
		//Avoid any performance critical code by doing a self node check before going to a descendant node search
		if(RuleCacheRegistry.getInstance().isEnabledOnPayload(node)) {
			return true;
		}

		for (MessageFieldNode child : node.getChildren()) {
			//isSelfOrDecendentHasEnabledRules(child) handles querying of child self and its decendant nodes
			if (isSelfOrDecendentHasEnabledRules(child)) {
				return true;
			}
		}

		return false;
	}

	public static boolean appliesTo( Rule rule, Collection<? extends RuleMatchingContext> ctxs ) {
		for( RuleMatchingContext ctx : rule.getContexts()) {
			if( ctxs.contains(ctx)){
				return true;
			}
		}

		return false;
	}

	public static Collection<Rule> getMatches( Collection<Rule> rules, RuleMatchingContext ctx) {
		// A null input returns null, not an empty list, so callers can tell "no cache entry" from
		// "no match".
		if( rules == null ) {
			return null;
		}

		Collection<Rule> matches = new ArrayList<Rule>();
		for( Rule rule : rules ) {
			if( hasContext( rule, ctx)) {
				matches.add(rule);
			}
		}

		return matches;
	}

	public static boolean hasContext( Rule rule, RuleMatchingContext ctx ) {
		for( RuleMatchingContext ctx2 : rule.getContexts()) {
			if( ctx2.isEqualOrSupertype(ctx) ) {
				return true;
			}
		}

		return false;
	}

	public static boolean isRuleMatchable( SchemaSource source ) {
		if( source instanceof RuleMatchable ) {
			return ((RuleMatchable)source).isMatchable();
		}

		return false;
	}

    public static <T extends FieldAction> List<T> findFieldActionsOfType(Class<T> klass, RuleMatchingContext context) {
        List<T> fieldActions = new ArrayList<T>();
        for (Rule rule : RuleCacheRegistry.getInstance().getRules(context)) {
            // Field and filter actions are searched together, and the result is read-only.
            List<FieldAction> actions = new ArrayList<FieldAction>(rule.getFieldActionGroup());
            actions.addAll(rule.getFilterActionGroup());
            for (FieldAction fa : actions) {
                if (klass.isInstance(fa)) {
                    fieldActions.add(klass.cast(fa));
                }
            }
        }
        return Collections.unmodifiableList(fieldActions);
    }
}
