/*
 * Field action factory for publishing message panels. It reports itself as a publisher, builds
 * ValueAction objects as primary actions and leaves validation off by default. Most ensure methods
 * hand straight on to MessageFieldNodes. transformActions reshapes a group so that entries of type
 * 1 are either turned into value or null value actions, or removed.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.fieldactions.AbstractFieldActionFactory;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionCategories;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.FieldActionFactory;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.fieldactions.value.value.ValueAction;

import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Creates field actions that are generated for outbound message panels
 */
public class OutboundFieldActionFactory extends AbstractFieldActionFactory
{
	/**
	 * Get the instance
	 */
	public static FieldActionFactory INSTANCE = new OutboundFieldActionFactory();

	/**
	 * Disable construction
	 */
	private OutboundFieldActionFactory()
	{
		// nothing
	}

	@Override
	public boolean isPublisher()
	{
		return true;
	}

	@Override
	public FieldAction createPrimaryAction(Object expression)
	{
		return ValueAction.valueOf(expression);
	}

	@Override
	public FieldAction replacementNullableAction(FieldAction action, boolean isNull)
	{
		// Returns a replacement in only two cases. When isNull is set, an action of type 0 or 100
		// becomes a new NullValueAction; when it is clear, an action of type 5 becomes a new empty
		// ValueAction. Every other combination returns null.
		if (isNull)
		{
			if (action.getActionType() == 0 ||
				action.getActionType() == 100)
			{
				return new NullValueAction();
			}
		}
		else if (!isNull && action.getActionType() == 5)
		{
			return new ValueAction();
		}
		return null;
	}

	@Override
	public void ensureMessagePrimaryAction(MessageFieldNode messageFieldNode, FieldActionGroup fieldActionGroup)
	{
		// Only the group is passed on; the node argument is not used.
		MessageFieldNodes.ensureMessagePrimaryAction(fieldActionGroup);
	}

	@Override
	public void ensureMessageModifyActions(MessageFieldNode messageFieldNode, FieldActionGroup fieldActionGroup)
	{
		MessageFieldNodes.ensureMessageModifyActions(fieldActionGroup);
	}

	@Override
	public void ensureLeafPrimaryAction(MessageFieldNode node, FieldActionGroup fieldActionGroup)
	{
		MessageFieldNodes.ensureLeafPrimaryAction(node.getFieldExpanderProperties(), fieldActionGroup);
	}

	@Override
	public void ensureLeafModifyActions(MessageFieldNode node, FieldActionGroup fieldActionGroup)
	{
		MessageFieldNodes.ensureLeafModifyActions(node.getFieldExpanderProperties(), fieldActionGroup);
	}

	@Override
	public void ensureLeafValidateActions(MessageFieldNode messageFieldNode, FieldActionGroup fieldActionGroup)
	{
		MessageFieldNodes.ensureLeafValidateActions(messageFieldNode, fieldActionGroup);
	}

	@Override
	public boolean setValueOnActions(MessageFieldNode node, Object expression)
	{
		return MessageFieldNodes.setValueOnActions(node.getFieldActionGroup(), expression);
	}

	@Override
	public boolean isValidateEnabledByDefault()
	{
		return false;
	}

	@Override
	public void transformActions(FieldActionGroup actions, MessageFieldNode node)
	{
		if (actions == null)
		{
			return;
		}

		FieldActionGroup modify = actions.getActionsOfType(FieldAction.VALUE);

		boolean checkValidates = false;
		FieldAction valueAction = null;

		// The type-1 group's value is only looked at when the type-0 group is empty, or holds
		// exactly one action of action type 0 whose expression is empty. Two or more entries, a
		// set expression or another action type skip the copy.
		if (modify.size() <= 0)
		{
			checkValidates = true;
		}
		else if (modify.size() == 1)
		{
			FieldAction action = modify.get(0);
			if (action.getActionType() == 0)
			{
				// Type-0 actions are cast to ValueAction here, and both a null and an empty
				// expression count as no value.
				String value = ((ValueAction)action).getExpression();
				if (StringUtils.isEmpty(value))
				{
					checkValidates = true;
					valueAction = action;
				}
			}
		}

		// copy a validated value into the (possibly new) value action
		if (checkValidates)
		{
			FieldActionGroup validate = actions.getActionsOfType(FieldAction.VALIDATE);

			// Only the first type-1 entry of action type 0 is copied. A new ValueAction is added
			// to actions only when no empty one was found and such an entry exists.
			for (int i = 0; i < validate.size(); ++i)
			{
				FieldAction action = validate.get(i);

				if (action.getActionType() == 0)
				{
					if (valueAction == null)
					{
						valueAction = new ValueAction();
						actions.add(valueAction);
					}

					MessageFieldNodes.copyAction(action, valueAction);
					break;
				}

			}
		}

		FieldActionGroup vGroup = actions.getActionsOfType(FieldAction.VALIDATE);

		// nullable validations become null value actions, all other validations are dropped
		boolean checkedExisting = false;

		for (int i = 0; i < vGroup.size(); i++)
		{
			FieldAction va = vGroup.get(i);

			if (va.getActionType() == 8)
			{
				NullValueAction nv = new NullValueAction();
				MessageFieldNodes.copyAction(va, nv);

				// removeEmptyActions runs at most once, just before the first replacement. It
				// never runs when no entry has action type 8, and it runs after the copy step
				// above, so a value just copied in is no longer empty.
				if (!checkedExisting)
				{
					MessageFieldNodes.removeEmptyActions(actions);
					checkedExisting = true;
				}

				actions.addUniqueActionReplaceAction(nv, va);
			}
			else
			{
				actions.remove(va);
			}
		}
	}

	@Override
	public FieldAction getPrimaryAction(Iterable<? extends FieldAction> actions, MessageFieldNode node)
	{
		// Returns the first action in iteration order whose outer type is 0, or null; the node
		// argument is not consulted.
		for (FieldAction fa : actions)
		{
			if (fa.getOuterType() == FieldAction.VALUE)
			{
				return fa;
			}
		}
		return null;
	}

	@Override
	public FieldActionCategory getPrimaryActionCategory()
	{
		return FieldActionCategory.VALUE;
	}

	@Override
	public Set<FieldActionCategory> getSupportedFieldActionCategories()
	{
		return FieldActionCategories.PUBLISHER_CATEGORIES;
	}
}
