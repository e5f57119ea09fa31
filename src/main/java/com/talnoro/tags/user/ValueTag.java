/*
 * Mutable tag that holds a current value and a default, merging list assignments into one
 * multi-value list.
 */
package com.talnoro.tags.user;

import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.tags.AbstractTag;

import java.util.List;

import org.apache.commons.lang.ObjectUtils;

public abstract class ValueTag extends AbstractTag {
	private Object m_default;
	private Object m_data;
	private FieldActionGroup m_actionGroup;
	private boolean m_isDefaultValue = false;

	public ValueTag( String name ) {
		super( name );
	}

	@Override
	public boolean isMutable() {
		return true;
	}

	@Override
	public Object getValue() {
		return m_data;
	}

	@Override
	public void resetValue() {
		m_isDefaultValue = true;
		m_data = m_default;
	}

	@Override
	public void setValue( Object data ) {
		// Lists accumulate: a null or default value is replaced by a new list, and a single value
		// becomes its first element, so value "a" followed by ["b","c"] gives [a, b, c].
		if ( data instanceof List ) {
			if ( m_data == null || m_isDefaultValue ) {
				m_data = new MultiValueTagList();
			}else if ( ! ( m_data instanceof MultiValueTagList ) ) {
				MultiValueTagList objects = new MultiValueTagList();
				objects.add(m_data );
				m_data = objects;
			}
			((MultiValueTagList)m_data).addAll((List<?>) data );										
		}else{
			m_data = data;
		}
		m_isDefaultValue = false;
	}

	@Override
	public Object getDefaultValue() {
		return m_default;
	}

	@Override
	public void setDefaultValue( Object defaultValue ) {
		// The old default is compared with the current value before it is replaced, using the
		// dispatched getValue, so a subclass's transformed read is what gets compared. If they
		// matched, the data follows the new default: default 1, value 1, new default 2 gives value
		// 2.
		m_isDefaultValue = ObjectUtils.equals( getDefaultValue(), getValue() );

		m_default = defaultValue;

		if ( m_isDefaultValue ) {
			m_data = defaultValue;
		}
	}

	@Override
	public FieldActionGroup getActionGroup() {
		return m_actionGroup;
	}

	@Override
	public void setActionGroup( FieldActionGroup actionGroup ) {
		m_actionGroup = actionGroup;
	}

}
