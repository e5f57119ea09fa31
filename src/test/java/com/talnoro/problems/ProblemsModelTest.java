/*
 * Tests that ProblemsModel keeps problems in the order they were added and filters them by level.
 * The three problems use levels 1, 2 and 1. Level 1 returns the two warnings in insertion order,
 * level 2 returns the error alone, and level 0 returns an empty list.
 */
package com.talnoro.problems;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

class ProblemsModelTest {

    @Test
    void keepsProblemsInOrderAndSelectsByLevel() {
        ProblemsModel model = new ProblemsModel();
        // The second argument is the level, and the third is what getSource returns, as the last
        // assertion checks for the error's "b".
        Problem warning = new SimpleProblem("w", 1, "a", "t");
        Problem error = new SimpleProblem("e", 2, "b", "t");
        Problem warning2 = new SimpleProblem("w2", 1, "c", "t");
        model.addProblem(warning);
        model.addProblem(error);
        model.addProblem(warning2);

        assertEquals(3, model.getCount());
        assertEquals(Arrays.asList(warning, error, warning2), model.getAllProblems());
        assertEquals(Arrays.asList(warning, warning2), model.getProblemsOfLevel(1));
        assertEquals(Arrays.asList(error), model.getProblemsOfLevel(2));
        assertTrue(model.getProblemsOfLevel(0).isEmpty());
        assertEquals("b", model.getAllProblems().get(1).getSource().toString());
    }
}
