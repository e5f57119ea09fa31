/*
 * Lays out a StatementSubjectPanel on the left and an AuthorizationStatementDetailsPanel in the
 * remaining space, and passes clear, load, build and validation to both. getStatement fills a new
 * AuthorizationDecisionStatement on every call, subject first, then decision details.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.wsSecurity.action.saml.AuthorizationDecisionStatement;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AuthorizationDecisionStatementPanel extends JPanel {

    private StatementSubjectPanel m_commonPanel;
    private AuthorizationStatementDetailsPanel m_details;
    
    public AuthorizationDecisionStatementPanel(TagDataStore tagDataStore, ObservableMap contextInfo) {
        super(new BorderLayout());
        X_initUI(tagDataStore, contextInfo);
    }
    
    private void X_initUI(TagDataStore tagDataStore, ObservableMap contextInfo) {
        m_commonPanel = new StatementSubjectPanel(tagDataStore, contextInfo);
        // Unlike the subject panel's other sibling, the details panel also receives contextInfo,
        // which it hands to its advice-assertion editor for evidence.
        m_details = new AuthorizationStatementDetailsPanel(tagDataStore, contextInfo);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        add(m_commonPanel, BorderLayout.WEST);
        add(m_details, BorderLayout.CENTER);
    }
    

    public void clear() {
        m_commonPanel.clear();
        m_details.clear();
    }
    
    public void setStatement(AuthorizationDecisionStatement value) {
        m_commonPanel.setStatement(value);
        m_details.setAuthorizationDecisionStatement(value);
    }
    
    public AuthorizationDecisionStatement getStatement() {
        AuthorizationDecisionStatement statement = new AuthorizationDecisionStatement();
        m_commonPanel.saveTo(statement);
        // The details panel writes decision, resource, actions and evidence into the same
        // statement after the subject fields.
        m_details.saveTo(statement);
        return statement;
    }

    public boolean validateUI() {
        // The && short-circuits, so a failing subject skips the details check and its error
        // dialog.
        if (m_commonPanel.validateUI() &&
            m_details.validateUI()) {
            return true;
        }
        return false;
    }
    
}
