package com.talnoro.type;

/**
 * Maps types between type sets. This is mainly a
 * concept used to map between regular types and the types used
 * by different message formatters.
 */
public interface TypeMapper {
	
	/**
	 * @param type the type to be mapped.
	 * @return the representative type. This can be <code>null</code>
	 * if there is no representative type.
	 */
	public Type mapType(Type type);
}
