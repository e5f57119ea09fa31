/*
 * Lays out a StatementSubjectPanel on the left and an AuthenticationStatementDetailsPanel in the
 * remaining space, and passes clear, load, build and validation to both in that order.
 * getStatement creates a new AuthenticationStatement on each call, so changing the returned object
 * does not change the form.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.wsSecurity.action.saml.AuthenticationStatement;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class AuthenticationStatementPanel extends JPanel {
    private StatementSubjectPanel m_commonPanel;
    private AuthenticationStatementDetailsPanel m_details;
    
    public AuthenticationStatementPanel(TagDataStore tagDataStore, ObservableMap contextInfo) {
        super(new BorderLayout());
        X_initUI(tagDataStore, contextInfo);
    }
    
    private void X_initUI(TagDataStore tagDataStore, ObservableMap contextInfo) {
        m_commonPanel = new StatementSubjectPanel(tagDataStore, contextInfo);
        m_details = new AuthenticationStatementDetailsPanel(tagDataStore);
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        
        add(m_commonPanel, BorderLayout.WEST);
        add(m_details, BorderLayout.CENTER);
    }


    public void clear() {
        m_commonPanel.clear();
        m_details.clear();
    }
    
    public void setStatement(AuthenticationStatement value) {
        m_commonPanel.setStatement(value);
        m_details.setAuthenticationStatement(value);
    }
    
    public AuthenticationStatement getStatement() {
        AuthenticationStatement statement = new AuthenticationStatement();
        // Both panels write into the same fresh statement, subject fields first, then the
        // authentication details.
        m_commonPanel.saveTo(statement);
        m_details.copyTo(statement);
        return statement;
    }

    public boolean validateUI() {
        // The && short-circuits, so the details are validated only after the subject passes, and
        // each call shows at most one error dialog.
        if (m_commonPanel.validateUI() &&
            m_details.validateUI()) {
            return true;
        }
        return false;
    }
    
}
