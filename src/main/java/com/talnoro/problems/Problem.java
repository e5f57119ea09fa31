package com.talnoro.problems;

/**
 * A problem found while working on something, reported to the user. Levels are 0 for
 * information, 1 for a warning and 2 for an error.
 */
public interface Problem {

    /**
     * @return the level of the problem: 0 information, 1 warning, 2 error.
     */
    int getLevel();

    /**
     * @return a description of the kind of problem.
     */
    String getTypeDescription();

    /**
     * @return what the problem is.
     */
    String getReport();

    /**
     * @return where the problem was found; its toString names the place.
     */
    ProblemSource getSource();

    /**
     * @return the exception behind the problem, or null.
     */
    Throwable getCause();
}
