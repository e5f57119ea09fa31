package com.talnoro.tags;

/**
 * A provider of tag values for those tag operations that require access to
 * tag value beyond tag descriptor and to handle tag replacing for object.
 *
 */
public interface TagValueProvider {

    /**
     * Get the value of the tag
     * @param tagName the name of the tag whose value to get
     * @return the tag value. null is allowed if the tag value has not been set.
     */
    Object getValue(String tagName) throws TagNotFoundException;
}
