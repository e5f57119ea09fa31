/*
 * Swing editor panel for an ExpressionDataAction, with four parts: a titled expression editor, a
 * choice between finding a match and extracting a numbered instance, an instance field, and a
 * tester. Each part is created lazily by its getter and seeded from the bound action. Every edit
 * fires a component-changed event to the registered listeners. canStopEditing rejects a
 * non-integer instance when extraction is chosen, and stopEditing copies the widget values back
 * into the action. Subclasses supply the expression type used as the editor title and the tester
 * used to try the expression.
 */
package com.talnoro.dataactions;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.expressions.ExpressionTester;
import com.talnoro.expressions.ExpressionTesterComponent;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagAwareValueEditor;

import info.clearthought.layout.TableLayout;

import java.awt.Color;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public abstract class BasicExpressionComponent extends DataActionComponent {

    /**
     * Shared by all instances; it replaces the instance field's border whenever the field's text
     * does not parse as an int.
     */
    private static final Border s_errorBorderColor = BorderFactory.createLineBorder(Color.RED);
    /**
     * Static, and overwritten by each newly created instance field with that field's own default
     * border. Valid input therefore restores the border of the most recently created field.
     */
    private static Border s_normalBorderColor      = null;

    private JLabel m_jlExpression;
    private TagAwareValueEditor m_valueEditor = null;
    private JTextField m_jtfInstance;
    private JRadioButton m_jrbFindMatches;
    private JRadioButton m_jrbExtractInstance;
    private ExpressionTesterComponent m_testerComponent;

    public BasicExpressionComponent(DataAction da, TagDataStore tds) {
        super(da, tds);
        buildPanel();
    }

    /**
     * Runs from the constructor. Subclass overrides of getExpressionType and getExpressionTester
     * are called here, before the subclass's own field initialisers have run.
     */
    protected void buildPanel() {

        // + RadioButtons
        // + RadioButtons ( Extract nth instance ) (TextField)
        // +Tester Visual
        double[][] size = { {
                                  TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.FILL
                                  },

                              {
                                    TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.FILL, 3, TableLayout.PREFERRED,
                                    3, TableLayout.PREFERRED

        }, };

        // Even indices are content cells and odd indices are 3-pixel gaps. A constraint such as
        // "0,4,6,4" spans columns 0 to 6 in row 4.
        setLayout(new TableLayout(size));

        // expression text area
        JComponent valueEditor = getValueEditor().getComponent();
        valueEditor.setBorder(BorderFactory.createTitledBorder(getExpressionType()));
        // Row 4 is the only FILL row, so the expression editor takes all spare height.
        add(valueEditor, "0,4,6,4");

        JLabel tag = new JLabel(GHMessages.BasicExpressionComponent_result);
        // Wraps the label's existing border with 4 pixels of right padding, separating it from the
        // radio buttons.
        tag.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4), tag.getBorder()));
        add(tag, "0,6");
        add(getJrbFindMatches(), "2,6");
        add(getJrbExtractInstance(), "4,6");
        add(getJtfInstance(), "6,6");

        // Tester
        add(getTesterComponent(), "0,8,6,8");

        // ButtonGroup keeps only the first selected button it is given. If the action has
        // findMatch true, both buttons are selected at this point, and adding extract-instance
        // deselects it. If findMatch is false, only extract-instance stays selected.
        ButtonGroup bg = new ButtonGroup();
        bg.add(getJrbFindMatches());
        bg.add(getJrbExtractInstance());
    }

    public abstract String getExpressionType();

    public JLabel getJlExpression() {
        if (m_jlExpression == null) {
            m_jlExpression = new JLabel(MessageFormat.format(GHMessages.BasicExpressionComponent_typeColon, getExpressionType()));
        }
        return m_jlExpression;
    }

    public TagAwareValueEditor getValueEditor() {
        if (m_valueEditor == null) {
            m_valueEditor = new TagAwareValueEditor(getTagDataStore(), null, null);
            // Inserts and removals both notify listeners. Attribute-only changes, which arrive
            // through changedUpdate, are ignored.
            m_valueEditor.getTextArea().getDocument().addDocumentListener(new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                }

                public void insertUpdate(DocumentEvent e) {
                    fireComponentChangedEvent();
                }

                public void removeUpdate(DocumentEvent e) {
                    fireComponentChangedEvent();
                }
            });

            // Seeds the editor from the action. The cast requires the bound action to be an
            // ExpressionDataAction, otherwise it throws ClassCastException.
            m_valueEditor.setValue(((ExpressionDataAction) getDataAction()).getExpression());
        }
        return m_valueEditor;
    }

    public JRadioButton getJrbFindMatches() {
        if (m_jrbFindMatches == null) {
            m_jrbFindMatches = new JRadioButton(GHMessages.BasicExpressionComponent_match);
            m_jrbFindMatches.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    // The tester's mode follows this button alone. Selecting it switches the
                    // tester to match mode, and deselecting it (when extraction is picked)
                    // switches back.
                    getTesterComponent().setFindMatch((e.getStateChange() == ItemEvent.SELECTED));
                    fireComponentChangedEvent();
                }

            });

            // Selecting the button fires the item listener, which calls getTesterComponent. During
            // buildPanel this happens before getJtfInstance has run.
            m_jrbFindMatches.setSelected(((ExpressionDataAction) getDataAction()).isFindMatch());
        }
        return m_jrbFindMatches;
    }

    public JRadioButton getJrbExtractInstance() {
        if (m_jrbExtractInstance == null) {
            // Created selected. Its listener only fires change events; the tester's mode is driven
            // by the find-matches listener.
            m_jrbExtractInstance = new JRadioButton(GHMessages.BasicExpressionComponent_extractIns, true);
            m_jrbExtractInstance.addItemListener(new ItemListener() {

                public void itemStateChanged(ItemEvent e) {
                    fireComponentChangedEvent();
                }

            });
        }
        return m_jrbExtractInstance;
    }

    public JTextField getJtfInstance() {
        if (m_jtfInstance == null) {
            m_jtfInstance = new JTextField();
            m_jtfInstance.getDocument().addDocumentListener(new DocumentListener() {

                public void changedUpdate(DocumentEvent e) {
                }

                public void insertUpdate(DocumentEvent e) {
                    // Revalidates on every insert or removal. For example, "12" or "-3" restores
                    // the normal border, while "1a" shows the red border and the invalid-value
                    // tooltip.
                    X_updateInstanceBorder();
                    fireComponentChangedEvent();
                }

                public void removeUpdate(DocumentEvent e) {
                    X_updateInstanceBorder();
                    fireComponentChangedEvent();
                }

                private void X_updateInstanceBorder() {
                    try {
                        Integer.parseInt(m_jtfInstance.getText());

                        m_jtfInstance.setBorder(s_normalBorderColor);
                        m_jtfInstance.setToolTipText(null);
                    } catch (Exception e) {
                        m_jtfInstance.setBorder(s_errorBorderColor);
                        m_jtfInstance.setToolTipText(GHMessages.BasicExpressionComponent_invalidValue);
                    }
                }

            });
            // Captured before setText, so the stored default is the field's own border and not the
            // red one that validation may set.
            s_normalBorderColor = m_jtfInstance.getBorder();
            // Loading the stored number goes through insertUpdate, so a stored non-integer shows
            // as invalid straight away.
            m_jtfInstance.setText(((ExpressionDataAction) getDataAction()).getInstanceNumber());
        }
        return m_jtfInstance;
    }

    public abstract ExpressionTester getExpressionTester();

    public ExpressionTesterComponent getTesterComponent() {
        if (m_testerComponent == null) {
            // Obtains the value editor and instance field through their getters, so both exist
            // on the first call. The tester is never rebuilt afterwards.
            m_testerComponent = new ExpressionTesterComponent(getExpressionTester(), getValueEditor().getTextArea(), getJtfInstance(), false, getTagDataStore());
        }
        return m_testerComponent;
    }

    @Override
    public boolean stopEditing() {
        ((ExpressionDataAction) getDataAction()).setExpression(getValueEditor().getTextArea().getText());
        ((ExpressionDataAction) getDataAction()).setFindMatch(getJrbFindMatches().isSelected());
        ((ExpressionDataAction) getDataAction()).setInstanceNumber(getJtfInstance().getText());
        return super.stopEditing();
    }

    @Override
    public boolean canStopEditing(ArrayList<String> errors) {
        // The instance text is only checked when extraction is chosen, in line with
        // ExpressionDataAction.validateActionValues. With find-matches, text such as "abc" is
        // accepted.
        if (getJrbExtractInstance().isSelected()) {
            try {
                Integer.parseInt(getJtfInstance().getText());
            } catch (Exception e) {
                errors.add(GHMessages.BasicExpressionComponent_invalidInt);
                return false;
            }
        }
        return super.canStopEditing(errors);
    }

}
