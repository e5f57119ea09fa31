/*
 * Edits the value of a message tree row inside a tree table through a tag-aware text field that is
 * built once and reused for every cell. getTableCellEditorComponent records the row's node, passes
 * it to the optional tag editing context, loads the value through setCellEditorValue and tints the
 * field; getCellEditorValue later writes the edited text back into the same value object.
 * stopCellEditing has the subclass's validateFieldValue fill a result list, and the edit ends only
 * if there are no warnings or the user accepts the problems dialog. Enter, Up, Down and Tab typed
 * in the field are turned into key events for the tree, so those keys act on the tree during
 * editing. validate lets subclasses run a copy of a field action against the edited text.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.a3GUI.MessageTree;
import com.talnoro.a3.a3GUI.editor.fieldeditor.FieldActionEditorProblem;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResult;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.EditableFieldAction;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.MessageFieldActionFactory;
import com.talnoro.problems.ProblemSource;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.gui.DefaultProblemsDialog;
import com.talnoro.problems.gui.GoToProblemActionFactory;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.ITagEditingContext;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.tags.gui.components.TagAwareTextPane;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.jtreetable.AbstractTableCellEditor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.border.Border;

public abstract class AbstractMessageTreeValueEditor extends AbstractTableCellEditor {

    /**
     * Used as the title of the validation problems dialog.
     */
    protected static final String VALIDATION_WARNING = GHMessages.AbstractMessageTreeValueEditor_validWarning;

    /**
     * Shared by every editor instance: the empty border marks a read-only value, and the black
     * line border marks an editable or null value.
     */
    private static Border s_unselectedBorder = BorderFactory.createEmptyBorder();
    private static Border s_selectedBorder = BorderFactory.createLineBorder(Color.BLACK);

    /**
     * Created on the first call to getJtfTagField and reused afterwards, so every caller must go
     * through that getter.
     */
    private ScrollingTagAwareTextField m_jtfTagField = null;
    private MessageTree m_tree = null;
    /**
     * May be null when the editor is constructed; getTagDataStore replaces it with a
     * DefaultTagDataStore on first use.
     */
    private TagDataStore m_store;
    /**
     * Set by getTableCellEditorComponent and handed to validateFieldValue by stopCellEditing; it
     * stays null until an edit has started.
     */
    private MessageFieldNode m_editingNode = null;

    /**
     * Optional: the editing node is passed to it only when it is non-null.
     */
    private final ITagEditingContext m_context;

    public AbstractMessageTreeValueEditor(MessageTree mt, TagDataStore store, ITagEditingContext context) {
        m_tree = mt;
        m_store = store;
        m_context = context;

        setClickCountToStart(2);
    }

    /**
     * Creates the fallback store lazily, so the text pane always receives a non-null store, and
     * later calls return the same instance.
     */
    public TagDataStore getTagDataStore() {
        if (m_store == null) {
            m_store = new DefaultTagDataStore();
        }

        return m_store;
    }

    /**
     * The four action-map entries replace the text pane's own handling of Enter, Up, Down and Tab,
     * so these keys never insert text or move the caret inside the field.
     */
    public ScrollingTagAwareTextField getJtfTagField() {
        if (m_jtfTagField == null) {
            m_jtfTagField = new ScrollingTagAwareTextField(new TagAwareTextPane(getTagDataStore()));
            m_jtfTagField.setBorder(s_unselectedBorder);

            // "insert-break" is the Swing text action run by Enter; no newline is inserted, and an
            // Enter key event with the field as its source is handed to the tree as if it came
            // from a focused descendant.
            m_jtfTagField.getTextComponent().getActionMap().put("insert-break", new AbstractAction() {

                @Override
                public void actionPerformed(ActionEvent e) {

                    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);

                    KeyEvent event = new KeyEvent(m_jtfTagField, e.getID(), e.getWhen(), 0, ks.getKeyCode(), ks.getKeyChar());
                    m_tree.processKeyEventFromComponent(ks, event, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, true);

                }
            });

            // Up no longer moves the caret between lines; it is forwarded to the tree in the same
            // way as Enter.
            m_jtfTagField.getTextComponent().getActionMap().put("caret-up", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0);
                    KeyEvent event = new KeyEvent(m_jtfTagField, e.getID(), e.getWhen(), 0, ks.getKeyCode(), ks.getKeyChar());
                    m_tree.processKeyEventFromComponent(ks, event, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, true);
                }
            });

            m_jtfTagField.getTextComponent().getActionMap().put("caret-down", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0);
                    KeyEvent event = new KeyEvent(m_jtfTagField, e.getID(), e.getWhen(), 0, ks.getKeyCode(), ks.getKeyChar());
                    m_tree.processKeyEventFromComponent(ks, event, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, true);
                }
            });

            // No tab character is ever inserted; Tab goes to the tree like the other forwarded
            // keys.
            m_jtfTagField.getTextComponent().getActionMap().put("insert-tab", new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    KeyStroke ks = KeyStroke.getKeyStroke(KeyEvent.VK_TAB, 0);
                    KeyEvent event = new KeyEvent(m_jtfTagField, e.getID(), e.getWhen(), 0, ks.getKeyCode(), ks.getKeyChar());
                    m_tree.processKeyEventFromComponent(ks, event, JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, true);
                }
            });
        }

        return m_jtfTagField;
    }

    /*
     * Clears the text field when the existing value is to be overwritten.
     */
    public void setOverWriteEditorValue(boolean overWriteValue) {

        // When the flag is false the text loaded by setCellEditorValue is kept.
        if(overWriteValue) {
            getJtfTagField().getTextComponent().setText("");
        }
    }

    @Override
    public boolean stopCellEditing() {
        // The WARNING level is switched on before the subclass validates, because
        // isFieldValueValid decides only from the WARNING count.
        ActionResultCollection results = new ActionResultList();
        results.setStatusFlag(ActionResultCollection.ResultLevel.WARNING, true);
        validateFieldValue(m_editingNode, results);

        if (isFieldValueValid(results)) {
            return super.stopCellEditing();
        }

        // Returning false keeps the editor open, so the user can correct the value.
        return false;
    }

    @Override
    public Object getCellEditorValue() {
        MessageTreeValue mtv = (MessageTreeValue) super.getCellEditorValue();
        // Only editable values take the field text; a read-only value keeps its original text, so
        // the shortened " ..." display never gets written back.
        if (mtv.isEditable()) {
            mtv.setValue(getJtfTagField().getText());
        }

        return mtv;
    }

    @Override
    public void setCellEditorValue(Object val) {
        super.setCellEditorValue(val);

        MessageTreeValue mtv = (MessageTreeValue) val;
        ScrollingTagAwareTextField tagField = getJtfTagField();

        // A null value shows an empty field with the editable border.
        if (mtv.isNullValue()) {
            tagField.setText("");
            tagField.setBorder(s_selectedBorder);
        } else {
            String text = getValueToEdit(mtv);
            // For a value that cannot be edited only the first line is shown; the identity
            // comparison adds " ..." when getLine returned a different string, e.g. "a\nb" shows as "a ...".
            String displayText = mtv.isEditable() ? text : StringUtils.getLine(text, 0);
            if(displayText != text) {
                displayText += " ...";
            }
            tagField.setText(displayText);

            if (mtv.isEditable()) {
                tagField.setBorder(s_selectedBorder);
            } else {
                tagField.setBorder(s_unselectedBorder);
            }
        }
    }

    /**
     * Subclasses override this to show text other than the raw value; read-only values are then
     * cut to its first line.
     */
    protected String getValueToEdit(MessageTreeValue messageTreeValue) {
        return messageTreeValue.getValue();
    }

    @Override
    public Component getTableCellEditorComponent(
        JTable table,
        Object amti,
        boolean isSelected,
        int row,
        int column) {

        // The table must be a MessageTree, otherwise this cast throws; the node is recorded before
        // the value is loaded, so the tag context already knows it.
        m_editingNode = ((MessageTree) table).getNodeAtRow(row);
        if (m_context != null) {
            m_context.setEditingNode(m_editingNode);
        }

        setCellEditorValue(amti);

        MessageTreeValue valueAdapted = (MessageTreeValue) amti;

        ScrollingTagAwareTextField tagField = getJtfTagField();


        if (isSelected) {
            tagField.setBackground(table.getBackground());
        } else {
            tagField.setBackground(table.getBackground());
        }

        // Read-only values get a darker background, which replaces the colour set just above.
        if (valueAdapted.isEditable()) {
            tagField.setBackground(table.getBackground());
        } else {
            tagField.setBackground(table.getBackground().darker());
        }


        return tagField;
    }

    /**
     * Called by stopCellEditing with the node recorded when editing began; any WARNING results
     * added here open the problems dialog.
     */
    protected abstract void validateFieldValue(MessageFieldNode node, ActionResultCollection resultCollection);

    /**
     * Tests whether the field's value is valid and will be issued a user warning
     * if it is not valid.
     *
     * @param results The action result collection for errors.
     *
     * @return <code>true</code> if the field's value is valid, <code>false</code>
     * if not
     */
    protected boolean isFieldValueValid(ActionResultCollection results) {

        // With no warnings the method returns true without showing a dialog; otherwise
        // wasCancelled is read right after setVisible(true), so the outcome depends on the dialog
        // blocking until it is closed.
        if (results.getStatusCount(ActionResultCollection.ResultLevel.WARNING) > 0) {
            final ProblemsModel model = new ProblemsModel();
            X_convertToProblems(results, model);
            DefaultProblemsDialog dialog = new DefaultProblemsDialog(GeneralGUIUtils.getWindowForParent(getJtfTagField()),
                    VALIDATION_WARNING,
                    GHMessages.AbstractMessageTreeValueEditor_validWarningOccurred,
                    model, new TreeEditorGoToActionFactory(),
                    0);
            GeneralGUIUtils.centreOnParent(dialog, getJtfTagField());
            dialog.setVisible(true);
            if (dialog.wasCancelled()) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each result becomes one problem, added in the order the collection yields them.
     */
    private void X_convertToProblems(ActionResultCollection results, ProblemsModel model) {
        for (ActionResult result : results.asCollection()) {
            FieldActionEditorProblem problem = new FieldActionEditorProblem(result);
            model.addProblem(problem);
        }
    }

    /**
     * {@link GoToProblemActionFactory} for the message tree editor. The
     * returned action does nothing.
     *
     */
    private class TreeEditorGoToActionFactory implements GoToProblemActionFactory {
        @Override
        public Action getGoToAction(ProblemSource problemSource) {
            // Going to a problem from the dialog therefore has no effect in this editor.
            return new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // Do nothing
                }
            };
        }
    }


    /**
     * Utility method which validates the given property using the field
     * action provided
     *
     * @param valNode node
     * @param results validation results
     * @param desiredValidate the field validate action from which to get the
     *                        validation property
     */
    protected void validate(MessageFieldNode valNode, ActionResultCollection results, FieldAction desiredValidate) {

        //work on a copy so that the given action is not modified via the setter
        Config copy = new SimpleXMLConfig();
        // Saving the state and rebuilding the action through the factory gives a separate instance
        // that can take the editor text.
        desiredValidate.saveState(copy);

        desiredValidate = MessageFieldActionFactory.getFieldActionInstance(copy);

        // A disabled action adds no results.
        if (desiredValidate.isEnabled()) {
            // Only editable actions receive the current text; calling getCellEditorValue also
            // writes the field text into the tree value.
            if (desiredValidate instanceof EditableFieldAction){
                ((EditableFieldAction)desiredValidate).setValue(((MessageTreeValue)getCellEditorValue()).getValue());
            }
            desiredValidate.validate(valNode, results);
        }
    }
}
