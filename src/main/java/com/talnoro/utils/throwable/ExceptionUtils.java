package com.talnoro.utils.throwable;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Helpers for reporting exceptions.
 */
public final class ExceptionUtils {

    private ExceptionUtils() {
    }

    /**
     * Describes a throwable and its causes on one line: each throwable's description (its message,
     * or its class name without one) joined by ": ", leaving out a cause whose description the
     * previous one already holds.
     *
     * @param t the throwable, may be null
     * @return the description, empty for null
     */
    public static String throwableToString(Throwable t) {
        StringBuilder sb = new StringBuilder();
        String previous = null;
        Set<Throwable> seen = Collections.newSetFromMap(new IdentityHashMap<Throwable, Boolean>());
        Throwable current = t;
        while (current != null && seen.add(current)) {
            String text = GHException.toString(current);
            if (previous == null || !previous.contains(text)) {
                if (sb.length() > 0) {
                    sb.append(": "); //$NON-NLS-1$
                }
                sb.append(text);
            }
            previous = text;
            current = current.getCause();
        }
        return sb.toString();
    }
}
