package com.talnoro.tags.context;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagReplacer;

/**
 * Provides tag replacement services for a given data store.
 * This implementation will silently ignore replacement errors.
 */
public class TagReplacingProcessingContext {

    private final TagReplacer m_replacer;

    public TagReplacingProcessingContext(TagDataStore tagDataStore) {
        m_replacer = new TagDataStoreTagReplacer(tagDataStore);
    }

    /**
     * Returns the input unchanged when a referenced tag cannot be resolved, rather than failing.
     */
    public String getTagReplacedString(String string) {
        try {
            // String.valueOf turns a null result into the text "null" rather than returning null.
            return String.valueOf(m_replacer.processTaggedString(string));
        } catch (TagNotFoundException ignore) {
            // either word boundary issue or nothing to replace with.
        }
        return string;
    }

}
