/*
 * Contract for an action's editing panel: the component to show, conversion of its contents to and
 * from a Config, and a validation result.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions;

import com.talnoro.config.Config;
import com.talnoro.problems.ProblemsModel;

import javax.swing.JComponent;

public interface WSSecurityActionEditor
{
    public abstract JComponent getEditor();

    public abstract Config saveState();

    public abstract void restoreState( Config config );

    public abstract ProblemsModel validateEditor();

}
