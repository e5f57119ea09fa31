/*
 * Carries a problems model and two flags, one for validity analysis and one for support analysis,
 * set once in the constructor and read back unchanged by the three getters.
 */
package com.talnoro.schema.spi.xsd.internal;

import com.talnoro.problems.ProblemsModel;

public class AnalysisContext {
    /**
     * Stored as passed, with no null check.
     */
    private final ProblemsModel m_problemsModel;
    private final boolean m_analyseValidity;


    private final boolean m_analyseSupport;


    public AnalysisContext(ProblemsModel problemsModel, boolean analyseValidity, boolean analyseSupport) {
        m_problemsModel = problemsModel;
        m_analyseValidity = analyseValidity;
        m_analyseSupport = analyseSupport;
    }

    public boolean isAnalyseValidity() {
        return m_analyseValidity;
    }

    public boolean isAnalyseSupport() {
        return m_analyseSupport;
    }

    public ProblemsModel getProblemsModel() {
        return m_problemsModel;
    }
}
