package com.talnoro.tags.gui.components.validation;

/**
 * Reads the text of a tag-aware field for a value check.
 */
final class TagText {

    private TagText() {
    }

    /**
     * Removes the tag references, such as "%%name%%", whose values are not known while editing;
     * "1%%x%%2" is checked as "12".
     */
    static String withoutTags(String text) {
        return text.replaceAll("%%.*?%%", ""); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * @return true if nothing but blanks is left once the tag references are removed
     */
    static boolean isBlankWithoutTags(String text) {
        return withoutTags(text).trim().isEmpty();
    }
}
