package com.talnoro.problems;

/**
 * A problem with a source, a report and a level, and no cause; subclasses describe their kind.
 */
public abstract class AbstractProblem implements Problem {

    private final ProblemSource m_source;
    private final String m_report;
    private final int m_level;

    /**
     * @param source where the problem was found, or null
     * @param report what the problem is
     * @param level 0 information, 1 warning, 2 error
     */
    protected AbstractProblem(ProblemSource source, String report, int level) {
        m_source = source;
        m_report = report;
        m_level = level;
    }

    @Override
    public ProblemSource getSource() {
        return m_source;
    }

    @Override
    public String getReport() {
        return m_report;
    }

    @Override
    public int getLevel() {
        return m_level;
    }

    @Override
    public Throwable getCause() {
        return null;
    }
}
