/*
 * Anything that refers to tags by name and lets a predicate visit those names in order, stopping
 * early once it returns true.
 */
package com.talnoro.tags;

import com.google.common.base.Predicate;

public interface TagReferencer
{

    /**
     * Apply the supplied visitor, in order, to each referenced tag name
     * until it returns true.
     * 
     * @param tagVisitor
     * @return the result of the visiting
     */
    boolean visitTagsUntilTrue(Predicate<? super String> tagVisitor);

}
