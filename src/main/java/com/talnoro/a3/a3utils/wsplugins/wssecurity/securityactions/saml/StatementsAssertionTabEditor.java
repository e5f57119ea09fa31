/*
 * Provides the statements tab of a SAML assertion editor as a ListControlPanel of Statement items
 * with three editor adapters: attribute, authentication and authorization decision statements.
 * Each adapter wraps a dedicated statement panel, reports through supports which values it
 * accepts, and clears its panel when given null. setAssertion loads an assertion's statements into
 * the list, copyTo writes the list's items back, and validateUI adds a problem when the list is
 * empty.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wsSecurity.action.saml.Assertion;
import com.talnoro.wsSecurity.action.saml.AttributeStatement;
import com.talnoro.wsSecurity.action.saml.AuthenticationStatement;
import com.talnoro.wsSecurity.action.saml.AuthorizationDecisionStatement;
import com.talnoro.wsSecurity.action.saml.Statement;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.Icon;

public class StatementsAssertionTabEditor extends AbstractAssertionTabEditor
{
    /**
     * The only state that copyTo, setAssertion and validateUI read or write. It is created once in
     * the constructor.
     */
    private final ListControlPanel<Statement> m_listPanel;
    
    public StatementsAssertionTabEditor(TagDataStore tagDataStore, ObservableMap contextInfo)
    {
        super(tagDataStore, contextInfo, GHMessages.StatementsAssertionTabEditor_TabName);
        
        // The ui, addTexts and editTexts arrays are kept in the same order: index 0 is for
        // attribute statements, 1 for authentication and 2 for authorization decision statements.
        // Reordering one array means reordering all three.
        ListControlPanel.ListControlEditorUI[] ui = new ListControlPanel.ListControlEditorUI[3];
        
        ui[0] = new AttributeStatementEditorUI(getTagDataStore(), getContextInfo());
        ui[1] = new AuthenticationStatementEditorUI(getTagDataStore(), getContextInfo());
        ui[2] = new AuthorizationStatementEditorUI(getTagDataStore(), getContextInfo());
        
        String[] addTexts = 
        {
            GHMessages.StatementsAssertionTabEditor_AddAttrStatements,
            GHMessages.StatementsAssertionTabEditor_AddAuthStatements,
            GHMessages.StatementsAssertionTabEditor_AddAuthDecStatements
        };
        
        String[] editTexts = 
        {
            GHMessages.StatementsAssertionTabEditor_EditAttrStatements,
            GHMessages.StatementsAssertionTabEditor_EditAuthStatements,
            GHMessages.StatementsAssertionTabEditor_EditAuthDecStatements
        };
        
        m_listPanel = new ListControlPanel<Statement>(GHMessages.StatementsAssertionTabEditor_EditorType, ui, addTexts, editTexts);
        
        // The list goes in the centre region of the panel the base class provides.
        getPanel().add(m_listPanel, BorderLayout.CENTER);
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.AbstractAssertionTabEditor#copyTo(com.talnoro.wsSecurity.action.saml.Assertion)
     */
    @Override
    public void copyTo(Assertion assertion)
    {
        // Replaces the assertion's statements with whatever getSelectedItems returns.
        assertion.setStatements(m_listPanel.getSelectedItems());
    }
    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.AbstractAssertionTabEditor#setAssertion(com.talnoro.wsSecurity.action.saml.Assertion)
     */
    @Override
    public void setAssertion(Assertion assertion)
    {
        // For a null assertion, null is passed to the list panel instead of reading statements
        // from the assertion.
        m_listPanel.setSelectedItems(assertion == null ? null : assertion.getStatements());
    }
    
    /* (non-Javadoc)
     * @see com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.AbstractAssertionTabEditor#validateUI(com.talnoro.problems.ProblemsModel)
     */
    @Override
    public void validateUI(ProblemsModel model)
    {
        // An empty list adds one problem that names the SAML assertion and the statement entry. A
        // non-empty list adds nothing.
        if(m_listPanel.isEmpty())
        {
            model.addProblem(new SimpleProblem(GHMessages.StatementsAssertionTabEditor_requireOneStatement,
                                                0,
                                                GHMessages.StatementsAssertionTabEditor_samlAssert,
                                                GHMessages.StatementsAssertionTabEditor_statement));
        }
    }
    
    /**
     * Adapts AttributeStatementPanel to the list panel's editor interface. It accepts values by
     * type, asks for a dialog, shows the green.png icon, and hands loading, reading and validation
     * to the panel.
     */
    private static class AttributeStatementEditorUI implements ListControlPanel.ListControlEditorUI
    {
        private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/green.png"; //$NON-NLS-1$
        
        /**
         * One panel per adapter, created with the adapter and reused for every value it edits.
         */
        private final AttributeStatementPanel m_editor;
        
        private AttributeStatementEditorUI(TagDataStore tagDataStore, ObservableMap contextInfo)
        {
            m_editor = new AttributeStatementPanel(tagDataStore, contextInfo);
        }

        public String getName()
        {
            return GHMessages.StatementsAssertionTabEditor_Attribute;
        }

        public boolean supports(Object value)
        {
            // instanceof covers subclasses of AttributeStatement and never matches null.
            return value instanceof AttributeStatement;
        }

        public boolean requiresDialog()
        {
            return true;
        }

        public Component getComponent()
        {
            return m_editor;
        }

        public void setValue(Object value)
        {
            // Null clears the panel. Any other value must be an AttributeStatement, or the cast
            // throws ClassCastException.
            if(value == null)
            {
                m_editor.clear();
            }
            else
            {
                m_editor.setStatement((AttributeStatement)value);
            }
        }

        public Object getValue()
        {
            // Returns what the panel builds from its current fields.
            return m_editor.getStatement();
        }

        public boolean validate()
        {
            // Returns the panel's own validation result.
            return m_editor.validateUI();
        }

        @Override
        public Icon getIcon()
        {
            return GeneralGUIUtils.getIcon("com.talnoro.a3", ICON); //$NON-NLS-1$
        }
    }
    
    /**
     * Same adapter shape as the attribute adapter, wrapping AuthenticationStatementPanel and
     * showing red.png.
     */
    private static class AuthenticationStatementEditorUI implements ListControlPanel.ListControlEditorUI
    {
        private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/red.png"; //$NON-NLS-1$
        
        private final AuthenticationStatementPanel m_editor;
        
        private AuthenticationStatementEditorUI(TagDataStore tagDataStore, ObservableMap contextInfo)
        {
            m_editor = new AuthenticationStatementPanel(tagDataStore, contextInfo);
        }

        public String getName()
        {
            return GHMessages.StatementsAssertionTabEditor_Authentication;
        }

        public boolean supports(Object value)
        {
            // Matches AuthenticationStatement and its subclasses. Null never matches.
            return value instanceof AuthenticationStatement;
        }

        public boolean requiresDialog()
        {
            return true;
        }

        public Component getComponent()
        {
            return m_editor;
        }

        public void setValue(Object value)
        {
            // Null clears the panel. Other values are cast to AuthenticationStatement, which
            // throws ClassCastException for any other type.
            if(value == null)
            {
                m_editor.clear();
            }
            else
            {
                m_editor.setStatement((AuthenticationStatement)value);
            }
        }

        public Object getValue()
        {
            return m_editor.getStatement();
        }

        public boolean validate()
        {
            return m_editor.validateUI();
        }

        @Override
        public Icon getIcon()
        {
            return GeneralGUIUtils.getIcon("com.talnoro.a3", ICON); //$NON-NLS-1$
        }
    }
    
    /**
     * Same adapter shape again, wrapping AuthorizationDecisionStatementPanel with yellow.png.
     * supports, setValue and the cast all use AuthorizationDecisionStatement.
     */
    private static class AuthorizationStatementEditorUI implements ListControlPanel.ListControlEditorUI
    {
        private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/yellow.png"; //$NON-NLS-1$
        
        private final AuthorizationDecisionStatementPanel m_editor;
        
        private AuthorizationStatementEditorUI(TagDataStore tagDataStore, ObservableMap contextInfo)
        {
            m_editor = new AuthorizationDecisionStatementPanel(tagDataStore, contextInfo);
        }

        public String getName()
        {
            return GHMessages.StatementsAssertionTabEditor_authDecision;
        }

        public boolean supports(Object value)
        {
            return value instanceof AuthorizationDecisionStatement;
        }

        public boolean requiresDialog()
        {
            return true;
        }

        public Component getComponent()
        {
            return m_editor;
        }

        public void setValue(Object value)
        {
            // Null clears the panel. Any other value is cast to AuthorizationDecisionStatement.
            if(value == null)
            {
                m_editor.clear();
            }
            else
            {
                m_editor.setStatement((AuthorizationDecisionStatement)value);
            }
        }

        public Object getValue()
        {
            return m_editor.getStatement();
        }

        public boolean validate()
        {
            return m_editor.validateUI();
        }

        @Override
        public Icon getIcon()
        {
            // The icon is looked up on every call, not cached.
            return GeneralGUIUtils.getIcon("com.talnoro.a3", ICON); //$NON-NLS-1$
        }
    }
}
