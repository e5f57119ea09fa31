package com.talnoro.problems.gui;

import com.talnoro.problems.ProblemSource;

import javax.swing.Action;

/**
 * Gives the action that takes the user to where a problem was found.
 */
public interface GoToProblemActionFactory {

    /**
     * @return the action that shows the problem's source, or null if there is none.
     */
    Action getGoToAction(ProblemSource problemSource);
}
