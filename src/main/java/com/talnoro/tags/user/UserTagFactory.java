/*
 * Builds user tags and their editor from one set of tag properties, which picks the behaviour, the
 * descriptor and the concrete tag class. A null property set is replaced by an empty one, so later
 * lookups always have an object to query.
 */
package com.talnoro.tags.user;

import com.talnoro.tags.TagFactory;
import com.talnoro.tags.TagProperties;
import com.talnoro.tags.UserTagConstants;
import com.talnoro.tags.ui.tagEditor.BasicTagEditor;
import com.talnoro.tags.ui.tagEditor.TagEditor;

public class UserTagFactory implements TagFactory {
	private final TagProperties m_props;

	private UserTagFactory(final TagProperties props) {
		if ( props != null ) {
			m_props = props;
		} else{
			m_props = new TagProperties();
		}
	}

	public static TagFactory create( final TagProperties props ) {
		return new UserTagFactory(props);
	}
	
	@Override
	public TagEditor createEditor() {
		return new BasicTagEditor( this, UserTagUtils.getDescriptor( m_props ) );
	}

	@Override
	public UserTag createTag(final String name) {
		final UserTagBehaviour behaviour = UserTagUtils.getUserTagBehaviour( m_props );
		final UserTagDescriptor descriptor = UserTagUtils.getDescriptor( m_props );
		// The data model name check comes first, so such a name yields a DataModelTag even when
		// scopeExecution is set.
		if ( UserTagConstants.isDataModelTag(name) ) {
			return new DataModelTag( name, behaviour, descriptor );
		}
		if ( m_props.getPropertyValue("scopeExecution") ) { //$NON-NLS-1$
			return new GlobalUserTag( name, behaviour, descriptor );
		}
		return new DefaultUserTag( name, behaviour, descriptor );
	}
}
