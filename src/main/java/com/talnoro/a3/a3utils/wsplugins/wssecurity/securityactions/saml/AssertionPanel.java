/*
 * Hosts the four assertion tabs (general, advice, conditions, statements) in a tabbed pane and
 * moves a whole Assertion in and out of them. setAssertion hands the same assertion to every tab.
 * getAssertion starts from a new Assertion and lets each tab copy its part in tab order.
 * validateEditor gathers every tab's problems into one model.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.wsSecurity.action.saml.Assertion;

import java.awt.BorderLayout;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class AssertionPanel extends JPanel{
	
	private JTabbedPane m_tabbedPane;

	private AssertionTabEditor[] m_tabEditors;
	
	public AssertionPanel(TagDataStore tagDataStore, ObservableMap contextInfo) {
		super(new BorderLayout());
		X_initUI(tagDataStore,contextInfo);
	}

	private void X_initUI(TagDataStore tagDataStore, ObservableMap contextInfo)
	{
		X_buildEditors(tagDataStore,contextInfo);
		
		m_tabbedPane = new JTabbedPane();
		for (AssertionTabEditor editor: m_tabEditors) {
			m_tabbedPane.addTab(editor.getName(), editor.getComponent());
		}
		
		add(m_tabbedPane, BorderLayout.CENTER);
		
	}

	private void X_buildEditors(TagDataStore tagDataStore, ObservableMap contextInfo)
	{
		// Array order sets both the tab order and the order in which copyTo and validateUI run.
		m_tabEditors = new AssertionTabEditor[4];
		m_tabEditors[0] = new GeneralAssertionTabEditor(tagDataStore,contextInfo);
		m_tabEditors[1] = new AdviceAssertionTabEditor(tagDataStore,contextInfo);
		m_tabEditors[2] = new ConditionsAssertionTabEditor(tagDataStore, contextInfo);
		m_tabEditors[3] = new StatementsAssertionTabEditor(tagDataStore, contextInfo);
	}

	public void reset() {
		// Called when the panel is reused, so each dialog opens on the first tab.
		m_tabbedPane.setSelectedIndex(0);
	}
	
	public Assertion getAssertion() {
		Assertion assertion = new Assertion();
		for (AssertionTabEditor editor: m_tabEditors) {
			editor.copyTo(assertion);
		}
		
		return assertion;
	}
	
	public void setAssertion(Assertion assertion) {
		for (AssertionTabEditor editor: m_tabEditors) {
			editor.setAssertion(assertion);
		}
	}
	
	
	/**
	 * Validate the UI. If there is any errors, a ProblemsModel with the count of errors will be returned.
	 * Returns null if no problems were found.
	 * @return The problems found, or null if there are none.
	 */
	public ProblemsModel validateEditor() {
		ProblemsModel model = new ProblemsModel();
		for (AssertionTabEditor editor: m_tabEditors) {
			editor.validateUI(model);
		}
		
		// Returns null instead of an empty model, so callers can treat null as meaning no
		// problems.
		return model.getAllProblems().size()>0?model:null;
	}
}
