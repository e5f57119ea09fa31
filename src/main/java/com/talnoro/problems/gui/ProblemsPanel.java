/*
 * Puts one ProblemsTable, created with the panel, in a scroll pane that fills the panel.
 * setProblemsModel passes straight to that table, and getProblemsTable hands out the same instance
 * so callers can read its selection.
 */
package com.talnoro.problems.gui;

import com.talnoro.problems.ProblemsModel;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * A scrolling table of problems.
 */
public class ProblemsPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private final ProblemsTable m_table = new ProblemsTable();

    public ProblemsPanel() {
        super(new BorderLayout());
        add(new JScrollPane(m_table), BorderLayout.CENTER);
    }

    public ProblemsTable getProblemsTable() {
        return m_table;
    }

    public void setProblemsModel(ProblemsModel problems) {
        m_table.setProblemsModel(problems);
    }
}
