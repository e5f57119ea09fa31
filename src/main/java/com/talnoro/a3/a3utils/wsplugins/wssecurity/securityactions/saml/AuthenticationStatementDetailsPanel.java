/*
 * Builds the Swing form for the authentication part of a SAML authentication statement: a method
 * choice, tag-aware IP and DNS fields, and an editable list of authority bindings.
 * setAuthenticationStatement fills the widgets from a statement, and copyTo writes them back.
 * validateUI should pass before copyTo, because copyTo turns the blank method entry that
 * validateUI rejects into null. The nested AuthorityBindingEditorUI wraps a
 * SAMLAuthorityBindingPanel so the bindings list can use it to add or edit one binding.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml.ListControlPanel.ListControlEditorUI;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;
import com.talnoro.wsSecurity.action.saml.AuthenticationStatement;
import com.talnoro.wsSecurity.action.saml.AuthenticationStatement.AuthenticationMethod;
import com.talnoro.wsSecurity.action.saml.AuthorityBinding;

import info.clearthought.layout.TableLayout;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.apache.commons.lang.StringUtils;

public class AuthenticationStatementDetailsPanel extends JPanel {

    /**
     * Holds enum constant names as strings, with an empty string at index 0 meaning no method
     * chosen.
     */
    private JComboBox m_authenticationMethod;
    private ScrollingTagAwareTextField m_ipAddress;
    private ScrollingTagAwareTextField m_dnsAddress;
    private ListControlPanel<AuthorityBinding> m_bindings;
    
    public AuthenticationStatementDetailsPanel(TagDataStore tagDataStore) {
        X_initUI(tagDataStore);
    }
    
    
    private void X_initUI(TagDataStore tagDataStore) {
        m_authenticationMethod = new JComboBox();
        // clear, setAuthenticationStatement and validateUI all rely on this blank item being at
        // index 0.
        m_authenticationMethod.addItem("");
        for (AuthenticationMethod method : AuthenticationMethod.values()) {
            m_authenticationMethod.addItem(method.name());
        }
        
        m_ipAddress = new ScrollingTagAwareTextField(tagDataStore);
        m_dnsAddress = new ScrollingTagAwareTextField(tagDataStore);
        
        // The add and edit message arrays below hold one entry per editor, in the same order as
        // this array.
        ListControlEditorUI[] editors = new ListControlEditorUI[] {new AuthorityBindingEditorUI(tagDataStore)};
        String[] addMessages = new String[] { GHMessages.AuthenticationStatementDetailsPanel_AddAuthBinding};
        String[] editMessages = new String[] {GHMessages.AuthenticationStatementDetailsPanel_EditAuthBinding};
        m_bindings = new ListControlPanel<AuthorityBinding>(GHMessages.AuthenticationStatementDetailsPanel_Binding, editors, addMessages, editMessages);
        m_bindings.setBorder(BorderFactory.createCompoundBorder(
                BorderFactory.createTitledBorder(GHMessages.AuthenticationStatementDetailsPanel_authBinding),BorderFactory.createEmptyBorder(2,5,5,5)));

        // TableLayout takes column widths first, then row heights, and the 5-pixel entries are
        // gaps. Labels sit in column 1, inputs fill column 3, and content rows are 1, 3, 5 and 7.
        double[][] size = new double[][] { {5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
                                           { 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.FILL, 5}};
        setLayout(new TableLayout(size));
        
        setBorder(BorderFactory.createCompoundBorder( BorderFactory.createTitledBorder(GHMessages.AuthenticationStatementDetailsPanel_autnInfo), BorderFactory.createEmptyBorder(5,5,5,5)));
        
        add(new JLabel(GHMessages.AuthenticationStatementDetailsPanel_authMethod), "1,1");
        add(m_authenticationMethod, "3,1");
        
        add(new JLabel(GHMessages.AuthenticationStatementDetailsPanel_ipAddress), "1,3");
        add(m_ipAddress, "3,3");
        
        add(new JLabel(GHMessages.AuthenticationStatementDetailsPanel_dnsAddress), "1,5");
        add(m_dnsAddress, "3,5");
        
        // The constraint spans columns 1 to 3 on row 7, the only FILL row, so the bindings list
        // takes the full width and all remaining height.
        add(m_bindings, "1,7,3,7");
    }
    
    
    public void clear() {
        m_authenticationMethod.setSelectedIndex(0);
        m_ipAddress.setText("");
        m_dnsAddress.setText("");
        m_bindings.clear();
    }
    
    /**
     * Every widget is overwritten here, so no prior clear is needed. A null method selects the
     * blank entry at index 0.
     */
    public void setAuthenticationStatement(AuthenticationStatement statement) {
        if(statement.getAuthenticationMethod() == null) {
            m_authenticationMethod.setSelectedIndex(0);
        }
        else {
            // Items were added as name() strings, so selecting by name() finds the matching entry;
            // for example, a constant X selects the item "X".
            m_authenticationMethod.setSelectedItem(statement.getAuthenticationMethod().name());
        }
        m_ipAddress.setText(statement.getIpAddress());
        m_dnsAddress.setText(statement.getDnsAddress());
        m_bindings.setSelectedItems(statement.getAuthorityBindings());
    }
    
    public void copyTo(AuthenticationStatement statement) {
        // A blank selection becomes null; any other text goes back through valueOf, so the item
        // "X" yields AuthenticationMethod.X.
        statement.setAuthenticationMethod(StringUtils.isBlank(m_authenticationMethod.getSelectedItem().toString()) ? null : AuthenticationMethod.valueOf(m_authenticationMethod.getSelectedItem().toString()));
        statement.setAuthorityBindings(m_bindings.getSelectedItems());
        // Both addresses are stored trimmed.
        statement.setDnsAddress(m_dnsAddress.getText().trim());
        statement.setIpAddress(m_ipAddress.getText().trim());
    }

    public boolean validateUI() {
        // Only the blank entry at index 0 fails; every real method passes.
        if (m_authenticationMethod.getSelectedIndex() == 0) {
            JOptionPane.showMessageDialog(this, GHMessages.AuthenticationStatementDetailsPanel_mustSelectAuthMethod,GHMessages.AuthenticationStatementDetailsPanel_error, JOptionPane.ERROR_MESSAGE);
            return false;
        }
        return true;
    }

    
    /**
     * Static, so it holds no reference to the outer panel. Only one instance is created, so its
     * single SAMLAuthorityBindingPanel is refilled through setValue rather than rebuilt.
     */
    private static class AuthorityBindingEditorUI implements ListControlEditorUI {
    
        private final SAMLAuthorityBindingPanel m_editor;

        public AuthorityBindingEditorUI(TagDataStore tagDataStore) {
            m_editor = new SAMLAuthorityBindingPanel(tagDataStore);
        }
        
        @Override
        public String getName() {
            return GHMessages.AuthenticationStatementDetailsPanel_Authority;
        }
        
        @Override
        public boolean supports(Object value) {
            return value instanceof AuthorityBinding;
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
            // A null value empties the editor. Any other value is cast, so a value that is not an
            // AuthorityBinding throws ClassCastException; supports lets callers check this first.
            if(value == null) {
                m_editor.clear();
            }
            else {
                m_editor.setAuthorityBinding((AuthorityBinding) value);
            }
        }
        
        @Override
        public Object getValue() {
            // The binding is built from the editor's current field contents rather than kept in
            // this wrapper.
            return m_editor.getAuthorityBinding();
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
}
