/*
 * Bundles a ProblemsModel with two flags, analyseValidity and analyseSupport. All three are set
 * once by the constructor and only read through the getters, so one instance can be passed around
 * unchanged.
 */
package com.talnoro.schema.xsd;

import com.talnoro.problems.ProblemsModel;

public class AnalysisContext {

  private final ProblemsModel m_problemsModel;
  private final boolean m_analyseValidity;
  private final boolean m_analyseSupport;

  public AnalysisContext(final ProblemsModel problemsModel, final boolean analyseValidity, final boolean analyseSupport) {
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
