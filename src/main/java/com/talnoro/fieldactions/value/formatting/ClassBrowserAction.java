/*
 * Wraps ClassBrowser in an OK/Cancel dialog. Each time the action runs, the same browser is reset
 * to the info given at construction. On OK only, the chosen jar path and class name go to the
 * listener.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JOptionPane;

class ClassBrowserAction extends AbstractAction {
	private final ClassBrowserListener m_listener;
	private final ClassBrowser m_browser;
	private final Component m_parent;
	private final ClassBrowserInfo m_info;

	ClassBrowserAction(Component parent, ClassBrowserInfo info, ClassBrowserListener cl, MRUHistorySource mruHistorySource, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore tds) {
		super(GHMessages.ClassBrowserAction_browseClass);
		// One browser is built per action and reused for every invocation.
		m_browser = new ClassBrowser(mruHistorySource, baseDirectory, tds);
		m_parent = parent;
		m_info = info;
		m_listener = cl;
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// The browser starts from m_info each time, not from the previous choice.
		m_browser.setClassBrowserInfo(m_info);
		int reply = JOptionPane.showConfirmDialog(m_parent,
				m_browser, GHMessages.ClassBrowserAction_chooseClassFile,
				JOptionPane.OK_CANCEL_OPTION,
				JOptionPane.PLAIN_MESSAGE);
		if(reply==JOptionPane.OK_OPTION){
			ClassBrowserInfo info = m_browser.getClassBrowserInfo();
			// The filter is not passed on. Cancelling or closing the dialog produces no callback.
			m_listener.classSelected(info.getJarFilePath(), info.getClassName());
		}
	}
	
	interface ClassBrowserListener{
		void classSelected(String jarFilePath, String className);
	}

}
