package com.talnoro.a3.a3utils;

import com.talnoro.type.TypeList;
import com.talnoro.type.TypeMapper;

/**
 * Extension to enable supported types to be inherited from a utility containers
 * settings.
 * 
 */
public interface TypePlugin {

	/**
	 * Identifier for extension point
	 */
	String EXTENSION_POINT_ID = "com.talnoro.a3.a3utils.TypePlugin";
	
	/**
	 * @return list of types, may be null
	 */
	TypeList getSupporttedFieldTypes();
	
	/**
	 * @return the type mapper to map types between message schema and all supported field types
	 */
	TypeMapper getTypeMapper();
	
	/**
	 * @return the id of the plugin that matches the id from the utility container's settings
	 */
	String getID();
}
