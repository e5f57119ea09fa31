/*
 * Swing panel for a CopyTypeStoreAction: a label naming the expression type sits above two radio
 * buttons in one ButtonGroup, one button per type source. Each button's listener writes its state
 * straight into the action's flag and fires a component-changed event, so the panel keeps no state
 * of its own and the action is the model. The buttons are built lazily by their getters, and
 * buildPanel creates them before it syncs their selection from the action.
 */
package com.talnoro.fieldactions.store.copy;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.store.DefaultStoreActionComponent;
import com.talnoro.fieldactions.store.StoreAction;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;

public class CopyTypeStoreActionComponent extends DefaultStoreActionComponent {
    private static final long serialVersionUID = 1L;

    private final CopyTypeStoreAction action;

    private static final String EXPRESSION = GHMessages.CopyTypeActionComponent_expression;

    public CopyTypeStoreActionComponent(StoreAction action,
            TagDataStore tagDataStore) {
        super(action, tagDataStore);
        // The action must be a CopyTypeStoreAction, because any other StoreAction makes this cast
        // throw ClassCastException.
        this.action = (CopyTypeStoreAction) action;

        buildPanel();
    }

    private void buildPanel() {
        // The layout has seven columns and nine rows: PREFERRED cells separated by 3-pixel gaps,
        // ending in FILL. The label spans row 2 across columns 0 to 6, and the buttons sit in row
        // 4, columns 0 and 2.
        final double[][] size = {{ TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.FILL},
                { TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.PREFERRED, 3, TableLayout.FILL}};

        this.setLayout(new TableLayout(size));
        add(getJlExpression(), "0,2,6,2"); //$NON-NLS-1$

        add(getJrbMetaType(), "0,4"); //$NON-NLS-1$
        add(getJrbSchemaType(), "2,4"); //$NON-NLS-1$

        ButtonGroup bg = new ButtonGroup();
        bg.add(getJrbMetaType());
        bg.add(getJrbSchemaType());

        // The listeners are already attached here, so this sync writes back to the action and
        // fires change events. If the action had both flags true, selecting the schema button
        // makes the group deselect the meta button, leaving meta=false, schema=true.
        getJrbMetaType().setSelected(this.action.isSelMetaType());
        getJrbSchemaType().setSelected(this.action.isSelSchemaType());

    }
    private JLabel m_jlExpression;
    public JLabel getJlExpression() {
        if (m_jlExpression == null) {
            m_jlExpression = new JLabel(MessageFormat.format(GHMessages.CopyTypeActionComponent_typeColon, getExpressionType()));
        }
        return m_jlExpression;
    }

    private String getExpressionType() {
        return EXPRESSION;
    }

    private JRadioButton m_jrbMetaType;
    /**
     * @return the jrbMetaType
     */
    public JRadioButton getJrbMetaType() {
        if (m_jrbMetaType == null) {
            m_jrbMetaType = new JRadioButton(GHMessages.CopyTypeActionComponent_metaType);
            m_jrbMetaType.addItemListener(
                    new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            // Switching between buttons fires two events, DESELECTED on the old
                            // button and SELECTED on the new one, so each flag is updated and
                            // fireComponentChangedEvent runs twice.
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                CopyTypeStoreActionComponent.this.action.setSelMetaType(true);
                            }
                            if (e.getStateChange() == ItemEvent.DESELECTED) {
                                CopyTypeStoreActionComponent.this.action.setSelMetaType(false);
                            }
                            fireComponentChangedEvent();
                        }
                    }
            );
        }
        return m_jrbMetaType;
    }

    private JRadioButton m_jrbType;
    /**
     * @return the jrbType
     */
    public JRadioButton getJrbSchemaType() {
        if (m_jrbType == null) {
            m_jrbType = new JRadioButton(GHMessages.CopyTypeActionComponent_schemaType);
            m_jrbType.addItemListener(
                    new ItemListener() {
                        @Override
                        public void itemStateChanged(ItemEvent e) {
                            if (e.getStateChange() == ItemEvent.SELECTED) {
                                CopyTypeStoreActionComponent.this.action.setSelSchemaType(true);
                            }
                            if (e.getStateChange() == ItemEvent.DESELECTED) {
                                CopyTypeStoreActionComponent.this.action.setSelSchemaType(false);
                            }
                            fireComponentChangedEvent();
                        }
                    }
            );
        }
        return m_jrbType;
    }

}
