/*
 * Lays out a Swing editor for an ExpressionAction: a tag-aware text area for the expression, three
 * grouped radio buttons that choose the result mode, an instance-number field, and a tester panel
 * that tries the expression live. Each widget is created lazily by its getter, loaded from the
 * action, and wired to fire the base class change event on edits. canStopEditing checks the
 * instance number, and stopEditing copies every widget's state back into the action. Subclasses
 * supply the tester and the type name used as the editor's title.
 */
package com.talnoro.fieldactions.store;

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

/**
 * Basic builder for Expression components.
 */
public abstract class ExpressionComponent extends DefaultStoreActionComponent
{

    // Component appearance settings.
    private static final Border s_errorBorderColor = BorderFactory.createLineBorder(Color.RED);
    /**
     * Shared by all instances, and overwritten with each new instance field's own default border.
     */
    private static Border s_normalBorderColor = null;

    private JLabel m_jlExpression;
    private TagAwareValueEditor m_valueEditor = null;
    private JTextField m_jtfInstance;
    private JRadioButton m_jrbFindMatches;
    private JRadioButton m_jrbExtractInstance;
    private JRadioButton m_jrbData;
    private ExpressionTesterComponent m_testerComponent;

    public ExpressionComponent(StoreAction action, TagDataStore tagDataStore)
    {
        super(action, tagDataStore);
        buildPanel();
    }

    private void buildPanel()
    {
        // Nine columns and nine rows, where odd indices are 3-pixel gaps, so cells sit at 0, 2, 4,
        // 6 and 8. Only row 4 stretches vertically, giving the editor the spare height. Columns 6
        // and 8 share the spare width.
        double sizes[][] = { { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.FILL, 3, TableLayout.FILL }, { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.FILL, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED } };

        setLayout(new TableLayout(sizes));

        JComponent component = getValueEditor().getComponent();
        component.setBorder(BorderFactory.createTitledBorder(getExpressionType()));
        // The constraint "0,4,8,4" spans the editor across columns 0 to 8 on row 4.
        add(component, "0,4,8,4");

        JLabel label = new JLabel(GHMessages.BasicExpressionComponent_result);
        label.setBorder(BorderFactory.createCompoundBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4), label.getBorder()));
        add(label, "0,6");

        add(getJrbFindMatches(), "2,6");
        add(getJrbData(), "4,6");
        add(getJrbExtractInstance(), "6,6");
        add(getJtfInstance(), "8,6");

        add(getTesterComponent(), "0,8,8,8");

        // The buttons are grouped only after each has taken its initial state. Extract instance
        // starts selected, and ButtonGroup deselects a selected button when another one is already
        // selected. Because extract instance is added last, a restored find-match or data choice
        // wins.
        ButtonGroup group = new ButtonGroup();
        group.add(getJrbFindMatches());
        group.add(getJrbData());
        group.add(getJrbExtractInstance());
    }

    public JLabel getJlExpression()
    {
        if (m_jlExpression == null)
        {
            m_jlExpression = new JLabel(MessageFormat.format(GHMessages.BasicExpressionComponent_typeColon, getExpressionType()));
        }

        return m_jlExpression;
    }

    public TagAwareValueEditor getValueEditor()
    {
        if (m_valueEditor == null)
        {
            m_valueEditor = new TagAwareValueEditor(getTagDataStore(), null, null);

            // Typing or deleting in the expression area notifies editor listeners. Attribute-only
            // changes are ignored.
            m_valueEditor.getTextArea().getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
				public void changedUpdate(DocumentEvent e)
                {
                }

                @Override
				public void insertUpdate(DocumentEvent e)
                {
                    fireComponentChangedEvent();
                }

                @Override
				public void removeUpdate(DocumentEvent e)
                {
                    fireComponentChangedEvent();
                }

            });

            m_valueEditor.setValue(((ExpressionAction) getDataAction()).getExpression());
        }

        return m_valueEditor;
    }

    public JRadioButton getJrbFindMatches()
    {
        if (m_jrbFindMatches == null)
        {
            m_jrbFindMatches = new JRadioButton(GHMessages.BasicExpressionComponent_match);
            m_jrbFindMatches.addItemListener(new ItemListener()
            {
                @Override
				public void itemStateChanged(ItemEvent e)
                {
                    // Keeps the tester in step with the chosen mode. Deselection passes false, so
                    // switching modes clears the old flag.
                    getTesterComponent().setFindMatch(e.getStateChange() == ItemEvent.SELECTED);
                    fireComponentChangedEvent();
                }
            });
            // Restoring true fires the item listener at once, which already builds the tester and
            // fires a change event.
            m_jrbFindMatches.setSelected(((ExpressionAction) getDataAction()).isFindMatch());
        }

        return m_jrbFindMatches;
    }

    public JRadioButton getJrbData()
    {
        if (m_jrbData == null)
        {
            m_jrbData = new JRadioButton(GHMessages.BasicExpressionComponent_data);
            m_jrbData.addItemListener(new ItemListener()
            {
                @Override
				public void itemStateChanged(ItemEvent e)
                {
                    getTesterComponent().setData(e.getStateChange() == ItemEvent.SELECTED);
                    fireComponentChangedEvent();
                }
            });
            m_jrbData.setSelected(((ExpressionAction) getDataAction()).isData());
        }

        return m_jrbData;
    }

    public JRadioButton getJrbExtractInstance()
    {
        if (m_jrbExtractInstance == null)
        {
            // Selected by default so that a new action starts in instance mode. It stores no flag
            // of its own, because instance mode is simply what remains when neither other flag is
            // set.
            m_jrbExtractInstance = new JRadioButton(GHMessages.BasicExpressionComponent_extractIns, true);
            m_jrbExtractInstance.addItemListener(new ItemListener()
            {
                @Override
				public void itemStateChanged(ItemEvent e)
                {
                    fireComponentChangedEvent();
                }
            });
        }

        return m_jrbExtractInstance;
    }

    public JTextField getJtfInstance()
    {
        if (m_jtfInstance == null)
        {
            m_jtfInstance = new JTextField();

            // Just validate the instance.
            m_jtfInstance.getDocument().addDocumentListener(new DocumentListener()
            {
                @Override
				public void changedUpdate(DocumentEvent e)
                {
                }

                @Override
				public void insertUpdate(DocumentEvent e)
                {
                    X_updateInstanceBorder();
                    fireComponentChangedEvent();
                }

                @Override
				public void removeUpdate(DocumentEvent e)
                {
                    X_updateInstanceBorder();
                    fireComponentChangedEvent();
                }

                // Text that is not an integer, such as "" or "1.5", gets a red border and a
                // tooltip. Otherwise the saved normal border is restored.
                private void X_updateInstanceBorder()
                {
                    try
                    {
                        Integer.parseInt(m_jtfInstance.getText());
                        m_jtfInstance.setBorder(s_normalBorderColor);
                        m_jtfInstance.setToolTipText(null);
                    }
                    catch (Exception e)
                    {
                        m_jtfInstance.setBorder(s_errorBorderColor);
                        m_jtfInstance.setToolTipText(GHMessages.BasicExpressionComponent_invalidValue);
                    }
                }
            });

            // Save the border colour.
            s_normalBorderColor = m_jtfInstance.getBorder();

            m_jtfInstance.setText(((ExpressionAction) getDataAction()).getInstanceNumber());
        }

        return m_jtfInstance;
    }

    public ExpressionTesterComponent getTesterComponent()
    {
        if (m_testerComponent == null)
        {
            // Obtains the value editor and instance field through their getters, so both widgets
            // exist whichever widget requests the tester first.
            m_testerComponent = new ExpressionTesterComponent(getExpressionTester(), getValueEditor().getTextArea(), getJtfInstance(), false, getTagDataStore());
        }

        return m_testerComponent;
    }

    @Override
    public boolean stopEditing()
    {
        ((ExpressionAction) getDataAction()).setExpression(getValueEditor().getTextArea().getText());
        ((ExpressionAction) getDataAction()).setFindMatch(getJrbFindMatches().isSelected());
        ((ExpressionAction) getDataAction()).setData(getJrbData().isSelected());
        ((ExpressionAction) getDataAction()).setInstanceNumber(getJtfInstance().getText());

        return super.stopEditing();
    }

    @Override
    public boolean canStopEditing(ArrayList<String> warnings)
    {
        // Only instance mode needs a whole number. For example, "x" adds a warning and refuses to
        // stop editing, while match and data modes skip the check.
        if (getJrbExtractInstance().isSelected())
        {
            try
            {
                Integer.parseInt(getJtfInstance().getText());
            }
            catch (Exception e)
            {
                warnings.add(GHMessages.BasicExpressionComponent_invalidInt);
                return false;
            }
        }

        return super.canStopEditing(warnings);
    }


    /**
     * Retrieve the expression tester of this expression.
     *
     * @return The expression tester of this expression.
     */
    public abstract ExpressionTester getExpressionTester();

    /**
     * Retrieve the expression type name.
     *
     * @return The name of this expression type.
     */
    public abstract String getExpressionType();

}
