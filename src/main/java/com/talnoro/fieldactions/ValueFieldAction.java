/*
 * Abstract base for actions whose outer type is always 0.
 */
package com.talnoro.fieldactions;

/**
 * The base class for all Actions that change the value of the current node.
 */
public abstract class ValueFieldAction extends AbstractFieldAction
{
	/**
	 * Final, so no subclass can report a different outer type.
	 */
	@Override
	public final int getOuterType()
	{
		return FieldAction.VALUE;
	}
}
