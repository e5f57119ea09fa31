/*
 * Base user tag whose reads and resets go through a pluggable behaviour. Its descriptor supplies
 * the properties used to rebuild a matching factory for this kind of tag.
 */
package com.talnoro.tags.user;

import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagType;

class DefaultUserTag extends ValueTag implements UserTag {
	private final UserTagBehaviour m_behaviour;
	private final UserTagDescriptor m_descriptor;

	public DefaultUserTag(final String name, final UserTagBehaviour behaviour, final UserTagDescriptor descriptor ) {
		super( name );
		// Rejected here because getValue and resetValue call the behaviour on every use.
		if ( behaviour == null ) {
			throw new IllegalArgumentException( "Cannot use a null UserTagBehaviour" );
		}
		m_behaviour = behaviour;
		m_descriptor = descriptor;
	}

	@Override
	public void resetValue() {
		if ( m_behaviour.allowResetValue() ) {
			super.resetValue();
		}
	}

	@Override
	public Object getValue() {
		// The stored value is passed through the behaviour, so a JVM system behaviour ignores it
		// and returns the system property named after the tag.
		return m_behaviour.getData( getName(), super.getValue() );
	}

	@Override
	public boolean isExecutionScope() {
		return false;
	}

	@Override
	public boolean isDataModel() {
		return false;
	}

	@Override
	public UserTagDescriptor getDescriptor() {
		return m_descriptor;
	}

	@Override
	public TagFactory getFactory() {
		return UserTagFactory.create( getDescriptor().getTagProperties() );
	}

	@Override
	public TagType getType() {
		return TagType.USER;
	}
}
