/*
 * Type plugin for the raw byte array formatter that exposes only BYTE_ARRAY and maps every other
 * type onto it.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.type.AbstractTypePlugin;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.type.TypeMapper;

import java.util.Collections;
import java.util.Set;

public class RawByteArrayMessageTypePlugin extends AbstractTypePlugin
{
	@Override
	public Set<Type> getTypes() {
		return Collections.singleton(NativeTypes.BYTE_ARRAY.getInstance());
	}
	
	@Override
	public String getMessageFormatterID()
	{
		return "com.talnoro.a3.RawByteArrayMessageFormatter";
	}

	@Override
	public TypeMapper getTypeMapper() {
		// no other types supported, so return BYTE_ARRAY
		return new TypeMapper() {
			@Override
			public Type mapType(Type type) {
				// Compares int type codes rather than instances, so any type carrying the
				// BYTE_ARRAY code passes through unchanged and everything else becomes the
				// BYTE_ARRAY instance.
				return type.getType() != NativeTypes.BYTE_ARRAY.getType() ? NativeTypes.BYTE_ARRAY.getInstance() : type;
			}
		};
	}
}
