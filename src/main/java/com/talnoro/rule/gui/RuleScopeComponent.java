package com.talnoro.rule.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

/**
 * A component that allows declaring a rule should be assigned to all schemas or just the current one.
 */
public final class RuleScopeComponent {
    /** Property used to tell listeners they should consult the components values. */
    private static final String DIRTY_PROPERTY = "dirty_property"; //$NON-NLS-1$

    /** An enumeration of the types of scopes */
    private static enum Scope {
        GLOBAL {

            @Override
            public String getRenderName() {
                return





                        GHMessages.RuleScopeComponent_allSchema;
            }

        },
        SCHEMA_SPECIFIC {

            @Override
            public String getRenderName() {
                return





                        GHMessages.RuleScopeComponent_justThisSchema;
            }

        };

        public abstract String getRenderName();
    }

    private final JComponent m_component = new JPanel();
    private final ButtonGroup m_buttonGroup = new ButtonGroup();
    /**
     * Shared across all instances, so the last scope the user picked becomes the default for the
     * next component created without an explicit value.
     */
    private static boolean s_global = true;

    /**
     * @param supportsSchemaSpecific Does this location support schema specific rule registration?
     * @return The scope component.
     */
    public static RuleScopeComponent create(boolean supportsSchemaSpecific) {
        // The static last choice is used as the default; it only applies when schema specific is
        // supported.
        return new RuleScopeComponent(supportsSchemaSpecific, s_global);
    }

    /**
     * @return A scope that allows changing between global and schema specific.
     */
    public static RuleScopeComponent createSupportsSchema() {
        return new RuleScopeComponent(true, s_global);
    }

    /**
     * @param global What is the default value?
     * @return A scope supporting schema specific.
     */
    public static RuleScopeComponent createSupportsSchema(boolean global) {
        return new RuleScopeComponent(true, global);
    }

    /**
     * Create a new scope component.
     * @param supportsSchemaSpecific Is it okay to make rules schema specific.
     */
    private RuleScopeComponent(boolean supportsSchemaSpecific, boolean global) {
        X_build(supportsSchemaSpecific);
        // Without schema specific support the global button is always selected, whatever the
        // default.
        setSchemaSpecific(supportsSchemaSpecific && !global);
    }

    /** @return whether the rule applies to just this schemaroot. */
    public boolean isSchemaSpecific() {
        // Selection is mapped back through the action command, which is the Scope enum name.
        if(GeneralGUIUtils.getButtonSelection(m_buttonGroup, Scope.class) == Scope.SCHEMA_SPECIFIC) {
            return true;
        }
        return false;
    }

    /** @param yes Should the rule be schema specific? */
    public void setSchemaSpecific(boolean yes) {
        Scope selectedScope = Scope.SCHEMA_SPECIFIC;
        if(!yes) {
            selectedScope = Scope.GLOBAL;
        }
        // Selection is looked up by action command, so it must match the name set in
        // X_buildButton.
        GeneralGUIUtils.setButtonSelection(m_buttonGroup, selectedScope.name());
    }

    /** @return the component for the scope selection. */
    public JComponent getComponent() {
        return m_component;
    }

    /** Attempt to request the focus to the global button. */
    public void requestFocus() {
        // Only the global button is targeted because it is always enabled, unlike the schema
        // specific one.
        GeneralGUIUtils.getButton(m_buttonGroup, Scope.GLOBAL.name()).requestFocusInWindow();
    }

    private void X_build(boolean supportsSchemaSpecific) {
        m_component.setLayout(new TableLayout(new double[][] { { TableLayout.PREFERRED, 5d, TableLayout.PREFERRED }, { TableLayout.PREFERRED } }));
        m_component.add(X_buildGlobalButton(), "0,0");
        m_component.add(X_buildSpecificButton(supportsSchemaSpecific), "2,0");
    }

    private Component X_buildGlobalButton() {
        return X_buildButton(Scope.GLOBAL, true);
    }

    private Component X_buildSpecificButton(boolean supportsSchemaSpecific) {
        return X_buildButton(Scope.SCHEMA_SPECIFIC, supportsSchemaSpecific);
    }

    private Component X_buildButton(Scope type, boolean enabled) {
        final AbstractButton button = new JRadioButton(type.getRenderName());
        // The enum name is the action command that selection lookup and the s_global test depend
        // on.
        button.setActionCommand(type.name());
        button.setEnabled(enabled);
        button.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                //the static is only true while the global button is selected.
                s_global = button.getActionCommand().equals(Scope.GLOBAL.name()) && button.isSelected();
                // Listeners are told to re-read the values; the old and new values differ so the
                // event always fires.
                m_component.firePropertyChange(DIRTY_PROPERTY, false, true);
            }
        });
        m_buttonGroup.add(button);
        return button;
    }
}
