/*
 * Unchecked exception that carries the names of the missing tags, held in a read-only list with
 * blank names removed. Its message is chosen by how many names remain: none, one, or several
 * joined with ", ". The single-name constructor turns a blank name into an empty list.
 */
package com.talnoro.tags;

import com.talnoro.a3.nls.GHMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * An exception thrown when trying to resolve a tag, but the expected tag isn't
 * found in the tag data store.
 */
public class TagNotFoundException extends RuntimeException {
    private final List<String> missingTags;

    private static List<String> asList(List<String> tags) {
        // Null or blank entries are dropped, so the list never holds them and is never null.
        List<String> rval = new ArrayList<String>();
        if (tags != null) {
            for (String tag : tags) {
                if (StringUtils.isNotBlank(tag)) {
                    rval.add(tag);
                }
            }
        }
        return Collections.unmodifiableList(rval);
    }

    private static List<String> asList(String tag) {
        // A blank name becomes null, which the list version then turns into an empty list. For
        // example, a name of "  " gives no missing tags and the generic message.
        if (StringUtils.isBlank(tag)) {
            return null;
        }

        return Collections.singletonList(tag);
    }

    private static String getMessage(List<String> tags) {
        if (tags.size() == 0) {
            return GHMessages.TagNotFoundException_tagMissing;
        } else if (tags.size() == 1) {
            // MessageFormat puts the single name into the message pattern; with two or more names
            // they are joined as "a, b".
            return MessageFormat.format(GHMessages.TagNotFoundException_tagNameMissing, tags.get(0));
        } else {
            return MessageFormat.format(GHMessages.TagNotFoundException_tagMissingFrStore, StringUtils.join(tags.iterator(), ", "));
        }
    }

    public TagNotFoundException(List<String> tags) {
        missingTags = asList(tags);
    }

    public TagNotFoundException(String tag) {
        this(asList(tag));
    }

    @Override
    public String getMessage() {
        return getMessage(missingTags);
    }

    public List<String> getMissingTags() {
        return missingTags;
    }
}
