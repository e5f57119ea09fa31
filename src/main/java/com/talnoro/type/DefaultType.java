package com.talnoro.type;

/**
 * Base for concrete types that cannot be incremented; subclasses supply their own TypeInfo by
 * overriding createTypeInfoInstance.
 */
public class DefaultType extends Type {

	private TypeInfo m_typeInfo;

	protected DefaultType(int type, String name){
		super(type, name);
	}

	@Override
	public Object incrementValue(Object value, Object incrementValue, boolean positive) throws Exception{
		return value;
	}

	@Override
	public TypeInfo getTypeInfo() {
		// Built lazily on first call and then cached, so an override is only consulted once per
		// instance.
		if (m_typeInfo == null) {
			m_typeInfo = createTypeInfoInstance();
		}
		return m_typeInfo;
	}

	protected TypeInfo createTypeInfoInstance() {
		return new DefaultTypeInfo();
	}


	@Override
	/**
	 * Returns true if the passed object can be converted to a double value.
	 * Use the incrementValue method override to increment the value.
	 */
	public boolean isValidIncrementValue(Object incrementValue) {
		// Accepts anything Double.parseDouble accepts, such as "1e3" or " 2.5"; a null argument
		// throws NullPointerException rather than returning false.
		try {
			Double.parseDouble(incrementValue.toString());
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
}
