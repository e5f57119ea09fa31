package com.talnoro.lang;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for functions.
 */
public final class Functions {

    private Functions() {
    }

    /**
     * @return a new list holding the function's result for each item, in order
     */
    public static <F, T> List<T> transform(F[] from, com.google.common.base.Function<? super F, ? extends T> function) {
        List<T> result = new ArrayList<T>(from.length);
        for (F item : from) {
            result.add(function.apply(item));
        }
        return result;
    }
}
