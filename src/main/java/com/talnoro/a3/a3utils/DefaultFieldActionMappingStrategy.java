package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;
import com.talnoro.fieldactions.validate.nullcomparison.IsNullEqualityAction;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.TagUtils;

import java.util.ListIterator;

import org.apache.commons.lang.StringUtils;

/**
 * Picks how field actions carry over when one message node is mapped onto another, according to
 * whether each side is a publisher, a subscriber (validation on by default) or a filter (neither).
 */
public class DefaultFieldActionMappingStrategy extends AbstractFieldActionMappingStrategy {

	public static final FieldActionMappingStrategy INSTANCE = new DefaultFieldActionMappingStrategy();

	protected DefaultFieldActionMappingStrategy() {
	}

	@Override
	public void map(MessageFieldNode source, MessageFieldNode target) {
		if (source.isPublisher()) {
			if (target.isPublisher()) {
				copy(source, target);
			} else if (target.getFieldActionFactory().isValidateEnabledByDefault()) {
				mapPubToSub(source, target);
			} else {
				mapPubToFilter(source, target);
			}
		} else if (source.getFieldActionFactory().isValidateEnabledByDefault()) {
			if (target.isPublisher()) {
				mapSubToPub(source, target);
			} else if (target.getFieldActionFactory().isValidateEnabledByDefault()) {
				copy(source, target);
			} else {
				mapSubToFilter(source, target);
			}
		} else {
			if (target.isPublisher()) {
				mapFilterToPub(source, target);
			} else if (target.getFieldActionFactory().isValidateEnabledByDefault()) {
				mapFilterToSub(source, target);
			} else {
				copy(source, target);
			}
		}
	}

	protected void mapFilterToSub(MessageFieldNode source, MessageFieldNode target) {
		convert(source, target);
	}

	protected void mapPubToSub(MessageFieldNode source, MessageFieldNode target) {
		convert(source, target);
	}

	protected void mapFilterToPub(MessageFieldNode source, MessageFieldNode target) {
		convert(source, target);
	}

	protected void mapSubToPub(MessageFieldNode source, MessageFieldNode target) {
		convert(source, target);
	}

	protected void mapSubToFilter(MessageFieldNode source, MessageFieldNode target) {
		convert(source, target);
	}

	protected void mapPubToFilter(MessageFieldNode source, MessageFieldNode target) {
		convert(source, target);
	}

	/**
	 * Filter group is cloned when present and explicitly cleared when absent, so the target never
	 * keeps a filter group from before the copy.
	 */
	protected void copy(MessageFieldNode source, MessageFieldNode target) {
		// We must clone these actions for the new node else they actions share
		// the same state and different configuration panel (screen) new instances
		// will be returned initialised with the same state, the same actions.
		target.setFieldActionGroup(source.getFieldActionGroup().cloneActionGroup());
		if (source.getFilterActionGroup() != null) {
			target.setFilterActionGroup(source.getFilterActionGroup().cloneActionGroup());
		} else {
			target.setFilterActionGroup(null);
		}
		// After cloning, store actions need to refresh the action name so the new, correct name is used.
		for (FieldAction fa : target.getFieldActionGroup().getActionsOfType(FieldAction.STORE)) {
			StoreAction.refreshName(fa);
		}

	}

	/**
	 * Always copies first, then adjusts the copied actions only when the publisher flag differs
	 * between source and target.
	 */
	private void convert(MessageFieldNode source, MessageFieldNode target) {
		copy(source, target);

		boolean targetIsPublisher = target.isPublisher();

		if (targetIsPublisher == source.isPublisher()) {
			// not a conversion
			return;
		}

		// Defaults must be in place before the type 1 loop and primary action swap below, which
		// read and replace actions in the target group.
		target.ensureActionDefaults(target.getFieldActionGroup());

		// actions of type 1 follow the target's validate-enabled default
		for (FieldAction fa : target.getFieldActionGroup().getActionsOfType(FieldAction.VALIDATE)) {
			fa.setEnabled(target.getFieldActionFactory().isValidateEnabledByDefault());
		}

		FieldAction primaryAction = source.getPrimaryAction();
		final String expression = source.getExpression();
		// A non-empty expression wins over the null actions: a publisher null value becomes a
		// subscriber null check and the other way round, only when there is no expression.
		if (StringUtils.isNotEmpty(expression)) {
			target.setExpression(expression, target.getType());
		} else if (primaryAction instanceof IsNullEqualityAction) {
			target.getFieldActionGroup().replace(target.getPrimaryAction(), new NullValueAction());
		} else if (primaryAction instanceof NullValueAction) {
			target.getFieldActionGroup().replace(target.getPrimaryAction(), new IsNullEqualityAction());
		} else {
			target.setExpression(expression, target.getType());
		}

		// Runs before the final enable so a store action can turn into a publisher expression;
		// primaryAction is the source's, so its enabled state is read from the source.
		mapStoreToPublish(target, primaryAction.isEnabled());
		boolean enableSubscriber = target.getFieldActionFactory().isValidateEnabledByDefault()
				&& primaryAction.isEnabled();

		// A publisher primary action is always enabled; a subscriber one only when validation is
		// on by default and the source's primary action was enabled.
		target.getPrimaryAction().setEnabled(targetIsPublisher || enableSubscriber);
	}

	/**
	 * Only applies to a publisher whose primary action is exactly ValueAction, not a subclass; an
	 * enabled source with a non-empty expression keeps its expression and its stores.
	 */
	protected static void mapStoreToPublish(MessageFieldNode target, boolean sourceEnabled) {
		FieldAction primary = target.getPrimaryAction();
		if (target.isPublisher() && ValueAction.class.equals(primary.getClass())) {
			if (sourceEnabled && !StringUtils.isEmpty(target.getExpression())) {
				return;
			}

			// Remove any store actions, set the expression to be the copy of store if the source was a store.
			// If i have a store action and an enabled subscriber, then something like "%%theValue%%" makes sense.

			// If i have a store action and an disabled subscriber then its not really clear what to do with the store
			// action, setting the publisher expression to be the store value is the behaviour that makes most sense.
			for (ListIterator<FieldAction> i = target.getFieldActionGroup().listIterator(); i.hasNext();) {
				// Each store becomes the expression "%%tag%%" and is removed through the iterator
				// to avoid concurrent modification; with several stores the last one's tag wins.
				FieldAction store = i.next();
				if (store instanceof StoreAction) {
					target.setExpression("%%" + ((StoreAction) store).getTagName() + "%%", target.getType()); //$NON-NLS-1$ //$NON-NLS-2$
					i.remove();
				}
			}
		}
	}

	/**
	 * Adds a copy store only when the publisher expression holds a single tag name; otherwise the
	 * group is left as it is.
	 */
	protected static void mapPublishToStore(FieldAction primary, FieldActionGroup fieldActionGroup) {
		if (primary instanceof TagExpressionAction) {
			String tag = TagUtils.getOnlyTagName(((TagExpressionAction) primary).getExpression());
			if (tag != null) {
				StoreAction store = new CopyStoreAction();
				store.setTagName(tag);
				StoreAction.refreshName(store);
				fieldActionGroup.add(store);
			}
		}
	}

	/**
	 * True only for a publisher whose primary action is a tag expression that resolves to one tag
	 * name.
	 */
	protected static boolean isPublishTag(MessageFieldNode source) {
		if (source.isPublisher()) {
			FieldAction primary = source.getPrimaryAction();
			if (primary instanceof TagExpressionAction) {
				// we can only support if it hase a tag in it.
				String tag = TagUtils.getOnlyTagName(((TagExpressionAction) primary).getExpression());
				if (tag != null) {
					return true;
				}
			}
		}
		return false;
	}
}
