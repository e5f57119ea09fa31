/*
 * User tag variant that reports execution scope; the factory picks it when scopeExecution is set.
 */
package com.talnoro.tags.user;

public class GlobalUserTag extends DefaultUserTag {
	public GlobalUserTag( final String name, final UserTagBehaviour behaviour, final UserTagDescriptor descriptor ) {
		super( name, behaviour, descriptor );
	}

	@Override
	public boolean isExecutionScope() {
		return true;
	}
}
