package com.talnoro.stringparser;

import java.text.ParseException;

import jregex.Matcher;
import jregex.Pattern;
import jregex.PatternSyntaxException;

/**
 * Finds regular expression (jregex syntax) matches in a text.
 */
public class RegExStringParser {

    private String m_text;

    /**
     * Creates a parser over text.
     */
    public RegExStringParser(String text) {
        m_text = text;
    }

    /**
     * Replaces the text that is searched.
     */
    public void setContents(String text) {
        m_text = text;
    }

    /**
     * True when the expression matches somewhere in the text.
     *
     * @throws ParseException if the expression is not a valid regular expression
     */
    public boolean matches(String expression) throws ParseException {
        return compile(expression).matcher(m_text).find();
    }

    /**
     * The text of the instance-th match (1 for the first; 0 or less also gives the first).
     *
     * @throws ParseException if the expression is not a valid regular expression
     */
    public Result parse(String expression, int instance) throws ParseException {
        String s = parse(expression, instance, 0);
        return s == null ? Result.noMatch() : Result.of(s);
    }

    /**
     * The text of a group of the instance-th match (group 0 is the whole match), or null when there
     * is no such match or the group took no part in it.
     *
     * @throws ParseException if the expression is not a valid regular expression
     */
    public String parse(String expression, int instance, int group) throws ParseException {
        Matcher m = compile(expression).matcher(m_text);
        for (int i = Math.max(instance, 1); i > 0; i--) {
            if (!m.find()) {
                return null;
            }
        }
        if (group < 0 || group >= m.groupCount()) {
            throw new ParseException("The expression has no group " + group + ": " + expression, 0); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return m.group(group);
    }

    static Pattern compile(String expression) throws ParseException {
        if (expression == null) {
            throw new ParseException("No regular expression", 0); //$NON-NLS-1$
        }
        try {
            return new Pattern(expression);
        } catch (PatternSyntaxException e) {
            throw new ParseException(e.getMessage(), 0);
        }
    }
}
