package com.talnoro.problems;

/**
 * A problem whose source and kind are given as text.
 */
public class SimpleProblem extends AbstractProblem {

    private final String m_typeDescription;

    /**
     * @param report what the problem is
     * @param level 0 information, 1 warning, 2 error
     * @param source the text naming where the problem was found
     * @param typeDescription the kind of problem
     */
    public SimpleProblem(String report, int level, final String source, String typeDescription) {
        super(new ProblemSource() {
            @Override
            public String toString() {
                return source;
            }
        }, report, level);
        m_typeDescription = typeDescription;
    }

    @Override
    public String getTypeDescription() {
        return m_typeDescription;
    }
}
