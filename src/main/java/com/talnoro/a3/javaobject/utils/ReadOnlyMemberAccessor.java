package com.talnoro.a3.javaobject.utils;

import com.talnoro.a3.nls.GHMessages;

/**
 * A member with a fixed name, type and value that cannot be set. Facade classes describe their
 * single string field with one of these.
 */
public class ReadOnlyMemberAccessor implements ObjectMemberAccessor {

	private final String m_name;
	private final Class<?> m_type;
	private final Object m_value;

	public ReadOnlyMemberAccessor(String name, Class<?> type, Object value) {
		m_name = name;
		m_type = type;
		m_value = value;
	}

	/**
	 * @param name the member's name
	 * @return a read-only String member whose value is null
	 */
	public static ReadOnlyMemberAccessor forStringWithNullValue(String name) {
		return new ReadOnlyMemberAccessor(name, String.class, null);
	}

	@Override
	public String getName() {
		return m_name;
	}

	@Override
	public Class<?> getType() {
		return m_type;
	}

	@Override
	public Object getValue() {
		return m_value;
	}

	/**
	 * Always throws: the member is read-only.
	 */
	@Override
	public void setValue(Object value) {
		throw new UnsupportedOperationException(GHMessages.ReadOnlyMemberAccessor_illegalCallSetValueException);
	}
}
