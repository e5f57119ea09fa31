/*
 * Swing editor for a step action. A tag-aware editor for the initial value (the action's
 * expression), a second one for the step value and a reset panel are stacked in one column. Edits
 * in any of the three are forwarded to fireEditorChanged, but the action itself is updated only
 * when stopEditing copies the editor texts back. The field action passed in is cast to
 * AbstractStepAction, TagExpressionAction and ResetAction, so it must be all three.
 */
package com.talnoro.fieldactions.value.increment;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FormattableFieldActionComponent;
import com.talnoro.fieldactions.TagExpressionAction;
import com.talnoro.fieldactions.value.AbstractStepAction;
import com.talnoro.fieldactions.value.ResetAction;
import com.talnoro.fieldactions.value.ResetComponent;
import com.talnoro.fieldactions.value.ResetComponentListener;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.gui.components.TagAwareValueEditor;
import com.talnoro.treemodel.valueEditor.FormattableComponent;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class StepComponent extends FormattableFieldActionComponent<FormattableComponent> {

    /**
     * Edits the action's expression under the initial-value title, and is the only editor that
     * setFieldValueToolTipText touches.
     */
    private final TagAwareValueEditor baseValueEditor;
    private final TagAwareValueEditor stepValueEditor;
    private final ResetComponent resetPanel;

    public StepComponent(MRUHistorySource historySource, FieldAction action, TagDataStore tagDataStore, TagFrameProvider tagFrameProvider, BinaryLoader binaryLoadingHandler, TaggedFilePathUtils.BaseDirectory tagFilesBaseDirectory) {
        super(historySource, action, tagDataStore, tagFilesBaseDirectory);

        // All three fields are assigned before build() is called, because
        // buildFormattableComponent dereferences every one of them.
        baseValueEditor = buildBaseValueEditor(tagFrameProvider, binaryLoadingHandler);
        stepValueEditor = buildStepValueEditor(tagFrameProvider, binaryLoadingHandler);
        resetPanel = buildResetPanel();

        build();
    }

    @Override
    public boolean stopEditing() {
        // A null action skips every write-back, and editing still reports success.
        AbstractStepAction fa = (AbstractStepAction) getFieldAction();
        if(fa != null) {
            fa.setExpression(this.baseValueEditor.getValue());
            fa.setStepValue(this.stepValueEditor.getValue());
            // Reset options are left to the reset panel's own stopEditing rather than read here.
            resetPanel.stopEditing();
            stopFormatting();
        }
        return true;
    }

    @Override
    public void setFieldValueToolTipText(String text) {
        if(baseValueEditor != null){
            baseValueEditor.getTextArea().setToolTipText(text);
        }
    }
    
    @Override
    protected FormattableComponent buildFormattableComponent() {
        
        // One column fills the width. Rows 1, 3 and 5 are 5-pixel gaps, rows 2 and 4 split the
        // spare height between the two editors, and row 6 holds the reset panel at its preferred
        // height. Row 0 gets nothing in this method.
        final JComponent panel = new JPanel( new TableLayout( new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.FILL, 5, TableLayout.PREFERRED } }));
        
        JComponent baseEditor = baseValueEditor.getComponent();
        baseEditor.setBorder(BorderFactory.createTitledBorder(GHMessages.StepComponent_iniValue));
        
        JComponent stepEditor = stepValueEditor.getComponent();
        stepEditor.setBorder(BorderFactory.createTitledBorder(GHMessages.StepComponent_stepValue));
        
        // TableLayout constraints read as column,row, so these land in rows 2, 4 and 6.
        panel.add( baseEditor, "0,2");
        panel.add( stepEditor, "0,4");
        panel.add( resetPanel, "0,6");

        return new FormattableComponent() {
            
            @Override
            public String getSampleValue() {
                // The formatting sample comes from the initial value, not from the step.
                return baseValueEditor.getSampleValue();
            }
            
            @Override
            public JComponent getComponent() {
                return panel;
            }
            
            @Override
            public String getDisplayName() {
                return getFieldAction().getActionName();
            }
        };
    }
    
    private TagAwareValueEditor buildBaseValueEditor( TagFrameProvider tagFrameProvider, BinaryLoader binaryLoadingHandler) {
        final TagAwareValueEditor teditor = new TagAwareValueEditor(getTagDataStore(), tagFrameProvider, binaryLoadingHandler);
        // A plain text area's content changes only through insertions and removals, so
        // changedUpdate, which reports attribute changes, is left empty.
        teditor.getTextArea().getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
            }
            
            public void insertUpdate(DocumentEvent e) {
                fireEditorChanged();
            }
            
            public void removeUpdate(DocumentEvent e) {
                fireEditorChanged();
            }
        });
        // Both the initial text and the tag checkbox come from the action, and the listener is
        // already attached when they are set.
        teditor.setValue(((TagExpressionAction) getFieldAction()).getExpression());
        teditor.setCheckBoxValue(((TagExpressionAction) getFieldAction()).isUseTags());
        return teditor;
    }
    
    private TagAwareValueEditor buildStepValueEditor( TagFrameProvider tagFrameProvider, BinaryLoader binaryLoadingHandler) {
        final TagAwareValueEditor teditor = new TagAwareValueEditor(getTagDataStore(), tagFrameProvider, binaryLoadingHandler);
        teditor.getTextArea().getDocument().addDocumentListener(new DocumentListener() {

            public void changedUpdate(DocumentEvent e) {
            }
            
            public void insertUpdate(DocumentEvent e) {
                fireEditorChanged();
            }
            
            public void removeUpdate(DocumentEvent e) {
                fireEditorChanged();
            }
        });
        teditor.setValue(((AbstractStepAction) getFieldAction()).getStepValue());
        // The step editor's checkbox mirrors the same isUseTags flag as the base editor, since the
        // action exposes one tag setting for both.
        teditor.setCheckBoxValue(((TagExpressionAction) getFieldAction()).isUseTags());
        return teditor;
    }
    
    private ResetComponent buildResetPanel() {
        // This cast requires the action to also be a ResetAction; updates from the panel are
        // forwarded just like text edits.
        final ResetComponent resetComponent = new ResetComponent((ResetAction) getFieldAction());
        resetComponent.addResetComponentListener(new ResetComponentListener() {
            @Override
            public void componentUpdated() {
                fireEditorChanged();
            }
        });
        return resetComponent;
    }
}
