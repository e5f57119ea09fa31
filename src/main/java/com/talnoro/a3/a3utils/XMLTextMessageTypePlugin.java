package com.talnoro.a3.a3utils;

import com.talnoro.type.SimpleTypeMapper;
import com.talnoro.type.TypeList;
import com.talnoro.type.TypeMapper;

/**
 * Extension to enable supported types to be inherited from a utility containers
 * settings.
 * 
 */
public class XMLTextMessageTypePlugin implements TypePlugin {

	public final static String GH_XML_TEXT="GH XML Text"; 


	/**
	 * No field types of its own; lookups of the supported types for this ID therefore return null.
	 */
	@Override
	public TypeList getSupporttedFieldTypes() {
		return null;
	}

	@Override
	public String getID() {
		return GH_XML_TEXT;
	}

	@Override
	public TypeMapper getTypeMapper() {
		return new SimpleTypeMapper();
	}

}
