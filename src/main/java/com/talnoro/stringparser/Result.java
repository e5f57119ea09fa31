package com.talnoro.stringparser;

import java.util.NoSuchElementException;

/**
 * The outcome of a parse: either the matched text or no match.
 */
public final class Result {

    private static final Result NO_MATCH = new Result(null);

    private final String m_value;

    private Result(String value) {
        m_value = value;
    }

    /**
     * A result holding matched text.
     */
    public static Result of(String value) {
        if (value == null) {
            throw new NullPointerException();
        }
        return new Result(value);
    }

    /**
     * The result for no match.
     */
    public static Result noMatch() {
        return NO_MATCH;
    }

    /**
     * True when something matched.
     */
    public boolean matched() {
        return m_value != null;
    }

    /**
     * The matched text.
     *
     * @throws NoSuchElementException when nothing matched
     */
    public String get() {
        if (m_value == null) {
            throw new NoSuchElementException("no match"); //$NON-NLS-1$
        }
        return m_value;
    }

    /**
     * The matched text, or other when nothing matched.
     */
    public String getAsStringOrElse(String other) {
        return m_value != null ? m_value : other;
    }

    /**
     * The matched text, or an empty string when nothing matched.
     */
    @Override
    public String toString() {
        return getAsStringOrElse(""); //$NON-NLS-1$
    }
}
