package com.talnoro.utils.locale;

import java.text.Collator;
import java.util.Comparator;

/**
 * Compares text as people of the default locale sort it (a collator), rather than by character
 * codes.
 */
public final class LocaleSensitiveStringComparator {

    private LocaleSensitiveStringComparator() {
    }

    /**
     * Compares two texts for the default locale.
     */
    public static int compare(String s1, String s2) {
        return Collator.getInstance().compare(s1, s2);
    }

    /**
     * @return a comparator of texts for the default locale
     */
    public static Comparator<String> get() {
        final Collator collator = Collator.getInstance();
        return new Comparator<String>() {
            @Override
            public int compare(String s1, String s2) {
                return collator.compare(s1, s2);
            }
        };
    }

    /**
     * @param otherComparator compares any pair that is not two texts
     * @return a comparator that compares two texts for the default locale and hands every other
     *         pair to the given comparator
     */
    public static <T> Comparator<T> get(final Comparator<? super T> otherComparator) {
        final Collator collator = Collator.getInstance();
        return new Comparator<T>() {
            @Override
            public int compare(T o1, T o2) {
                if (o1 instanceof String && o2 instanceof String) {
                    return collator.compare(o1, o2);
                }
                return otherComparator.compare(o1, o2);
            }
        };
    }
}
