/*
 * Builds the Swing editor for an element validation action: the inherited checkboxes for container
 * matching plus, for an expanded root, three radio buttons that choose how element names are
 * matched. The constructor groups the radios, lays out the panel, loads the action's current
 * values and only then attaches listeners. Editing flows back one way: stopEditing lets the
 * superclass save its settings, then writes the selected radio to the action as a NameMatching
 * value.
 */
package com.talnoro.fieldactions.validate.element;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionEditingContext;
import com.talnoro.fieldactions.validate.element.ElementValidateAction.NameMatching;
import com.talnoro.fieldactions.validate.message.AbstractContainerValidateComponent;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.border.CompoundBorder;

/**
 * The three radios always belong to one ButtonGroup, so at most one is selected, and PREFERENCE is
 * selected before any value is loaded.
 */
public class ElementValidateComponent extends AbstractContainerValidateComponent {

    private final JRadioButton m_qname = new JRadioButton(GHMessages.ElementValidateComponent_qualifiedName);
    private final JRadioButton m_localName = new JRadioButton(GHMessages.ElementValidateComponent_localName);
    private final JRadioButton m_preference = new JRadioButton(GHMessages.ElementValidateComponent_preference);

    public ElementValidateComponent(FieldAction fa, TagDataStore tds, FieldActionEditingContext nameProvider) {
        super(fa, tds);

        ButtonGroup bg = new ButtonGroup();
        bg.add(m_qname);
        bg.add(m_localName);
        bg.add(m_preference);
        // This default stays in force when the action's matching leaves the selection untouched.
        m_preference.setSelected(true);

        // Only an expanded root shows the name-matching radios, although stopEditing reads them
        // either way.
        boolean isRoot = nameProvider.isExpandedRoot();

        // The layout is built before setValue so the radios and checkboxes already sit in their
        // panels when their state is set.
        X_buildPanel(isRoot);
        setValue(fa);
        // Listeners are attached last, so loading the initial selection runs before any listener
        // is in place.
        setListeners();
    }

    @Override
    protected void setValue(FieldAction fa) {
        super.setValue(fa);
        // The action is read back through getFieldAction after the superclass has stored it, and
        // it is assumed to be an ElementValidateAction.
        ElementValidateAction eva = ((ElementValidateAction) getFieldAction());
        switch (eva.getMatching()) {
        case QNAME: m_qname.setSelected(true); break;
        case LOCAL_NAME: m_localName.setSelected(true); break;
        case PREFERENCE: m_preference.setSelected(true);
        }
    }

    @Override
    protected void setListeners() {
        super.setListeners();
        addListener(m_qname);
        addListener(m_localName);
        addListener(m_preference);
    }

    @Override
    public boolean stopEditing() {
        boolean ret = super.stopEditing();
        ElementValidateAction action = (ElementValidateAction) getFieldAction();
        // With no action there is nothing to write, but the superclass result is still returned.
        if (action != null) {
            if (m_qname.isSelected()) {
                action.setMatching(NameMatching.QNAME);
            } else if (m_localName.isSelected()) {
                action.setMatching(NameMatching.LOCAL_NAME);
            } else if (m_preference.isSelected() ) {
                action.setMatching(NameMatching.PREFERENCE);
            }
        }
        return ret;
    }

    private void X_buildPanel(boolean isRoot) {
        setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));

        if (isRoot) {
            // Root layout is one filling column with three rows: the config panel at row 0, a
            // 5-pixel gap, then the radio panel at row 2.
            setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
        } else {
            // A non-root node gets a single row, so the radios are never added to the component.
            setLayout(new TableLayout(new double[][] { { TableLayout.FILL }, { TableLayout.PREFERRED } }));
        }

        JPanel configPanel = X_createConfigPanel();
        add(configPanel, "0,0");
        if (isRoot) {
            configPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.ElementValidateComponent_configuration));
            JPanel buttons = X_createButtonPanel();
            buttons.setBorder(BorderFactory.createTitledBorder(GHMessages.ElementValidateComponent_xmlMatching));
            add(buttons, "0,2");
        }
    }

    private JPanel X_createConfigPanel() {
        // The checkbox fields come from AbstractContainerValidateComponent and are stacked one per
        // row with a 5-pixel horizontal gap.
        JPanel ret = new JPanel(new GridLayout(4, 1, 5, 0));

        ret.add(m_jcbAnyOrder);
        ret.add(m_jcbFuzzyMatchDuplicates);
        ret.add(m_jcbIgnoreNonPresent);
        ret.add(m_jcbIgnoreExtra);

        return ret;
    }

    private JPanel X_createButtonPanel() {
        JPanel ret = new JPanel(new GridLayout(3, 1, 5, 0));

        ret.add(m_qname);
        ret.add(m_localName);
        ret.add(m_preference);

        return ret;
    }
}
