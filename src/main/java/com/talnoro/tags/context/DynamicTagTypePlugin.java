/*
 * Contract for a dynamic tag type: an ID, a TagType, a descriptor and the tags for an editing
 * context.
 */
package com.talnoro.tags.context;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagType;

import java.util.List;

public interface DynamicTagTypePlugin {
	/**
	 * Class object that DynamicTagManager uses as the key when looking up plugin services.
	 */
	static public Class<DynamicTagTypePlugin> EXTENSION_POINT_ID = DynamicTagTypePlugin.class;

    public String getPluginID();

	public TagDescriptor getDescriptor();

	public TagType getType();

	public List<Tag> getTags( ITagEditingContext context );
}
