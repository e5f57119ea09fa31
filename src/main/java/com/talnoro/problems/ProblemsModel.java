package com.talnoro.problems;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The problems found by one piece of work, in the order they were added.
 */
public class ProblemsModel {

    private final List<Problem> m_problems = new ArrayList<Problem>();

    public void addProblem(Problem problem) {
        m_problems.add(problem);
    }

    /**
     * @return every problem, in the order added; the list cannot be changed.
     */
    public List<Problem> getAllProblems() {
        return Collections.unmodifiableList(m_problems);
    }

    /**
     * @return the problems of the given level, in the order added.
     */
    public List<Problem> getProblemsOfLevel(int level) {
        List<Problem> result = new ArrayList<Problem>();
        for (Problem problem : m_problems) {
            if (problem.getLevel() == level) {
                result.add(problem);
            }
        }
        return result;
    }

    /**
     * @return the number of problems.
     */
    public int getCount() {
        return m_problems.size();
    }
}
