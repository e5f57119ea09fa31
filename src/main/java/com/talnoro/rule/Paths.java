/*
 * Static factories that build Path values through the QPath matching strategy, from raw segment
 * strings or from path segment objects.
 */
package com.talnoro.rule;

import com.talnoro.a3.path.IPathSegment;
import com.talnoro.rule.strategy.QPathMatchingStrategy;
import com.google.common.base.Functions;
import com.google.common.collect.Collections2;

import java.util.Collection;
import java.util.List;

public final class Paths {
    private Paths() {}

    public static Path createPath(String[] rPath) {
        return QPathMatchingStrategy.createPath(rPath);
    }

    /**
     * Each segment is converted with toString before it is passed to the string-array factory.
     */
    public static Path createPath(List<IPathSegment> rPath) {
        Collection<String> transform = Collections2.transform(rPath, Functions.toStringFunction());
        return QPathMatchingStrategy.createPath(transform.toArray(new String[0]));
    }
}
