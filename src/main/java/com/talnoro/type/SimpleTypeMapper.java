package com.talnoro.type;

/**
 * Mapper that returns the type unchanged, ignoring the supported list.
 */
public class SimpleTypeMapper implements TypeMapper {

	public Type mapPrimitiveType(TypeList supportedTypes, Type type) {
		return type;
	}
}
