/*
 * Provides the Advice tab of the assertion editor, where an assertion's advice list is edited
 * through a list control offering three kinds of entry. Each kind has its own editor UI: plain
 * value text, a nested assertion that reuses the full assertion editor, and a raw XML element.
 * setAssertion fills the list from an assertion's advice, and copyTo writes the list's current
 * items back. Each editor UI converts between an Advice of its type and its own widgets, and
 * checks the input before it is accepted.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.ListControlPanel.ListControlEditorUI;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.xmleditor.XmlTextPane;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wsSecurity.action.saml.Advice;
import com.talnoro.wsSecurity.action.saml.Assertion;
import com.talnoro.wsSecurity.action.saml.SAMLUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.lang.StringUtils;
import org.w3c.dom.Element;

public class AdviceAssertionTabEditor extends AbstractAssertionTabEditor
{
	/**
	 * Holds the Advice entries shown in this tab; it is built in the constructor from the three
	 * editor UIs below.
	 */
	private final ListControlPanel<Advice> m_listPanel;
	
	public AdviceAssertionTabEditor(TagDataStore tagDataStore, ObservableMap contextInfo){
		super(tagDataStore, contextInfo, GHMessages.AdviceAssertionTabEditor_TabName); 
		
		// The editor UIs and the add and edit message arrays are kept in matching order: value,
		// assertion, element.
		ListControlEditorUI[] editors = new ListControlEditorUI[] {
				new ValueAdviceEditorUI(getTagDataStore()),
				new AdviceAssertionEditorUI(getTagDataStore(),getContextInfo()),
				new ElementAdviceEditorUI(getTagDataStore()),
				};
		
		
		String[] addMessages = new String[] {
				GHMessages.AdviceAssertionTabEditor_AddValueAdvice, 
				GHMessages.AdviceAssertionTabEditor_AddAssertionAdvice, 
				GHMessages.AdviceAssertionTabEditor_AddElementAdvice,
				};
		
		String[] editMessages = new String[] {
				GHMessages.AdviceAssertionTabEditor_EditValueAdvice, 
				GHMessages.AdviceAssertionTabEditor_EditAssertionAdvice, 
				GHMessages.AdviceAssertionTabEditor_EditElementAdvice,
				};
		
		m_listPanel = new ListControlPanel<Advice>(GHMessages.AdviceAssertionTabEditor_EditorType, editors, addMessages, editMessages); 
		
		getPanel().add(m_listPanel, BorderLayout.CENTER);
	}
	
	
	@Override
	public void copyTo(Assertion assertion)
	{
		// Replaces the assertion's advice with whatever items the list holds at this moment.
		assertion.setAdvice(m_listPanel.getSelectedItems());
	}

	@Override
	public void setAssertion(Assertion assertion)
	{
		// A null assertion passes null to the list rather than being dereferenced.
		m_listPanel.setSelectedItems(assertion==null? null: assertion.getAdvice());
	}

	@Override
	public void validateUI(ProblemsModel model)
	{
		
	}
	
	/**
	 * Edits VALUE advice as a single text value; the same panel instance is reused for every
	 * entry.
	 */
	private static class ValueAdviceEditorUI implements ListControlEditorUI
	{
		private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/green.png"; //$NON-NLS-1$
		
		private final ValueEditorPanel m_editor;
		
		private ValueAdviceEditorUI(TagDataStore tagDataStore)
		{
			m_editor = new ValueEditorPanel(tagDataStore, GHMessages.AdviceAssertionTabEditor_samlAdviceTxt); 
		}

		@Override
		public String getName()
		{
			return GHMessages.AdviceAssertionTabEditor_value; 
		}

		@Override
		public boolean supports(Object value)
		{
			if (value instanceof Advice && ((Advice)value).getType() == Advice.Type.VALUE) {
				return true;
			}
			return false;
		}

		@Override
		public boolean requiresDialog()
		{
			return true;
		}

		@Override
		public Component getComponent()
		{
			return m_editor;
		}

		@Override
		public void setValue(Object value)
		{
			// A new entry starts with empty text.
			if (value == null) {
				m_editor.setValue(""); //$NON-NLS-1$
				return;
			}
			
			// Only VALUE advice is loaded; any other value leaves the current text in place.
			if (value instanceof Advice && ((Advice)value).getType() == Advice.Type.VALUE) {
				m_editor.setValue(((Advice)value).getValue());
			}
		}

		@Override
		public Object getValue()
		{
			// Always returns a new VALUE advice carrying the current text, not the object that was
			// passed to setValue.
			Advice advice = new Advice(Advice.Type.VALUE);
			advice.setValue(m_editor.getValue());
			return advice;
		}

		@Override
		public boolean validate()
		{
			// Blank text, including whitespace only, is refused with an error dialog.
			if (StringUtils.isBlank(m_editor.getValue())) {
				JOptionPane.showMessageDialog(
						getComponent(), 
						GHMessages.AdviceAssertionTabEditor_blankValueAdvice, 
						GHMessages.AdviceAssertionTabEditor_error, 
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
		
	}
	
	/**
	 * Edits ASSERTION advice by opening the full assertion editor panel for the nested assertion.
	 */
	private class AdviceAssertionEditorUI extends AbstractAssertionListControlEditorUI{

		private AdviceAssertionEditorUI(TagDataStore tagDataStore,
				ObservableMap contextInfo)
		{
			super(tagDataStore, contextInfo);
		}

		@Override
		public boolean supports(Object value)
		{
			if (value instanceof Advice && ((Advice)value).getType() == Advice.Type.ASSERTION) {
				return true;
			}
			return false;

		}

		@Override
		public void setValue(Object value)
		{
			// Cleared first so that a null or unsupported value does not keep the assertion from
			// the previous entry.
			setAssertion(null);
			if (value != null) {
				if (value instanceof Advice && ((Advice)value).getType() == Advice.Type.ASSERTION) {
					setAssertion(((Advice)value).getAssertion());
				} else if (value instanceof Assertion) {
					setAssertion((Assertion)value);
				}
			}
			
			// Until getComponent has built the panel there is nothing to push to; getComponent
			// loads the stored assertion itself when it runs.
			if (getEditor() != null) {
				getEditor().setAssertion(getAssertion());
			}
				
		}

		@Override
		public Object getValue()
		{
			Advice advice = new Advice(Advice.Type.ASSERTION);
			// Reads the assertion rebuilt from every tab of the nested panel, so getComponent must
			// have run first.
			advice.setAssertion(getEditor().getAssertion());
			return advice;
		}
		
	}
	
	/**
	 * Edits ELEMENT advice as XML typed into an XML pane, placed inside a scrolling panel under a
	 * prompt label.
	 */
	private static class ElementAdviceEditorUI implements ListControlEditorUI
	{
		private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/yellow.png"; //$NON-NLS-1$
		/**
		 * Starter XML given to new or unreadable entries; its namespace value is meant to be typed
		 * over.
		 */
		private static final String TEMPLATE = "<advice xmlns=\"namespace\"/>"; //$NON-NLS-1$
		
		private final XmlTextPane m_editor;
		private final JPanel m_panel;
		
		private ElementAdviceEditorUI(TagDataStore tagDataStore)
		{
			m_editor = new XmlTextPane();
			
			m_panel = new JPanel(new BorderLayout());
			m_panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
			m_panel.add(new JLabel(GHMessages.AdviceAssertionTabEditor_enterElementAdvXml), BorderLayout.NORTH); 
			m_panel.add(new JScrollPane(m_editor), BorderLayout.CENTER);
			m_panel.setPreferredSize(new Dimension(640, 480));
		}

		@Override
		public String getName()
		{
			return GHMessages.AdviceAssertionTabEditor_element; 
		}

		@Override
		public boolean supports(Object value)
		{
			if (value instanceof Advice && ((Advice)value).getType() == Advice.Type.ELEMENT) {
				return true;
			}
			return false;
		}

		@Override
		public boolean requiresDialog()
		{
			return true;
		}

		@Override
		public Component getComponent()
		{
			return m_panel;
		}

		@Override
		public void setValue(Object value)
		{
			// A new entry gets the template rather than an empty pane.
			if (value == null) {
				X_setDefaultTemplate();
				return;
			}
			if (value instanceof Advice && ((Advice)value).getType() == Advice.Type.ELEMENT) {
				Advice advice = (Advice) value;
				if (advice.getElement() != null) {
					String xml;
					try {
						// The element is serialized to text and the caret is moved to the start so
						// that the top of the XML is visible.
						xml = SAMLUtils.elementToString(advice.getElement());
						m_editor.setText(xml);
						m_editor.setCaretPosition(0);
					} catch (Exception e) {
						JOptionPane.showMessageDialog(
								getComponent(), 
								GHMessages.AdviceAssertionTabEditor_unableSerializeElement+e.getMessage(), 
								GHMessages.AdviceAssertionTabEditor_error, 
								JOptionPane.ERROR_MESSAGE);
						
						LoggerFactory.getLogger(ElementAdviceEditorUI.class.getName()).log(Level.DEBUG, e, "Unable to serialize advice element.");
						X_setDefaultTemplate();
					}
				} else {
					X_setDefaultTemplate();
				}
			}

		}

		/**
		 * Puts the template in the editor and selects its namespace placeholder.
		 */
		private void X_setDefaultTemplate()
		{
			m_editor.setText(TEMPLATE);
			// The opening quote sits at offset 14, so the range 15 to 24 covers the nine
			// characters of namespace, and typing replaces the whole placeholder.
			m_editor.setSelectionStart(15);
			m_editor.setSelectionEnd(24);
		}

		@Override
		public Object getValue()
		{
			Advice advice = new Advice();
			advice.setType(Advice.Type.ELEMENT);
			try
			{
				advice.setElement(SAMLUtils.stringToElement(m_editor.getText()));
			}
			catch (Exception e)
			{
				// On a parse failure the cause is logged and an ELEMENT advice with no element is
				// returned instead of an exception being thrown.
				LoggerFactory.getLogger(ElementAdviceEditorUI.class.getName()).log(Level.DEBUG, e, "Unable to create Element.");
				advice =  new Advice(Advice.Type.ELEMENT);
			}
			return advice;
		}

		@Override
		public boolean validate()
		{
			// Three checks run in order: the text is not blank, the text parses as XML, and the
			// root element has a namespace URI; each failure shows its own dialog.
			if (StringUtils.isBlank(m_editor.getText())) {
				JOptionPane.showMessageDialog(
						getComponent(), 
						GHMessages.AdviceAssertionTabEditor_blankElementData, 
						GHMessages.AdviceAssertionTabEditor_error, 
						JOptionPane.ERROR_MESSAGE);
				return false;
			}
			
			Element e;
			try
			{
				e = SAMLUtils.stringToElement(m_editor.getText());
				// An element without a namespace, such as <advice/>, is refused even though it
				// parses.
				if (StringUtils.isBlank(e.getNamespaceURI())) {
					JOptionPane.showMessageDialog(
							getComponent(), 
							GHMessages.AdviceAssertionTabEditor_requireNamespace,  
							GHMessages.AdviceAssertionTabEditor_error, 
							JOptionPane.ERROR_MESSAGE);
					return false;
				}
			}
			catch (Exception e1)
			{
				JOptionPane.showMessageDialog(
						getComponent(), 
						GHMessages.AdviceAssertionTabEditor_unableParsedElement+e1.getMessage(), 
						GHMessages.AdviceAssertionTabEditor_error, 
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
		
	}
	
}
