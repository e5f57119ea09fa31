package com.talnoro.functionN;

import java.util.ArrayList;
import java.util.List;

import com.google.common.base.Function;
import com.talnoro.utils.PairValue;

/**
 * List operations that take functions.
 */
public final class Lists {

    private Lists() {
    }

    /**
     * @return a new list of the items for which the function answers true, in order
     */
    public static <T> List<T> filter(Iterable<? extends T> items, Function<? super T, Boolean> keep) {
        List<T> result = new ArrayList<T>();
        for (T item : items) {
            if (Boolean.TRUE.equals(keep.apply(item))) {
                result.add(item);
            }
        }
        return result;
    }

    /**
     * Folds the items from the first to the last: each step is given the pair (item, result so
     * far) and returns the new result, starting from initial.
     *
     * @return the last result, or initial when there are no items
     */
    public static <T, A> A foldLeft(Iterable<? extends T> items, A initial, Function<PairValue<T, A>, A> step) {
        A result = initial;
        for (T item : items) {
            result = step.apply(PairValue.<T, A>of(item, result));
        }
        return result;
    }
}
