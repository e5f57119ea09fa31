/*
 * Swing editor for the validate-from-file action. Its top row has a label, a tag-aware text field
 * holding the resource path and, when resource selection support is given, a Select button; below
 * it is a rule editor listing paths to skip during validation. Both the text field and the rule
 * editor report every change through fireEditorChanged. Nothing is written back to the action
 * until stopEditing copies in the path, whether it contains tags, and the trimmed non-blank rules.
 */
package com.talnoro.fieldactions.validate.messageFile;

import com.talnoro.a3.a3utils.ResourceSelectionSupport;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.fieldactions.validate.messageTag.RuleEditor;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class MessageValidateFileComponent extends FieldActionComponent { 
	private JPanel m_fileSelectionPanel = null;
	private ScrollingTagAwareTextField m_jtfFile = null;
	private RuleEditor m_exceptionsEditor = null;
	/**
	 * May be null; then no Select button is added.
	 */
	private final ResourceSelectionSupport m_resourceSelectionSupport;
	
	public MessageValidateFileComponent(FieldAction fa, TagDataStore tds,
	        ResourceSelectionSupport rss) {
		super(fa, tds);
		m_resourceSelectionSupport = rss;
		buildPanel();
	}

	private void buildPanel() {
		double gap = 10;
		// Columns are a zero-width margin, the panel filling the width and a 10 pixel right gap;
		// there is one row at preferred height.
		double[][] size = {{0, TableLayout.FILL, gap}, { TableLayout.PREFERRED }};
		setLayout(new TableLayout(size));
		
		setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), BorderFactory.createEtchedBorder()));
		add(getFileSelectionPanel(), "1,0");
	}

	/**
	 * Builds the panel once and caches it. The text field and rule editor are created here, so
	 * m_jtfFile and m_exceptionsEditor stay null until this first call, which the constructor
	 * makes.
	 */
	private JPanel getFileSelectionPanel() {
		if (m_fileSelectionPanel == null) {
			m_fileSelectionPanel = new JPanel(new BorderLayout());
			final double gap = 5;
			// Columns 1, 3 and 5 hold the label, the text field and the optional button, separated
			// by 5 pixel gaps; the text field takes the spare width.
			final JPanel filePanel = new JPanel(new TableLayout(new double[][] { { gap, TableLayout.PREFERRED, gap, TableLayout.FILL, gap, TableLayout.PREFERRED }, 
	    	    { TableLayout.PREFERRED }
	    	}));
			
			if (m_resourceSelectionSupport != null) {
                JButton jbSelect = new JButton(GHMessages.MessageValidateFileComponent_select);
                jbSelect.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // Seeds the dialog with the current text and overwrites the field only
                        // when showDialog returns true, so cancelling keeps the typed path.
                        m_resourceSelectionSupport.setSelectedPath(m_jtfFile.getText());
                        if (m_resourceSelectionSupport.showDialog(m_jtfFile)) {
                            m_jtfFile.setText(m_resourceSelectionSupport.getSelectedPath());
                        }
                    }
                });
                filePanel.add(jbSelect, "5,0");
			}
	    	filePanel.add(new JLabel(GHMessages.MessageValidateFileComponent_msgResourceFile), "1,0");
	    	
	    	m_jtfFile = new ScrollingTagAwareTextField(getTagDataStore());
	    	filePanel.add(m_jtfFile, "3,0");
	    	
			// The cast requires the edited action to be a MessageValidateTagAction or a subclass.
			MessageValidateTagAction action = (MessageValidateTagAction) getFieldAction();
			// The initial text is set before the document listener is attached, so filling in the
			// stored expression does not fire an editor change.
			m_jtfFile.setText(action.getExpression());			
	        
			m_fileSelectionPanel.add(filePanel, BorderLayout.NORTH);
			// The rule editor starts with the action's current rules under a titled border.
			m_exceptionsEditor = new RuleEditor(action.getProcessRules(), GHMessages.MessageValidateFileComponent_exception);
			m_fileSelectionPanel.add(m_exceptionsEditor.getEditorComponent(), BorderLayout.CENTER);
			m_exceptionsEditor.getEditorComponent().addPropertyChangeListener(RuleEditor.TEXT_CHANGED_PROPERTY,  new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    fireEditorChanged();
                    
                }
            });
			DocumentListener changeListener = new DocumentListener() {
                @Override
                public void insertUpdate(DocumentEvent evt) {
                    fireEditorChanged();
                    
                }
                
                @Override
                public void changedUpdate(DocumentEvent evt) {
                    fireEditorChanged();
                    
                }

                @Override
                public void removeUpdate(DocumentEvent evt) {
                    fireEditorChanged();
                    
                }
                
            };
            m_jtfFile.getDocument().addDocumentListener(changeListener);
		}
		return m_fileSelectionPanel;
	}
	
	@Override
	public void cancelEditing() {
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean stopEditing() {
		MessageValidateTagAction action = (MessageValidateTagAction) getFieldAction();
		if (action != null){
			
			action.setExpression(m_jtfFile.getText());	
			// The tag flag follows the text, so typing a tag reference into the path turns tag
			// replacement on, and removing it turns it off.
			action.setUseTags(TagUtils.containsTags(m_jtfFile.getText()));
			
			// Rules are replaced, not merged, so lines deleted in the editor disappear from the
			// action; the method returns true in every case.
			action.clearProcessRules();
			for (String rule : m_exceptionsEditor.getRules()) {
				action.addProcessRule(rule);
			}
			
			return true;
		}
		return true;
	}
}
