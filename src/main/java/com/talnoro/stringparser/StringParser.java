package com.talnoro.stringparser;

import java.text.ParseException;

import org.xml.sax.ErrorHandler;

/**
 * Runs expressions of one kind against a text: regular expressions ({@link #REG_EX}) or XPath
 * queries ({@link #XPATH2}). It passes each call to a {@link RegExStringParser} or an
 * {@link XPath2StringParser}.
 */
public class StringParser {

    /**
     * The type for regular expressions.
     */
    public static final String REG_EX = "Regular Expression"; //$NON-NLS-1$

    /**
     * The type for XPath queries.
     */
    public static final String XPATH2 = "XPath2.0 Query"; //$NON-NLS-1$

    /**
     * The result of a query that matched nothing.
     */
    public static final Result NO_MATCH_FOUND = Result.noMatch();

    private final RegExStringParser m_regEx;
    private final XPath2StringParser m_xpath;

    /**
     * Creates a parser of the given type with no text; see {@link #setContents(String)}.
     */
    public StringParser(String type) {
        this(null, type, null);
    }

    /**
     * Creates a parser of the given type over text.
     */
    public StringParser(String text, String type) {
        this(text, type, null);
    }

    /**
     * Creates a parser of the given type over text; for XPath, errorHandler receives the errors and
     * warnings of parsing the text.
     *
     * @throws IllegalArgumentException for an unknown type
     */
    public StringParser(String text, String type, ErrorHandler errorHandler) {
        if (REG_EX.equals(type)) {
            m_regEx = new RegExStringParser(text);
            m_xpath = null;
        } else if (XPATH2.equals(type)) {
            m_regEx = null;
            m_xpath = new XPath2StringParser(text, errorHandler);
        } else {
            throw new IllegalArgumentException("Unknown expression type: " + type); //$NON-NLS-1$
        }
    }

    /**
     * Replaces the text that expressions run against.
     */
    public void setContents(String text) {
        if (m_regEx != null) {
            m_regEx.setContents(text);
        } else {
            m_xpath.setContents(text);
        }
    }

    /**
     * True when the expression matches the text.
     *
     * @throws ParseException if the expression or, for XPath, the text cannot be parsed
     */
    public boolean matches(String expression) throws ParseException {
        return m_regEx != null ? m_regEx.matches(expression) : m_xpath.matches(expression);
    }

    /**
     * The first match of the expression.
     *
     * @throws ParseException if the expression or, for XPath, the text cannot be parsed
     */
    public Result parseString(String expression) throws ParseException {
        return parseString(expression, 1);
    }

    /**
     * The instance-th match of the expression (1 for the first).
     *
     * @throws ParseException if the expression or, for XPath, the text cannot be parsed
     */
    public Result parseString(String expression, int instance) throws ParseException {
        return m_regEx != null ? m_regEx.parse(expression, instance) : m_xpath.parse(expression, instance);
    }

    /**
     * For a regular expression, the text of a group of the instance-th match, or null when there
     * is none; for XPath, the instance-th match, where group 0 is the only group.
     *
     * @throws ParseException if the expression cannot be parsed or has no such group
     */
    public String parseString(String expression, int instance, int group) throws ParseException {
        if (m_regEx != null) {
            return m_regEx.parse(expression, instance, group);
        }
        if (group != 0) {
            throw new ParseException("An XPath query has no group " + group, 0); //$NON-NLS-1$
        }
        return m_xpath.parse(expression, instance).getAsStringOrElse(null);
    }

    /**
     * True when expression is valid for the given type.
     *
     * @throws IllegalArgumentException for an unknown type
     */
    public static boolean isValidExpression(String type, String expression) {
        try {
            if (REG_EX.equals(type)) {
                RegExStringParser.compile(expression);
            } else if (XPATH2.equals(type)) {
                XPath2StringParser.compile(expression);
            } else {
                throw new IllegalArgumentException("Unknown expression type: " + type); //$NON-NLS-1$
            }
            return true;
        } catch (ParseException e) {
            return false;
        }
    }
}
