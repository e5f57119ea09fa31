/*
 * Shows a caption above a scrollable XML text pane and accepts the text only when it is non-blank
 * and parses as XML. A document listener keeps the OK button enabled exactly while the pane holds
 * non-whitespace text. onOK repeats the blank test and then tries SAMLUtils.stringToElement,
 * showing an error box and leaving the dialog open on any failure. Callers fill the pane with
 * setValue and read the trimmed result with getValue.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.xmleditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.wsSecurity.action.saml.SAMLUtils;

import java.awt.BorderLayout;
import java.awt.Window;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;

/**
 * A dialog for editing XML.
 *
 */
public class XmlEditorDialog extends GHGenericDialog {

	/**
	 * Created in initUI, which the constructor calls, and used by every accessor below.
	 */
	private XmlTextPane m_textPane;

	public XmlEditorDialog(Window parent, String title, String message) {
        super(parent, title, 0, true);
        initUI(message);
        setSize(640, 480);
        setLocationRelativeTo(parent);
    }


    private void initUI(String message) {
    	JPanel panel = new JPanel(new BorderLayout());
    	panel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

    	m_textPane = new XmlTextPane();
    	// Every insert, removal or attribute change re-evaluates the OK button, including the
    	// change made by setValue.
    	m_textPane.getDocument().addDocumentListener( new DocumentListener() {
    	    public void removeUpdate(DocumentEvent e) {
    		    X_setOKButtonState();
    	    }
    	    public void insertUpdate(DocumentEvent e) {
    	    	X_setOKButtonState();
    	    }
    	    public void changedUpdate(DocumentEvent e) {
    	    	X_setOKButtonState();
    	    }
    	});

    	panel.add(new JLabel(message), BorderLayout.NORTH);
    	panel.add(new JScrollPane(m_textPane), BorderLayout.CENTER);

    	getContentPane().add(panel, BorderLayout.CENTER);


    	// Sets the initial state, because the listener fires only on later edits; an empty pane
    	// starts with OK disabled.
    	X_setOKButtonState();
    }

    @Override
    protected void onOK() {
    	String text = getValue();
    	if (StringUtils.isBlank(text)) {
    		JOptionPane.showMessageDialog(this, GHMessages.XmlEditorDialog_enterValidXml, GHMessages.XmlEditorDialog_error, JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	try {
    		// Only the parse matters here: the returned element is discarded, and any exception
    		// counts as invalid XML, with its message appended to the error text.
    		SAMLUtils.stringToElement(text);
    	} catch (Exception e) {
    		JOptionPane.showMessageDialog(this, GHMessages.XmlEditorDialog_parsingXmlError + e.getMessage(), GHMessages.XmlEditorDialog_error, JOptionPane.ERROR_MESSAGE);
    		return;
    	}

    	super.onOK();
    }

    private void X_setOKButtonState() {
    	getOKButton().setEnabled(StringUtils.isNotBlank(m_textPane.getText()));
	}


    /**
     * Sets the value of this text editor
     * @param value
     * 		A string containing the value that appears within the editor
     */
    public void setValue(String value) {
    	m_textPane.setText(value);
    	m_textPane.setCaretPosition(0);
    }

    /**
     * Returns the textual value of this text editor.
     * @return The textual value of this text editor
     */
    public String getValue() {
    	return m_textPane.getText().trim();
    }

    /**
     * Sets the caret position of this text editor.
     * @param position The new caret position
     */
    public void setCarotPosition(int position) {
    	m_textPane.setCaretPosition(position);
    }
}
