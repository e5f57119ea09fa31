package com.talnoro.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * An unchangeable pair of values; two pairs are equal when both their values are equal.
 */
public final class PairValue<A, B> {

    private final A first;
    private final B second;

    /**
     * Creates the pair (first, second).
     */
    public PairValue(A first, B second) {
        this.first = first;
        this.second = second;
    }

    /**
     * @return the pair (first, second)
     */
    public static <A, B> PairValue<A, B> of(A first, B second) {
        return new PairValue<A, B>(first, second);
    }

    /**
     * @return the second values of the pairs, in their order
     */
    public static <B> List<B> getSeconds(Collection<? extends PairValue<?, ? extends B>> pairs) {
        List<B> seconds = new ArrayList<B>(pairs.size());
        for (PairValue<?, ? extends B> pair : pairs) {
            seconds.add(pair.getSecond());
        }
        return seconds;
    }

    public A getFirst() {
        return first;
    }

    public B getSecond() {
        return second;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PairValue)) {
            return false;
        }
        PairValue<?, ?> other = (PairValue<?, ?>) obj;
        return GeneralUtils.equals(first, other.first) && GeneralUtils.equals(second, other.second);
    }

    @Override
    public int hashCode() {
        return 31 * (first == null ? 0 : first.hashCode()) + (second == null ? 0 : second.hashCode());
    }

    @Override
    public String toString() {
        return "(" + first + ", " + second + ")"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }
}
