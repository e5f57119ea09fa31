/*
 * Base for expanders whose expanded children are folded back into one field value when a message
 * is serialised. collapseOnSerialisation is fixed to true. isCollapsibleOnSerialisation refuses
 * the fold only when the expander is encoded and the sub-field action is a tag expression that
 * both uses tags and contains them.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.tags.TagUtils;

public abstract class AbstractCollapsibleFieldExpander
extends AbstractFieldExpander
{	
	protected AbstractCollapsibleFieldExpander( FieldExpanderProperties properties )
	{
		super( properties );
	}

	@Override
	public final boolean collapseOnSerialisation()
	{
		return true;
	}
	@Override
	public boolean isCollapsibleOnSerialisation( MessageFieldNode containingField, FieldAction subFieldAction, FieldAction subFieldActionCopy )
	{
		if (isEncoded() && subFieldAction instanceof TagExpressionAction)
		{
			final TagExpressionAction tagAction = (TagExpressionAction)subFieldAction;
			// Example: with isUseTags true and an expression containing tags, both operands are
			// false, so the field is not collapsible. A literal expression, or tags switched off,
			// allows the collapse.
			return !tagAction.isUseTags() || !TagUtils.containsTags(tagAction.getExpression());
		}
		return true;
	}
	/**
	 * @return Whether this expander encodes it's collapsed value.
	 */
	protected boolean isEncoded()
	{
		// A subclass returning false here skips the tag check above, so every sub-field action
		// becomes collapsible.
		return true;
	}
}
