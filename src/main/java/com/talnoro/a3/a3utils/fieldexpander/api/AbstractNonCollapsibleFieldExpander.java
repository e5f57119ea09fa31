/*
 * Base for expanders whose children stay expanded on serialisation. collapseOnSerialisation is
 * fixed to false, and both methods are final, so subclasses cannot change that.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldAction;

public abstract class AbstractNonCollapsibleFieldExpander
extends AbstractFieldExpander
{
	protected AbstractNonCollapsibleFieldExpander( FieldExpanderProperties properties )
	{
		super( properties );
	}

	@Override
	public final boolean collapseOnSerialisation()
	{
		return false;
	}

	@Override
	public final boolean isCollapsibleOnSerialisation( MessageFieldNode containingField, FieldAction subFieldAction, FieldAction subFieldActionCopy )
	{
		// With assertions disabled this returns false instead of failing.
		assert false: " should never be called for this class as collapseOnSerialisation() returns false ";
		return false;
	}
}
