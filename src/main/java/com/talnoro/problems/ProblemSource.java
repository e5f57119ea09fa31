package com.talnoro.problems;

/**
 * Where a problem was found. Its toString is the text shown for the place.
 */
public interface ProblemSource {
}
