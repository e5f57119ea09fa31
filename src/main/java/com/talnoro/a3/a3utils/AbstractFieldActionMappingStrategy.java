/*
 * Gives strategies a forChildren that returns the same instance, so child fields are mapped with
 * the parent's strategy.
 */
package com.talnoro.a3.a3utils;

/**
 * Implements the {@link #forChildren(MessageFieldNode)} by returning <code>this</code>.
 */
public abstract class AbstractFieldActionMappingStrategy implements FieldActionMappingStrategy {
	@Override
	public FieldActionMappingStrategy forChildren(MessageFieldNode field) {
		return this;
	}
}
