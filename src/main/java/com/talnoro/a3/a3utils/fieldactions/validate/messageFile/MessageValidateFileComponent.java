/*
 * Swing editor for the file-based validate action. A row holds a label, a tag-aware text field
 * with the message file path and an optional select button, and an exception-rule editor sits
 * below it. Any edit to the path or the rules fires an editor-changed event. stopEditing copies
 * the path, a tag flag derived from the text, and the rules back into the action. All widgets are
 * built once, from the constructor.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.messageFile;

import com.talnoro.a3.a3utils.fieldactions.ResourceSelectionSupport;
import com.talnoro.a3.a3utils.fieldactions.validate.messageTag.MessageValidateTagAction;
import com.talnoro.a3.a3utils.fieldactions.validate.messageTag.RuleEditor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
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

/**
 * A gui component which will allow the user to select the message file which is
 * used to validate with.
 */
public class MessageValidateFileComponent extends FieldActionComponent {
    
    /**
     * Created lazily in getFileSelectionPanel, which also assigns m_jtfFile and
     * m_exceptionsEditor, so all three stay null until buildPanel has run.
     */
    private JPanel m_fileSelectionPanel = null;
    private ScrollingTagAwareTextField m_jtfFile = null;
    private RuleEditor m_exceptionsEditor = null;
    
    /**
     * May be null, in which case no select button is added.
     */
    private final ResourceSelectionSupport m_resourceSelectionSupport;
    
    public MessageValidateFileComponent (FieldAction fieldAction, TagDataStore tagDataStore, ResourceSelectionSupport rss) {
        super(fieldAction, tagDataStore);
        
        m_resourceSelectionSupport = rss;
        
        // This call must stay in the constructor, because stopEditing reads m_jtfFile and
        // m_exceptionsEditor, which exist only after the panel is built.
        buildPanel();
    }
    
    
    ////////////////////////////////////////////////////////////////////////////
    // LAYOUT
    ////////////////////////////////////////////////////////////////////////////
    
    protected void buildPanel() {
        
        // Columns are a zero-width left edge, a filling middle and a 10-pixel right margin, with
        // one preferred-height row; the content goes in column 1, row 0.
        double size[][] = {
            {
                0, TableLayout.FILL, 10
            },
            {
                TableLayout.PREFERRED
            }};
        setLayout(new TableLayout(size));
        
        setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5,5,5,5), BorderFactory.createEtchedBorder()));
        add(getFileSelectionPanel(), "1, 0");
    }
    
    private JPanel getFileSelectionPanel() {
        
        // The panel is built only once, and later calls return the same instance.
        if (m_fileSelectionPanel == null) {
            
            m_fileSelectionPanel = new JPanel(new BorderLayout());
            
            // Columns are a gap, the label, a gap, the text field taking the spare width, a gap,
            // and the select button.
            JPanel filePanel = new JPanel(new TableLayout(new double[][]{{
                    5,
                    TableLayout.PREFERRED,
                    5,
                    TableLayout.FILL,
                    5,
                    TableLayout.PREFERRED
                }, {
                    TableLayout.PREFERRED
                }}));
            
            // Without selection support, column 5 stays empty and the path can only be typed.
            if (m_resourceSelectionSupport != null) {
                JButton jbSelect = new JButton(GHMessages.MessageValidateFileComponent_select);
                jbSelect.addActionListener(new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent ae) {
                        // The dialog starts from the current text, and the field is overwritten
                        // only when showDialog returns true, so cancelling keeps the old path.
                        m_resourceSelectionSupport.setSelectedPath(m_jtfFile.getText());
                        if (m_resourceSelectionSupport.showDialog(m_jtfFile)) {
                            m_jtfFile.setText(m_resourceSelectionSupport.getSelectedPath());
                        }
                    }
                });
                
                filePanel.add(jbSelect, "5, 0");
            }
            
            filePanel.add(new JLabel(GHMessages.MessageValidateFileComponent_msgResourceFile), "1, 0");
            
            m_jtfFile = new ScrollingTagAwareTextField(getTagDataStore());
            filePanel.add(m_jtfFile,"3, 0");
            
            // This cast relies on the action being a MessageValidateTagAction; the file action
            // extends it.
            MessageValidateTagAction action = (MessageValidateTagAction) getFieldAction();
            // The field is filled before the document listener is added, so loading the current
            // expression fires no change event.
            m_jtfFile.setText(action.getExpression());
            
            m_fileSelectionPanel.add(filePanel, BorderLayout.NORTH);
            
            // The rule editor starts with the action's current exception rules.
            m_exceptionsEditor = new RuleEditor(action.getProcessRules(), GHMessages.MessageValidateFileComponent_exception);
            m_fileSelectionPanel.add(m_exceptionsEditor.getEditorComponent(), BorderLayout.CENTER);
            
            // RuleEditor reports edits as a property change on its component, not through its text
            // area, so the listener is attached there.
            m_exceptionsEditor.getEditorComponent().addPropertyChangeListener(RuleEditor.TEXT_CHANGED_PROPERTY, new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    fireEditorChanged();
                }
            });

            // Every insert, remove or attribute change in the path field marks the editor as
            // changed.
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

    ////////////////////////////////////////////////////////////////////////////
    // Implementation methods
    ////////////////////////////////////////////////////////////////////////////
    
    @Override
    public void cancelEditing() {
        
    }

    @Override
    public boolean isEditing() {
        // The edits are written only in stopEditing, so no edit is ever reported as in progress.
        return false;
    }

    @Override
    public boolean stopEditing() {

        MessageValidateTagAction action = (MessageValidateTagAction) getFieldAction();
        if (action != null) {
            action.setExpression(m_jtfFile.getText());
            // The tag flag is derived from whether the typed path contains tag syntax, since this
            // editor has no separate tag switch.
            action.setUseTags(TagUtils.containsTags(m_jtfFile.getText()));
            // The rules are cleared before being re-added, so the action ends up with exactly the
            // editor's non-blank trimmed lines and no copies from earlier saves.
            action.clearProcessRules();

            String rules[] = m_exceptionsEditor.getRules();
            for (String rule : rules) {
                action.addProcessRule(rule);
            }

            return true;
        }
        // The method returns true whether or not an action is present.
        return true;
    }
}
