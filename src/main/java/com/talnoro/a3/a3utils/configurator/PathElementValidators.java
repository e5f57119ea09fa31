/*
 * Checks path elements against the local file system. Existence is tested afresh on every call,
 * while each path's directory listing is read once and kept per instance, so one Search object can
 * serve a whole validation pass.
 */
package com.talnoro.a3.a3utils.configurator;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class PathElementValidators {
    public static class Search implements PathElementValidator {

        /**
         * Keyed by the exact path string given; once stored, an entry, empty or not, is reused for
         * the life of this instance, so later changes on disk are not seen.
         */
        private final Map<String, Iterable<String>> cache = new HashMap<String, Iterable<String>>();

        @Override
        public boolean exists(String fullPath) {
            return new File(fullPath).exists();
        }

        @Override
        public Iterable<String> listing(String fullPath) {
            Iterable<String> result = this.cache.get(fullPath);
            if (result == null) {
                this.cache.put(fullPath, result = doListing(fullPath));
            }
            return result;
        }

        private Iterable<String> doListing(String fullPath) {
            // File.list returns null when the path is not a readable directory; that case becomes
            // an empty listing below.
            String[] list = new File(fullPath).list();
            if (list != null) {
                return Collections.unmodifiableList(Arrays.asList(list));
            }
            return Collections.emptyList();
        }
    }
}
