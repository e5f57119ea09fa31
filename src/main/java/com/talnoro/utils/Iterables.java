package com.talnoro.utils;

import java.util.Iterator;
import java.util.List;

import com.google.common.base.Predicate;

/**
 * Helpers for iterables and lists.
 */
public final class Iterables {

    private Iterables() {
    }

    /**
     * @return the first item, or null when there is none
     */
    public static <T> T getFirst(Iterable<T> items) {
        Iterator<T> i = items.iterator();
        return i.hasNext() ? i.next() : null;
    }

    /**
     * @return the index of the last item that matches, or -1
     */
    public static <T> int lastIndexOf(List<T> list, Predicate<? super T> predicate) {
        for (int i = list.size() - 1; i >= 0; i--) {
            if (predicate.apply(list.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes every item from index size on, so that the list holds at most size items.
     */
    public static void truncate(List<?> list, int size) {
        if (size < list.size()) {
            list.subList(size, list.size()).clear();
        }
    }
}
