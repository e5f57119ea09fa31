/*
 * Type plugin for the object message formatter that exposes only the OBJECT native type and maps
 * every other type onto it.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.ObjectMessageFormatter;
import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeMapper;

import java.util.Collections;
import java.util.Set;

public class ObjectMessageTypePlugin extends AbstractTypePlugin
{
	@Override
	public String getMessageFormatterID()
	{
		return ObjectMessageFormatter.GH_OBJECT;
	}

	@Override
	public Set<Type> getTypes()
	{
		return Collections.singleton(NativeTypes.OBJECT.getInstance());
	}

	@Override
	public TypeMapper getTypeMapper()
	{
		// no other types supported, so return OBJECT
		return new TypeMapper() {
			@Override
			public Type mapType(Type type) {
				// A type equal to the OBJECT instance passes through unchanged. Anything else,
				// including null or a STRING type, is replaced by the OBJECT instance.
				return getTypes().contains(type) ? type : NativeTypes.OBJECT.getInstance();
			}
		};
	}
}
