/*
 * Resolves the tags embedded in a string to a value. One form uses only the replacer's own store;
 * the other also takes a processing context, a result collection and an extra object for handlers
 * that need them. Both throw TagNotFoundException when a referenced tag is absent.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;

public interface TagReplacer {
	/**
	 * Process the tagged string by replacing the tags with values from the data store for this processor
	 * @param tagged - the tagged string to process
	 * @return - the resolved string 
	 * @throws TagNotFoundException 
	 */
	public Object processTaggedString(String tagged) throws TagNotFoundException;

    /**
     * Process the tagged string by replacing the tags
     * 
     * @param tagged  the tagged string to process
     * @param processingContext  the context/time of processing that is to
     *        happen
     * @param result  the result handler for any records that are being 
     *        processed
     * @param object  additional information about the context or data in
     *        question for more specialized handlers of tags
     * @return  the resolved string
     * @throws TagNotFoundException
     */
    public Object processTaggedString(String tagged, FieldActionProcessingContext processingContext, ActionResultCollection result, FieldActionObject object) throws TagNotFoundException;
}
