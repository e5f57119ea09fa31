package com.talnoro.utils;

import java.util.Collection;

/**
 * Makes names that are not among those already used.
 */
public final class UniqueNameGenerator {

    private UniqueNameGenerator() {
    }

    /**
     * Returns name when it is not used; otherwise name followed by the lowest index from 1 that
     * is free, between open and close: "Sign" gives "Sign(1)", then "Sign(2)".
     */
    public static String generateIndexed(String name, Collection<String> used, char open, char close) {
        if (!used.contains(name)) {
            return name;
        }
        for (int i = 1;; i++) {
            String candidate = name + open + i + close;
            if (!used.contains(candidate)) {
                return candidate;
            }
        }
    }
}
