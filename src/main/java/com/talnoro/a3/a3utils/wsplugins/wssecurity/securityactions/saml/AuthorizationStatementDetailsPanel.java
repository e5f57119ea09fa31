/*
 * Builds the Swing form for the decision part of a SAML authorization decision statement: a
 * decision choice, a tag-aware resource URI field, a list of actions and a mixed list of evidence.
 * setAuthorizationDecisionStatement clears the form and then fills it, and saveTo copies the
 * widgets back into a statement. validateUI requires a decision, a non-blank resource and at least
 * one action. Evidence can hold plain text values or whole assertions, each kind edited by its own
 * editor. ActionEditorUI and AdviceAssertionEditorUI adapt those editors to the list control.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.ListControlPanel.ListControlEditorUI;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.wsSecurity.action.saml.Action;
import com.talnoro.wsSecurity.action.saml.Assertion;
import com.talnoro.wsSecurity.action.saml.AuthorizationDecisionStatement;
import com.talnoro.wsSecurity.action.saml.AuthorizationDecisionStatement.Decision;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class AuthorizationStatementDetailsPanel extends JPanel {
    
    /**
     * Classpath location of the icon passed to the text-evidence editor, loaded with
     * GeneralGUIUtils.getIcon.
     */
    private static final String ICON = "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/green.png"; //$NON-NLS-1$
    
    private JComboBox m_decision;
    private ScrollingTagAwareTextField m_resourceURL;
    private ListControlPanel<Action> m_actions;
    /**
     * Typed as Object because entries come from two editors: text values from StringEditorUI and
     * Assertion objects from AdviceAssertionEditorUI.
     */
    private ListControlPanel<Object> m_evidence;
    
    public AuthorizationStatementDetailsPanel(TagDataStore tagDataStore, ObservableMap contextInfo) {
        X_initUI(tagDataStore, contextInfo);
    }
    
    private void X_initUI(TagDataStore tagDataStore, ObservableMap contextInfo) {
        m_decision = new JComboBox();
        // The blank first item stands for no decision; clear selects it and validateUI rejects it.
        m_decision.addItem("");
        for (Decision decision : Decision.values()) {
            m_decision.addItem(decision.name());
        }
        m_resourceURL = new ScrollingTagAwareTextField(tagDataStore);
        
        ListControlEditorUI[] editors = new ListControlEditorUI[] {new ActionEditorUI(tagDataStore)};
        String[] addMessages = new String[] {GHMessages.AuthorizationStatementDetailsPanel_AddACtion};
        String[] editMessages = new String[] {GHMessages.AuthorizationStatementDetailsPanel_EditACtion};
        m_actions = new ListControlPanel<Action>(GHMessages.AuthorizationStatementDetailsPanel_action, editors, addMessages, editMessages);
        m_actions.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(GHMessages.AuthorizationStatementDetailsPanel_actions),BorderFactory.createEmptyBorder(5,5,5,5)));

        
        // editors is reused for the evidence list, which has two editors. The message arrays below
        // follow the same order: index 0 is for text evidence and index 1 for assertion evidence.
        editors = new ListControlEditorUI[] {
                new StringEditorUI(GHMessages.AuthorizationStatementDetailsPanel_value, GHMessages.AuthorizationStatementDetailsPanel_editEvidenceText, GeneralGUIUtils.getIcon("com.talnoro.a3", ICON), tagDataStore), //$NON-NLS-1$
                new AdviceAssertionEditorUI(tagDataStore, contextInfo)};
        addMessages = new String[] {GHMessages.AuthorizationStatementDetailsPanel_AddValueEvidence, GHMessages.AuthorizationStatementDetailsPanel_AddAssEvidence};
        editMessages = new String[] {GHMessages.AuthorizationStatementDetailsPanel_EditValueEvidence, GHMessages.AuthorizationStatementDetailsPanel_EditAssEvidence};
        m_evidence = new ListControlPanel<Object>(GHMessages.AuthorizationStatementDetailsPanel_evidence, editors, addMessages, editMessages);
        m_evidence.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(GHMessages.AuthorizationStatementDetailsPanel_evidence),BorderFactory.createEmptyBorder(5,5,5,5)));
        
        // Rows 5 and 7 are both FILL, so TableLayout divides the leftover height equally between
        // the actions list and the evidence list.
        double[][] size = new double[][] { {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
                                           { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5, TableLayout.FILL, 5}};
        setLayout(new TableLayout(size));
        
        setBorder(BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder(GHMessages.AuthorizationStatementDetailsPanel_authDecisionInfo), BorderFactory.createEmptyBorder(5,5,5,5)));
        
        add(new JLabel(GHMessages.AuthorizationStatementDetailsPanel_AuthDecision), "1,1");
        add(m_decision, "3,1");
        
        add(new JLabel(GHMessages.AuthorizationStatementDetailsPanel_resourceURI), "1,3");
        add(m_resourceURL, "3,3");
        
        add(m_actions, "1,5,3,5");
        add(m_evidence, "1,7,3,7");
    }
    
    public void clear() {
        m_decision.setSelectedIndex(0);
        m_resourceURL.setText("");
        m_actions.clear();
        m_evidence.clear();
    }

    public void setAuthorizationDecisionStatement(AuthorizationDecisionStatement value) {
        // Clearing first matters because a null decision skips the selection below; otherwise the
        // previous statement's decision would stay shown.
        clear();
        if(value.getDecision() != null) {
            m_decision.setSelectedItem(value.getDecision().name());    
        }
        m_resourceURL.setText(value.getResourceURI());
        m_actions.setSelectedItems(value.getActions());
        m_evidence.setSelectedItems(value.getEvidence());
    }

    public void saveTo(AuthorizationDecisionStatement statement) {
        // A blank selection leaves the statement's decision untouched instead of setting null.
        if(StringUtils.isNotBlank(m_decision.getSelectedItem().toString())) {
            statement.setDecision(Decision.valueOf(m_decision.getSelectedItem().toString()));    
        }
        // The resource URI is stored exactly as typed; only validateUI trims it, to test for
        // blankness.
        statement.setResourceURI(m_resourceURL.getText());
        statement.setActions(m_actions.getSelectedItems());
        statement.setEvidence(m_evidence.getSelectedItems());
    }

    public boolean validateUI() {
        // The checks run in order, and the first failure shows its dialog and returns false. For
        // example, with a decision chosen but a blank resource, the action check never runs.
        if(StringUtils.isBlank(m_decision.getSelectedItem().toString())) {
            JOptionPane.showMessageDialog(this, GHMessages.AuthorizationStatementDetailsPanel_mustSpefifyAuthDecision, GHMessages.AuthorizationStatementDetailsPanel_error, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // Text made only of whitespace counts as missing.
        if(StringUtils.isBlank(m_resourceURL.getText().trim())) {
            JOptionPane.showMessageDialog(this, GHMessages.AuthorizationStatementDetailsPanel_mustSpecifyResourceURI, GHMessages.AuthorizationStatementDetailsPanel_erro, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        // At least one action is required, while evidence may be empty.
        if(m_actions.isEmpty()) {
            JOptionPane.showMessageDialog(this, GHMessages.AuthorizationStatementDetailsPanel_mustSpecifyAction, GHMessages.AuthorizationStatementDetailsPanel_error, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    /**
     * Static, and a single instance is created, so its one SAMLActionPanel is refilled through
     * setValue for each edit.
     */
    private static class ActionEditorUI implements ListControlEditorUI {
        private final SAMLActionPanel m_editor;

        public ActionEditorUI(TagDataStore tagDataStore) {
            m_editor = new SAMLActionPanel(tagDataStore);
        }
        
        @Override
        public String getName() {
            return GHMessages.AuthorizationStatementDetailsPanel_SAML;
        }
        
        @Override
        public boolean supports(Object value) {

            return value instanceof Action;
        }
        
        @Override
        public boolean requiresDialog() {
            return true;
        }
        
        @Override
        public Component getComponent() {
            return m_editor;
        }
        
        @Override
        public void setValue(Object value) {
            // A null value empties the editor. Any other value is cast, so it must be an Action,
            // which supports checks.
            if(value == null) {
                m_editor.clear();
            }
            else {
                m_editor.setAction((Action) value);
            }
        }
        
        @Override
        public Object getValue() {
            return m_editor.getAction();
        }
        
        @Override
        public boolean validate() {
            return m_editor.validateUI();
        }

        @Override
        public Icon getIcon() {
            return null;
        }
    }

    /**
     * Only supports and the value transfer are overridden; the other editor methods are inherited
     * from AbstractAssertionListControlEditorUI.
     */
    private class AdviceAssertionEditorUI extends AbstractAssertionListControlEditorUI {

        private AdviceAssertionEditorUI(TagDataStore tagDataStore, ObservableMap contextInfo) {
            super(tagDataStore, contextInfo);
        }

        @Override
        public boolean supports(Object value) {
            return value instanceof Assertion;
        }
        
        @Override
        public void setValue(Object value) {
            // Resetting to null first ensures that a null or non-Assertion value leaves no
            // assertion from an earlier edit behind.
            setAssertion(null);
            if(value != null && value instanceof Assertion) {
                setAssertion((Assertion) value);
            }
            // The editor may not exist yet, so the assertion is kept in the wrapper and pushed
            // into the editor only when there is one.
            if(getEditor() != null) {
                getEditor().setAssertion(getAssertion());
            }
        }
        @Override
        public Object getValue() {
            // Reads from the editor, so it returns the assertion as edited rather than the one
            // passed to setValue.
            return getEditor().getAssertion();
        }
    }
}
