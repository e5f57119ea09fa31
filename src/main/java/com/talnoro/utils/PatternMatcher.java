package com.talnoro.utils;

import java.util.regex.Pattern;

/**
 * Regular expression matching.
 */
public final class PatternMatcher {

    private PatternMatcher() {
    }

    /**
     * Matches text against a regular expression compiled with the given {@link Pattern} flags
     * (2 is {@link Pattern#CASE_INSENSITIVE}).
     *
     * @param find true to accept the expression anywhere in the text, false to need the whole
     *            text to match
     * @return true when the text matches
     */
    public static boolean compareRegExpr(String regex, String text, boolean find, int flags) {
        if (regex == null || text == null) {
            return false;
        }
        java.util.regex.Matcher matcher = Pattern.compile(regex, flags).matcher(text);
        return find ? matcher.find() : matcher.matches();
    }
}
