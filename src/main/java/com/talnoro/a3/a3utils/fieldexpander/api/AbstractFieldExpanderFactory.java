/*
 * Base factory that leaves only createFieldExpanderInstance abstract and supplies do-nothing
 * defaults: no properties editor, no per-node property update, and no property names.
 */
package com.talnoro.a3.a3utils.fieldexpander.api;

import com.talnoro.a3.a3utils.MessageFieldNode;

/**
 * Default implementation of an {@link IFieldExpanderFactory}. Takes care of any of the
 * methods not overriden here explicitly.
 *
 */
public abstract class AbstractFieldExpanderFactory
	implements IFieldExpanderFactory
{
	/**
	 * One shared empty array is returned for every call, whatever forDeserialization is.
	 */
	private static final String[] NONE = new String[0];

	@Override
	public abstract IFieldExpander createFieldExpanderInstance( FieldExpanderProperties properties );

	@Override
	public IFieldExpanderPropertiesEditor createEditor( )
	{
		return null;
	}

	@Override
	public void updatePropertiesForNode( MessageFieldNode node, FieldExpanderProperties properties )
	{
	}

	@Override
	public String[] getPropertyNames( boolean forDeserialization )
	{
		return NONE;
	}
}
