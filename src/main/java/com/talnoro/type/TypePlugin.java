/*
 * Defines what a plug-in hands to TypeManager: the types to add, and optionally a message
 * formatter id and the TypeMapper for that formatter.
 */
package com.talnoro.type;

import java.util.Set;

/**
 * Supplies a means for plug-ins to register new types.
 * No actual logic is added here so if this is to be implemented
 * then the plug-in must contain logic that operates on the
 * new types.
 */
public interface TypePlugin {

    /**
     * TypeManager passes this same class to its service listener to find plug-in implementations.
     */
    public final static Class<TypePlugin> EXTENSION_POINT_ID = TypePlugin.class;
    
	/**
	 * @return the types that this plug-in wishes to register.
	 */
	Set<Type> getTypes();

	/**
	 * @return the id of the message formatter these types
	 * are for, or null if these are generic types.
	 */
	public String getMessageFormatterID();

	/**
	 * @return the mapper that can convert between the new
	 * types and those used by the message formatter.
	 */
	public TypeMapper getTypeMapper();

}
