package com.talnoro.tags;

import java.util.List;

/**
 * Implemented by <CODE>TagDataStore</CODE>s that support dynamic
 * (context-based) tags.
 */
public interface DynamicTagSupport {
    /**
     * @return the types this <CODE>TagDataStore</CODE> can mimic
     */
    List<TagType> getDynamicTagTypes();
    
    /**
     * @param tagType the type that has to be mimicked
     * @return the tag descriptor for the specified type
     */
    TagDescriptor getDynamicTagDescriptor(TagType tagType);
    
    /**
     * @param tagType the type that has to be mimicked
     * @return the list of names for tags that can take an instance
     * of the specified type.
     */
    List<String> getDynamicTagNamesOfType(TagType tagType);
}
