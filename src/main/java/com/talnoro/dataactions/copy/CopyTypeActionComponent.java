/*
 * A Swing panel that edits a CopyTypeAction's two flags with a pair of radio buttons under a
 * label. The constructor casts the given action, so it must be a CopyTypeAction, and stores it
 * before buildPanel runs, because building reads the flags and the listeners write them. Each
 * button is created lazily by its getter and wired with an item listener that copies its selected
 * state into the matching flag, then calls fireComponentChangedEvent. The buttons share a
 * ButtonGroup, so selecting one deselects the other and one click updates both flags.
 */
package com.talnoro.dataactions.copy;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.dataactions.DataAction;
import com.talnoro.dataactions.DataActionComponent;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class CopyTypeActionComponent extends DataActionComponent {

    private static final long serialVersionUID = 1L;

    private static final String EXPRESSION = GHMessages.CopyTypeActionComponent_expression;

    JLabel m_jlExpression;

    JRadioButton m_jrbMetaType;
    JRadioButton m_jrbType;

    /**
     * Same object as the action passed to the superclass, held with its concrete type to reach the
     * flag accessors.
     */
    CopyTypeAction action;

    /**
     * Constructor
     *
     * @param action
     * @param tagDataStore
     */
    public CopyTypeActionComponent(DataAction action, TagDataStore tagDataStore) {
        super(action, tagDataStore);

        this.action = (CopyTypeAction) action;

        buildPanel();
    }

    /**
     * Builds the panel
     */
    protected void buildPanel() {

        // Columns and rows alternate preferred-size cells with 3-pixel gaps and end in a fill
        // cell, so content goes at even indices. The label spans columns 0 to 6 of row 2, and the
        // buttons sit in columns 0 and 2 of row 4.
        double dLayoutY[][] = { { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3,
                TableLayout.FILL }, { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3,
                TableLayout.PREFERRED, 3, TableLayout.FILL } };

        setLayout(new TableLayout(dLayoutY));

        add(getJlExpression(), "0,2,6,2");
        add(getJrbMetaType(), "0,4");
        add(getJrbSchemaType(), "2,4");

        // Grouping makes the buttons mutually exclusive. Each change in the group fires DESELECTED
        // on one button and SELECTED on the other, and the listeners turn these into flag updates.
        ButtonGroup bg = new ButtonGroup();
        bg.add(getJrbMetaType());
        bg.add(getJrbSchemaType());

        // The listeners are already attached, so these calls can update the action and fire change
        // events. If both flags are true, selecting the schema button deselects the meta button,
        // which sets the meta type flag to false.
        getJrbMetaType().setSelected(action.isSelMetaType());
        getJrbSchemaType().setSelected(action.isSelSchemaType());
    }

    public JLabel getJlExpression() {
        if (m_jlExpression == null) {
            // Built once; the text is a message pattern filled with the expression-type string.
            m_jlExpression = new JLabel(MessageFormat.format(GHMessages.CopyTypeActionComponent_typeColon, getExpressionType()));
        }
        return m_jlExpression;
    }

    private String getExpressionType() {
        return EXPRESSION;
    }

    public JRadioButton getJrbMetaType() {

        if (m_jrbMetaType == null) {

            m_jrbMetaType = new JRadioButton(GHMessages.CopyTypeActionComponent_metaType);
            m_jrbMetaType.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {

                    // SELECTED and DESELECTED are checked separately so the flag follows the
                    // button either way. The change event fires for every item event.
                    if (e.getStateChange() == ItemEvent.SELECTED) {

                        action.setSelMetaType(true);

                    }
                    if (e.getStateChange() == ItemEvent.DESELECTED) {

                        action.setSelMetaType(false);
                    }

                    fireComponentChangedEvent();
                }
            });
        }
        return m_jrbMetaType;
    }

    public JRadioButton getJrbSchemaType() {

        // The schema button is held in m_jrbType. Creating it only on the first call keeps a
        // single listener even though buildPanel calls this getter several times.
        if (m_jrbType == null) {

            m_jrbType = new JRadioButton(GHMessages.CopyTypeActionComponent_schemaType);
            m_jrbType.addItemListener(new ItemListener() {

                @Override
                public void itemStateChanged(ItemEvent e) {

                    if (e.getStateChange() == ItemEvent.SELECTED) {

                        action.setSelSchemaType(true);
                    }
                    if (e.getStateChange() == ItemEvent.DESELECTED) {
                        action.setSelSchemaType(false);
                    }

                    fireComponentChangedEvent();
                }
            });
        }
        return m_jrbType;
    }

}
