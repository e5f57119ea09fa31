/*
 * Adapts the tabbed assertion editor into a list control entry that is edited in a dialog. The
 * panel is created on the first getComponent call and reused after that. On each later call it is
 * reset to its first tab and reloaded from the stored assertion. Subclasses decide which values
 * they support and how to convert them: they pass the assertion in through setAssertion and read
 * it back through getEditor.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.ListControlPanel.ListControlEditorUI;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wsSecurity.action.saml.Assertion;

import java.awt.Component;
import java.util.List;

import javax.swing.Icon;
import javax.swing.JOptionPane;

/**
 * list Editor UI that opens up a Assertion Editor Panel in a dialog.
 * 
 *
 */
public abstract class AbstractAssertionListControlEditorUI implements ListControlEditorUI
{
	private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/red.png"; //$NON-NLS-1$
	
	/**
	 * Null until getComponent first runs; validate and any caller of getEditor depend on that call
	 * having happened first.
	 */
	private AssertionPanel m_editor = null;
	/**
	 * Assertion pushed into the editor on every getComponent call; it may be null, in which case
	 * each tab is handed null.
	 */
	private Assertion m_assertion = null;
	
	private TagDataStore m_tagDataStore;
	private ObservableMap m_contextInfo;
	
	/**
	 * Creates a new list Editor UI that opens up a Assertion Editor Panel in a
	 * dialog.
	 * 
	 * @param tagDataStore
	 *            The TagDataStore for the specified {@link TagDataStore}.
	 * @param contextInfo
	 *            Modifiable context information associated with this plugin.
	 */
	public AbstractAssertionListControlEditorUI(TagDataStore tagDataStore, ObservableMap contextInfo)
	{
		m_tagDataStore = tagDataStore;
		m_contextInfo = contextInfo;
	}

	@Override
	public String getName()
	{
		return GHMessages.AbstractAssertionListControlEditorUI_Assertion; 
	}

	@Override
	public boolean requiresDialog()
	{
		return true;
	}

	@Override
	public Component getComponent()
	{
		// The panel is built once so that later dialogs reuse it; reuse only switches it back to
		// the first tab before reloading.
		if (m_editor == null) {
			m_editor = new AssertionPanel(m_tagDataStore,m_contextInfo);
		} else {
			m_editor.reset();
		}
		
		m_editor.setAssertion(m_assertion);
		return m_editor;
	}

	@Override
	public boolean validate()
	{
		// validateEditor returns null when no tab reported a problem, so a null model here means
		// success.
		ProblemsModel model = m_editor.validateEditor();
		if (model != null && model.getCount() >= 1) {
			List<Problem> problems = model.getAllProblems();
			// Each problem report becomes one indented line under the heading message, so two
			// problems give two lines starting with "    - ".
			StringBuffer sb = new StringBuffer(GHMessages.AbstractAssertionListControlEditorUI_problemOccured); 
			for (Problem p : problems) {
				sb.append("    - ").append(p.getReport()).append('\n'); //$NON-NLS-1$
			}
			
			JOptionPane.showMessageDialog(
					m_editor, 
					sb.toString(), 
					GHMessages.AbstractAssertionListControlEditorUI_errors, 
					JOptionPane.ERROR_MESSAGE);
			
			return false;
		}
		return true;
	}
	
	@Override
	public Icon getIcon()
	{
	    return GeneralGUIUtils.getIcon("com.talnoro.a3", ICON); //$NON-NLS-1$
	}

	public AssertionPanel getEditor()
	{
		return m_editor;
	}
	
	public void setAssertion(Assertion assertion) {
		m_assertion = assertion;
	}

	public Assertion getAssertion() {
		return m_assertion;
	}
}
