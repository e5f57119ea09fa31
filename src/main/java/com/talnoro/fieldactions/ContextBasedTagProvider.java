package com.talnoro.fieldactions;

import java.util.Collection;

/**
 * Implementors of this interface must provide a collection of tag names that the
 * actions supports to extract.
 */
public interface ContextBasedTagProvider {
    /**
     * @return the names of tags which will be used in the actions contexts
     */
    Collection<String> getContextTagNames();
}
