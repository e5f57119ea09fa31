package com.talnoro.lang;

/**
 * Is called once for each item visited.
 */
public interface Visitor<T> {

    /**
     * Visits one item.
     */
    void visit(T visited);
}
