package com.talnoro.lang;

import com.google.common.collect.Lists;

import java.util.Arrays;
import java.util.List;

/**
 * Helpers for functions.
 */
public final class Functions {

    private Functions() {
    }

    /**
     * @return a view holding the function's result for each item, in order
     */
    public static <F, T> List<T> transform(F[] from, com.google.common.base.Function<? super F, ? extends T> function) {
        return Lists.transform(Arrays.asList(from), function);
    }
}
