/*
 * Maps a tag's boolean properties onto two independent choices, a display descriptor template and
 * a value behaviour, both used by the tag factory. Each choice checks properties in a fixed
 * priority order and falls back to a default when none is true or the properties are null.
 * Descriptors wrap the chosen template, forwarding appearance queries to it while keeping the
 * properties and the interface input/output flags.
 */
package com.talnoro.tags.user;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.DefaultTagDescriptor;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagProperties;

import java.awt.Color;
import java.io.Serializable;

import javax.swing.Icon;

public class UserTagUtils {
	/**
	 * Constants override only what differs: DEFAULT keeps both base methods, JVM_SYSTEM replaces
	 * reads, and EXECUTION blocks resets.
	 */
	private enum Behaviours implements UserTagBehaviour {
		DEFAULT,
		JVM_SYSTEM {
			@Override
			public Object getData( final  String name, final Object data ) {
				// The stored value is ignored and the tag name is used as the system property key,
				// so an unset property reads as null.
				return System.getProperty( name );
			}
		},
		EXECUTION {
			@Override
			public boolean allowResetValue() {
				return false;
			}
		};
		
		@Override
		public Object getData( final  String name, final Object data ) {
			return data;
		}

		@Override
		public boolean allowResetValue() {
			return true;
		}
	}
	
	/**
	 * Shared display templates; each descriptor built below delegates its appearance queries to
	 * one of these.
	 */
	private final static TagDescriptor JVM_SYSTEM_DESCRIPTOR_TEMPLATE = new DefaultTagDescriptor(
			GHMessages.UserTagUtils_javaProperty,
			"com/talnoro/tags/gui/images/jvmtag.gif", 0x808000, false); //$NON-NLS-1$ 
	
	private final static TagDescriptor OVERRIDE_ENVIRONMENT_DESCRIPTOR_TEMPLATE = new DefaultTagDescriptor(
			GHMessages.UserTagUtils_overridenEvn,
			"com/talnoro/tags/gui/images/override.gif", 0x0040, true); //$NON-NLS-1$ 
	private final static TagDescriptor PROMOTED_FIELD_DESCRIPTOR_TEMPLATE = new DefaultTagDescriptor(
			GHMessages.UserTagUtils_field,
			"com/talnoro/tags/gui/images/tags.gif", 0x0000, true); //$NON-NLS-1$

	private final static TagDescriptor EXEC_SCOPE_DESCRIPTOR_TEMPLATE = new DefaultTagDescriptor(
			GHMessages.UserTagUtils_executionScope,
			"com/talnoro/tags/gui/images/telescope.png", 0x800000, true); //$NON-NLS-1$ 

	public final static TagDescriptor DATA_MODEL_DESCRIPTOR_TEMPLATE = new DefaultTagDescriptor(
			GHMessages.UserTagUtils_dataModel,
			"com/talnoro/ghTester/images/Ecore.gif", 0x8f00ff, true); //$NON-NLS-1$

	public final static TagDescriptor TEST_SCOPE_DESCRIPTOR_TEMPLATE = new DefaultTagDescriptor(
			GHMessages.UserTagUtils_tetScope,
			"com/talnoro/tags/gui/images/tags.gif", 0x0000ff, true); //$NON-NLS-1$
			
	/**
	 * Decorator around a template that adds the tag's properties and the
	 * interfaceInput/interfaceOutput flags, read once at construction.
	 */
	private static class DefaultUserTagDescriptor implements UserTagDescriptor, Serializable {
		private final TagProperties m_properties;
		private final TagDescriptor m_decorated;
		private final boolean m_input;
		private final boolean m_output;
		
		public DefaultUserTagDescriptor( final TagDescriptor decorated, final TagProperties props ) {
			m_decorated = decorated;
			m_properties = props;
			// With null properties both interface flags are false and getTagProperties returns
			// null.
			if ( m_properties != null ) {
				m_input = m_properties.getPropertyValue( "interfaceInput" ); //$NON-NLS-1$
				m_output = m_properties.getPropertyValue( "interfaceOutput" ); //$NON-NLS-1$
			} else {
				m_input = false;
				m_output = false;
			}
		}

		@Override
		public Color getColor() {
			return m_decorated.getColor();
		}

		@Override
		public String getDisplayType() {
			return m_decorated.getDisplayType();
		}

		@Override
		public Icon getIcon() {
			return m_decorated.getIcon();
		}

		@Override
		public boolean isTransferable() {
			return m_decorated.isTransferable();
		}

		@Override
		public boolean isInput() {
			return m_input;
		}

		@Override
		public boolean isOutput() {
			return m_output;
		}

		@Override
		public TagProperties getTagProperties() {
			return m_properties;
		}
	}

	public static UserTagDescriptor getDescriptor( final TagProperties props ) {
		TagDescriptor template = null;
		if ( props != null ) {
			// The first true property wins in this order, so with promotedField and jvmSystem both
			// true the promoted field template is used.
			if ( isPropertyTrue( props, "promotedField" ) ) { //$NON-NLS-1$
				template = PROMOTED_FIELD_DESCRIPTOR_TEMPLATE;
			} else if ( isPropertyTrue( props, "jvmSystem" ) ) { //$NON-NLS-1$
				template = JVM_SYSTEM_DESCRIPTOR_TEMPLATE;
			} else if ( isPropertyTrue( props, "overrideEnvironment" ) ) { //$NON-NLS-1$ 
				template = OVERRIDE_ENVIRONMENT_DESCRIPTOR_TEMPLATE;
			} else if ( isPropertyTrue( props, "scopeExecution" ) ) { //$NON-NLS-1$ 
				template = EXEC_SCOPE_DESCRIPTOR_TEMPLATE;
			} else if ( isPropertyTrue( props, "dataModel" ) ) { //$NON-NLS-1$ 
				template = DATA_MODEL_DESCRIPTOR_TEMPLATE;
			}
		}
		
		// Reached with null properties or when none of the five flags is true; a new descriptor is
		// built on every call.
		if ( template == null ) {
			template = TEST_SCOPE_DESCRIPTOR_TEMPLATE;
		}
		return new DefaultUserTagDescriptor( template, props );
	}
	
	
	static UserTagBehaviour getUserTagBehaviour( final TagProperties props ) {
		if ( props != null ) {
			// jvmSystem outranks scopeExecution, so with both true, reads come from system
			// properties and resets stay allowed, because JVM_SYSTEM keeps the default reset rule.
			if ( isPropertyTrue( props, "jvmSystem" ) ) { //$NON-NLS-1$
				return Behaviours.JVM_SYSTEM;
			} else if ( isPropertyTrue( props, "scopeExecution" ) ) { //$NON-NLS-1$ 
				return Behaviours.EXECUTION;
			}
		}
		
		return Behaviours.DEFAULT;
	}

	static private boolean isPropertyTrue( final TagProperties props, final String propertyName ) {
		// A missing property reads as null and counts as false, so callers need not check that it
		// exists first.
		final Boolean value = props.<Boolean>getPropertyValue(propertyName);
		if ( value != null && value.booleanValue() ) {
			return true;
		}
		return false;
	}
}
