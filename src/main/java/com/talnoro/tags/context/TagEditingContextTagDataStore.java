/*
 * Forwards ordinary tag store calls to a wrapped store and answers the dynamic tag queries through
 * the DynamicTagManager singleton, passing its own editing context when plugins are asked for tag
 * names.
 */
package com.talnoro.tags.context;

import com.talnoro.tags.DynamicTagSupport;
import com.talnoro.tags.ForwardingTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagType;

import java.util.List;

/**
 * A tag data store that is dynamic tag aware and support edit-time external tag data.
 */
public class TagEditingContextTagDataStore extends ForwardingTagDataStore implements DynamicTagSupport {

    private final TagDataStore m_delegate;
    private final ITagEditingContext m_context;

    /**
     * Both references are stored as given; neither is checked for null here.
     */
    public TagEditingContextTagDataStore(TagDataStore tagDataStore, ITagEditingContext context) {
        this.m_delegate = tagDataStore;
        this.m_context = context;
    }

    @Override
    public TagDataStore delegate() {
        return m_delegate;
    }

    @Override
    public List<TagType> getDynamicTagTypes() {
        return DynamicTagManager.getInstance().getDynamicTagTypes();
    }

    @Override
    public List<String> getDynamicTagNamesOfType(TagType type) {
        // The names come from every registered plugin of this type, each asked for its tags
        // against this store's editing context.
        return DynamicTagManager.getInstance().getTagNames(m_context, type); 
    }

	@Override
	public TagDescriptor getDynamicTagDescriptor( TagType tagType ) {
		return DynamicTagManager.getInstance().getDescriptor( tagType );
	}
}
