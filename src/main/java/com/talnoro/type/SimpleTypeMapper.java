package com.talnoro.type;

/**
 * Mapper that returns the type unchanged.
 */
public class SimpleTypeMapper implements TypeMapper {

	@Override
	public Type mapType(Type type) {
		return type;
	}
}
