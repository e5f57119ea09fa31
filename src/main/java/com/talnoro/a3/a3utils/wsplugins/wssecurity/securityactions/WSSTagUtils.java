/*
 * Null-tolerant helpers that pass strings through a processing context's tag replacement.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.tags.context.TagReplacingProcessingContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class WSSTagUtils
{
	public static Collection<String> processStringListTags(TagReplacingProcessingContext ctx, Collection<String> strings)
	{
		// A null collection returns null. Null elements are dropped, so the result can be shorter
		// than the input; order is kept.
		if(strings == null) return null;
		List<String> resolved = new ArrayList<String>();
		for(String string : strings)
		{
			if(string != null)
			{
				string = ctx.getTagReplacedString(string);
				resolved.add(string);
			}
		}
		return resolved;
	}

	public static String safeReplace(TagReplacingProcessingContext ctx, String string)
	{
		// A null string is returned as null without touching the context.
		if(string != null) string = ctx.getTagReplacedString(string);
		return string;
	}
}
