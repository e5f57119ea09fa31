/*
 * Swing editor panel for a field action that must be a TagExpressionAction. It builds one
 * tag-aware value editor and fills it from the action's expression and its use-tags setting. Every
 * text insertion or removal is reported as an editor change, and stopEditing writes the text back
 * to the action's expression. The constructor assigns the tag frame provider and binary loader
 * before calling build, because building the editor reads them.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.tags.gui.components.TagAwareValueEditor;
import com.talnoro.treemodel.valueEditor.AbstractValueEditor;
import com.talnoro.utils.BinaryLoader;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

class DefaultFieldActionComponent extends FieldActionComponent {

  private final TagFrameProvider m_tagFrameProvider;
  private final BinaryLoader m_binaryLoader;

  private AbstractValueEditor m_valueEditor;

  DefaultFieldActionComponent(FieldAction node, TagDataStore tds, TagFrameProvider tagFrameProvider, BinaryLoader binaryLoader) {
    super(node, tds);
    m_tagFrameProvider = tagFrameProvider;
    m_binaryLoader = binaryLoader;
    build();
  }

  private AbstractValueEditor buildValueEditor() {
    return new TagAwareValueEditor(getTagDataStore(), m_tagFrameProvider, m_binaryLoader);
  }

  private void build() {
    setLayout(new BorderLayout());

    // The editor must exist before its component can be titled and placed in the centre of the
    // BorderLayout.
    m_valueEditor = X_createValueEditor();
    JComponent vec = m_valueEditor.getComponent();
    vec.setBorder(BorderFactory.createTitledBorder(GHMessages.DefaultFieldActionComponent_Value));
    add(vec, BorderLayout.CENTER);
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
    // The cast assumes a TagExpressionAction and throws ClassCastException for any other non-null
    // action; stopEditing always reports success.
    TagExpressionAction fan = (TagExpressionAction) getFieldAction();
    if (fan != null) {
      fan.setExpression(m_valueEditor.getValue());
    }

    return true;
  }

  @Override
  public void setFieldValueToolTipText(final String tooltip){

    // Before build has run, m_valueEditor is still null and the tooltip is dropped.
    if(m_valueEditor != null){
      m_valueEditor.getTextArea().setToolTipText(tooltip);
    }

  }

  @Override
  public boolean wrapInScrollPane() {
    return false;
  }

  private AbstractValueEditor X_createValueEditor() {
    AbstractValueEditor ret = buildValueEditor();
    // Insertions and removals both fire fireEditorChanged, so listeners hear of typing, deleting
    // and programmatic replacement of the text.
    ret.getTextArea().getDocument().addDocumentListener(new DocumentListener() {
      @Override
      public void changedUpdate(DocumentEvent e) {
        // not required for plain text component
      }

      @Override
      public void insertUpdate(DocumentEvent e) {
        DefaultFieldActionComponent.this.fireEditorChanged();
      }

      @Override
      public void removeUpdate(DocumentEvent e) {
        DefaultFieldActionComponent.this.fireEditorChanged();
      }
    });

    // Unlike stopEditing, there is no null check here, so building with a null action throws
    // NullPointerException.
    TagExpressionAction tea = (TagExpressionAction) getFieldAction();
    ret.setValue(tea.getExpression());
    ret.setCheckBoxValue(tea.isUseTags());
    ret.setBinary(true);

    // put the caret at the start
    ret.getTextArea().setCaretPosition(0);

    return ret;
  }

}
