/*
 * Swing panel that edits the z/OS options of a database connection: a master checkbox, a table
 * mapping host aliases to subsystem ids, and a Debugger Profile Service section with URL, user,
 * password, SSL settings and a test button. The constructor builds every component first and then
 * attaches listeners, because those listeners refer to components that only exist after layout.
 * setFieldValues loads a DbConnectionParameters into the widgets, and the public getters read the
 * edited values back. Edits in the fields, the table, the checkboxes and the SSL editor all fire
 * CONTENT_EDITED_PROPERTY. The master checkbox decides which sections are enabled, and the
 * profile-service checkbox decides whether the connection fields are enabled.
 */
package com.talnoro.jdbc.gui;

import com.talnoro.a3.a3GUI.ComponentProvider;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.jdbc.DbConnectionParameters;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.password.provider.JPasswordProviderField;
import com.talnoro.ssl.SslSettings;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.swing.ui.GHOptionPane;
import com.talnoro.utils.PairValue;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.EditNotifier;
import com.talnoro.utils.genericGUI.TwoFieldValueEditor;
import com.talnoro.utils.gui.ErrorTextField;
import com.talnoro.utils.gui.ErrorWidgetListener;
import com.talnoro.utils.password.Password;
import com.talnoro.utils.password.UnknownAlgorithmException;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.Logger;
import com.ibm.greenhat.logging.LoggerFactory;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.X509TrustManager;
import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.apache.commons.lang.StringUtils;
import org.apache.hc.client5.http.classic.methods.HttpGet;
import org.apache.hc.client5.http.impl.classic.CloseableHttpClient;
import org.apache.hc.client5.http.impl.classic.CloseableHttpResponse;
import org.apache.hc.client5.http.impl.classic.HttpClients;
import org.apache.hc.client5.http.impl.io.PoolingHttpClientConnectionManagerBuilder;
import org.apache.hc.client5.http.ssl.SSLConnectionSocketFactory;
import org.apache.hc.core5.ssl.SSLContexts;

/**
 * Implements ListModelListener so that a replaced list model also counts as an edit and fires the
 * content-edited event.
 */
public class DbZOSConfigPanel extends JPanel implements ListModelListener
{

	private static final String HTTPS = "https:"; //$NON-NLS-1$
	private static final String HTTP = "http:"; //$NON-NLS-1$
	/**
	 * Used only to log failures to close HTTP resources and failures to decode the stored
	 * password.
	 */
	private static final Logger log = LoggerFactory.getLogger(DbZOSConfigPanel.class.getName());

	/**
	 * Master switch; its item listener enables or disables both the mapping section and the
	 * profile section.
	 */
	private JCheckBox zosEnv;
    /**
     * Column 1 holds host aliases and column 2 subsystem ids, kept row-aligned so that the two
     * getter lists pair up by index.
     */
    private TwoFieldValueEditor hostSSIDMap;
    /**
     * Assigned inside X_createHostnameAliasSubSystemIdMappingPanel;
     * X_enableSubsystemHostAliasMappingPanel reads this field, so that method must run before any
     * enabling call.
     */
    private JPanel mappingsPanel;

    /**
     * Its change listener enables the four store widgets together; setFieldValues always resets it
     * to unchecked.
     */
    private final JCheckBox useSSL = new JCheckBox(GHMessages.DbZOSConfigPanel_useSSL);

    private final JLabel trustStoreLabel = new JLabel(GHMessages.DbZOSConfigPanel_serverCertificatesToTrust);

    private final JComboBox<IdentityStoreComboBoxItem> trustStoreComboBox = new JComboBox<IdentityStoreComboBoxItem>();

    private final JLabel keyStoreLabel = new JLabel(GHMessages.DbZOSConfigPanel_clientIdentitiesToGiveToServer);

    private final JComboBox<IdentityStoreComboBoxItem> keyStoreComboBox = new JComboBox<IdentityStoreComboBoxItem>();

    /**
     * Has a null id, and equality depends only on id, so any item with a null id matches this one
     * when set as the selected item.
     */
    private static final IdentityStoreComboBoxItem NULL_IDENTITY_STORE_COMBO_BOX_ITEM = new IdentityStoreComboBoxItem(null, GHMessages.DbZOSConfigPanel_noneIdentity);

	private static final long serialVersionUID = 574540374183563778L;

    /** Event name fired if the content is edited. */
    public static final String CONTENT_EDITED_PROPERTY = "contentEdited"; //$NON-NLS-1$

    // Debugger Profile Support
    private JPanel m_connectionPanel;
    /**
     * Also serves as the title component of the ButtonTitledPanel that wraps the connection
     * fields.
     */
    private JCheckBox m_useProfileService;
    private JLabel m_urlLab;
    /**
     * Blank text puts the field into its error state, which is reported through errorListener.
     */
    private NonEmptyTextField m_url;
    private JLabel m_userLab;
    private NonEmptyTextField m_user;
    private JLabel m_passLab;
    private JPasswordProviderField m_pass;
    /**
     * Supplied by the caller; its editor component is embedded in this panel's grid, and its
     * getValue is the source of getSslSettings.
     */
    private final SslPanel m_sslPanel;
    private JButton m_test;

    /**
     * Receives validation state from the URL and user fields; it is passed in so the surrounding
     * dialog can react to blank input.
     */
    private final ErrorWidgetListener errorListener;


    /**
     * Layout runs before X_addListeners because the listeners are attached to m_useProfileService,
     * hostSSIDMap and zosEnv, which layout creates. The panel shows no stored values until
     * setFieldValues is called.
     */
    public DbZOSConfigPanel(final DbConnectionPoolParameters connection, ComponentProvider provider, SslPanel sslPanel, ErrorWidgetListener errorListener)
    {
        // Debugger Profile control
        this.m_sslPanel = sslPanel;
        this.errorListener = errorListener;

        X_layoutComponents(provider);
        X_addListeners();
    }

    /**
     * Returns the list of subsystem ids.
     *
     * @return
     *        The current list of subsystem ids.
     */
    public List<String> getSubsystemList()
    {
        // Same order as getHostnameAliasList, so index i of both lists comes from the same table
        // row.
        return hostSSIDMap.getColumn2Values();
    }

    /**
     * Returns the current list of hostname aliases.
     *
     * @return
     *        The current list of hostnames.
     */
    public List<String> getHostnameAliasList()
    {
        return hostSSIDMap.getColumn1Values();
    }

    /**
     * Method to determine if a zOS config is specified.
     *
     * @return <code>True</code> if zOS configuration is specified.
     */
    public boolean hasZOSConfiguration()
    {
        // Both conditions are required, so a checked box on a disabled panel still reports no z/OS
        // configuration; NonEmptyTextField uses this to decide whether to show its error tooltip.
        if (isEnabled() && zosEnv.isSelected())
        {
            return true;
        }
        return false;
    }

    /**
     * Method to determine if the Profile Service is being used.
     *
     * @return <code>True</code> if profile service is selected.
     */
    public boolean isProfileServiceSelected()
    {
        return m_useProfileService.isSelected();
    }

    /**
     * Order matters here: selecting zosEnv fires its item listener, which forces
     * m_useProfileService on when checked, and only afterwards is the profile checkbox set from
     * connection, so the stored choice wins. connection.getDpsPassword() must not be null.
     */
    protected void setFieldValues(final DbConnectionParameters connection)
    {
        this.zosEnv.setSelected(connection.isZosEnvOption());
        this.hostSSIDMap.setValue(deriveMapValue(connection.getHostAlias(), connection.getSubSysIds()));

        // The SSL store widgets are not stored in the connection, so they always return to
        // unchecked and "none".
        this.useSSL.setSelected(false);
        this.keyStoreComboBox.setSelectedItem(NULL_IDENTITY_STORE_COMBO_BOX_ITEM);
        this.trustStoreComboBox.setSelectedItem(NULL_IDENTITY_STORE_COMBO_BOX_ITEM);

        // Debugger Profile
        m_useProfileService.setSelected(connection.isDpsOption());
        // setText fires the document listener added in X_createDebuggerProfileSettings, so loading
        // values also fires content-edited events.
        m_url.setText(connection.getDpsURL());
        m_user.setText(connection.getDpsUsername());
        m_pass.setPasswordConfig(connection.getDpsPassword().getEncryptedPassword());
        m_sslPanel.setValue(connection.getDpsSsl());
    }


    /**
     * Pairs the two lists by index into table rows, letting the longer list drive and padding the
     * shorter one with "". Example: aliases [h1,h2,h3] with ids [s1] give (h1,s1),(h2,""),(h3,"");
     * aliases [h1] with ids [s1,s2] give (h1,s1),("",s2).
     */
    private List<PairValue<String, String>> deriveMapValue(final List<String> hostAlias, final List<String> subSysIds)
    {
        final List<PairValue<String, String>> values = new ArrayList<>();

        // If either list is null the result is empty, even when the other list has entries.
        if(hostAlias == null || subSysIds == null)
            return values;

        List<String> a = hostAlias;
        List<String> b = subSysIds;
        // With equal sizes hostAlias stays the driving list; a null entry in the driving list
        // becomes "", while an entry taken from the shorter list is passed on unchanged.
        if(subSysIds.size() > hostAlias.size())
        {
            a = subSysIds;
            b = hostAlias;
        }

        // Because a may point at either list, the reference comparison below decides which column
        // each value goes to.
        for(int i = 0; i < a.size(); i++)
        {
            final String aVal = a.get(i);
            final String bVal = i < b.size() ? b.get(i) : ""; //$NON-NLS-1$
            final String first = aVal == null ? "" : aVal; //$NON-NLS-1$

            // Column 1 always holds the host alias, column 2 the subsystem id.
            values.add(a == hostAlias ? PairValue.of(first, bVal) : PairValue.of(bVal, first));
        }

        return values;
    }


    /**
     * Method to layout the components.
     */
    private void X_layoutComponents(final ComponentProvider provider)
    {
        // The master checkbox goes in the north, the mapping table in the centre and the profile
        // section in the south.
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(0,5,0,5));

        this.zosEnv = new JCheckBox(GHMessages.DbZOSConfigPanel_enableZOS);

        final JPanel zosConfigPanel = new JPanel();
        zosConfigPanel.setLayout(new BorderLayout());
        zosConfigPanel.add(X_buildZOSConfigPanel(), BorderLayout.CENTER);

        add(zosConfigPanel, BorderLayout.NORTH);

        // Add the Hostname Alias/Subsystem Id mapping panel.
        final JPanel mappingsPanel = X_createHostnameAliasSubSystemIdMappingPanel();

        // Create the Debugger Profile Server Settings.
        final JPanel connectionPanel = X_createDebuggerProfileSettings();

        // Create panel
        add(mappingsPanel, BorderLayout.CENTER);
        add(connectionPanel, BorderLayout.SOUTH);

        // Disable
        X_enableSubsystemHostAliasMappingPanel(false);
        // Both sections start disabled; enableZOSOptionPanel then enables them only if zosEnv is
        // checked, and a newly created checkbox is unchecked.
        X_enableDebuggerProfileServerPanel(false);

        // Enable data
        enableZOSOptionPanel();
    }


    /**
     * Creates the profile-service widgets, wires each of them to fire content-edited events, and
     * places them in a grid wrapped in a panel titled by the profile checkbox.
     */
    private JPanel X_createDebuggerProfileSettings()
    {
        // Debugger Profile UI Controls
        m_useProfileService = new JCheckBox(GHMessages.DbZOSConfigPanel_useProfileService);
        m_useProfileService.setToolTipText(GHMessages.DbZOSConfigPanel_profileServiceTooltip);

        m_urlLab = new JLabel(GHMessages.DbZOSConfigPanel_hostname);
        m_url = new NonEmptyTextField(GHMessages.DbZOSConfigPanel_hostnameTooltip);
        // Blank input is reported through the shared errorListener.
        m_url.addListener(errorListener);

        m_userLab = new JLabel(GHMessages.DbZOSConfigPanel_username);
        m_user = new NonEmptyTextField(GHMessages.DbZOSConfigPanel_usernameTooltip);
        m_user.addListener(errorListener);

        m_passLab = new JLabel(GHMessages.DbZOSConfigPanel_password);
        m_pass = new JPasswordProviderField();

        // Create test connection button
        m_test = new JButton(GHMessages.DbZOSConfigPanel_passwordTooltip);
        // The test runs inside the listener, so the result dialog appears only after the HTTP call
        // returns or fails.
        m_test.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                final StringBuffer buffer = new StringBuffer();
                final boolean result =testDebuggerProfileConnection(buffer);

                // The message type follows the boolean result: information on success, error
                // otherwise.
                GHOptionPane.showMessageDialog(DbZOSConfigPanel.this, buffer.toString(), GHMessages.DbZOSConfigPanel_0, (result ? JOptionPane.INFORMATION_MESSAGE : JOptionPane.ERROR_MESSAGE));

            }
        });


        // Add listeners to the data elements
        DocumentListener dl = new DocumentListener()
        {
            @Override
            public void changedUpdate(DocumentEvent e)
            {
                X_fireContentEdited();
            }
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                X_fireContentEdited();
            }
            @Override
            public void removeUpdate(DocumentEvent e)
            {
                X_fireContentEdited();
            }
        };

        // The password field gets a key listener instead of a document listener, so every key
        // press fires an edit event, even a key that leaves the text unchanged.
        KeyAdapter ka = new KeyAdapter()
        {
            @Override
            public void keyPressed(KeyEvent e)
            {
                X_fireContentEdited();
            }
        };

        m_user.getDocument().addDocumentListener(dl);
        m_pass.addKeyListener(ka);
        m_url.getDocument().addDocumentListener(dl);
        // Edits inside the SSL editor fire the same content-edited event as the text fields.
        EditNotifier.create(()-> X_fireContentEdited(),
                m_sslPanel.getEditor(), true);

        // Columns are gap, label, gap, stretching field, gap; rows alternate 5-pixel gaps with
        // preferred-height rows. A constraint "c,r" puts a component at column c, row r, and
        // "1,1,3,1" spans columns 1 to 3 on row 1.
        m_connectionPanel = new JPanel(new TableLayout(new double [][] {{5 , TableLayout.PREFERRED, 5 , TableLayout.FILL, 5},
                                                                        {5 , TableLayout.PREFERRED, 5 , TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED,5, TableLayout.PREFERRED, 5}}));


        m_connectionPanel.add(m_useProfileService, "1,1,3,1"); //$NON-NLS-1$
        m_connectionPanel.add(m_urlLab, "1,3"); //$NON-NLS-1$
        m_connectionPanel.add(m_url, "3,3"); //$NON-NLS-1$

        m_connectionPanel.add(m_userLab, "1,5"); //$NON-NLS-1$
        m_connectionPanel.add(m_user, "3,5"); //$NON-NLS-1$

        m_connectionPanel.add(m_passLab, "1,7"); //$NON-NLS-1$
        m_connectionPanel.add(m_pass, "3,7"); //$NON-NLS-1$

        m_connectionPanel.add(m_sslPanel.getEditor(), "1,9,3,9");//$NON-NLS-1$

        m_connectionPanel.add(m_test, "1,11"); //$NON-NLS-1$

        // The profile checkbox becomes the title of the wrapping panel, so it stays visible
        // alongside the fields it enables.
        return new ButtonTitledPanel(m_useProfileService, m_connectionPanel);

    }

    /**
     * Method to test the connection to the Debugger Profile Server.
     * @param buffer
     *        Receives the message describing the result.
     * @return
     *        <code>true</code> if the connection succeeded.
     */
    private boolean testDebuggerProfileConnection(final StringBuffer buffer)
    {
        // When the SSL panel returns no settings, the test uses a plain client.
        final boolean isSsl = getSslSettings() == null ? false : getSslSettings().isUseSsl();
        final String baseURI = String.format("%s/ds/%s", getURL(), getUsername()); //$NON-NLS-1$

        // HTTP Basic credentials: "user1" with password "secret" encode "user1:secret" as
        // "dXNlcjE6c2VjcmV0". This line is outside the try block, so an exception here is not
        // turned into a dialog message.
        final String encodedAuth = Base64.getEncoder().encodeToString(new StringBuilder(getUsername()).append(":").append(getPassword().getPassword()).toString().getBytes());//$NON-NLS-1$

        final HttpGet method = new HttpGet(baseURI);
        method.addHeader("Authorization", new StringBuilder("Basic ").append(encodedAuth).toString());//$NON-NLS-1$ //$NON-NLS-2$

        CloseableHttpResponse reply = null;
        CloseableHttpClient connection = null;
        boolean success = false;
        try
        {
            // Returns a client with an SSL socket factory when isSsl is true, otherwise a default
            // client.
            connection = DTCNHttpClientFactory.createHttpsClient(isSsl);
            reply = connection.execute(method);
            // Called on the reply before its code and reason phrase are read, so the messages
            // below use whatever it sets.
            DpsResponseProcessor.setHttpResonsePhraseFromJsonReply(reply);

            // 200 and 404 both count as success; 401 gets the invalid-credentials message, and
            // every other code gets the generic failure text with its code and reason phrase.
            switch (reply.getCode())
            {
                case 200:
                case 404:
                    buffer.append(GHMessages.DbZOSConfigPanel_testSuccess);
                    success = true;
                    break;
                case 401:
                    buffer.append(MessageFormat.format(GHMessages.DbZOSConfigPanel_invalidCredentials,
                            reply.getCode(), reply.getReasonPhrase()));
                    break;
                default:
                    buffer.append(MessageFormat.format(GHMessages.DbZOSConfigPanel_testFail,
                            reply.getCode(), reply.getReasonPhrase()));
            }

        }
        catch (Exception e)
        {
            // Any failure during client creation or execution lands here with the URI and
            // exception message, and success stays false.
            buffer.append(MessageFormat.format(GHMessages.DbZOSConfigPanel_1, baseURI, e.getMessage()));
        }
        finally
        {
            // The reply is closed before the client; close failures are only logged at DEBUG and
            // do not change the result.
            if(reply != null){
                try
                {
                    reply.close();
                }
                catch (IOException e)
                {
                    log.log(Level.DEBUG, "Failed to close HttpResponse."); //$NON-NLS-1$
                }
            }

            if(connection != null){
                try
                {
                    connection.close();
                }
                catch (IOException e)
                {
                    log.log(Level.DEBUG, "Failed to close HTTPClient."); //$NON-NLS-1$
                }
            }
        }

        return success;
    }


	/**
     * Private class that holds the details of key/trust stores that can be
     * used.
     */
    private static class IdentityStoreComboBoxItem {

        /**
         * Only this id takes part in equals and hashCode; the display string is ignored.
         */
        final String id;

        private final String displayString;

        IdentityStoreComboBoxItem(final String id, final String displayString) {
            this.id = id;
            this.displayString = displayString;
        }

        @Override
        public String toString() {
            // JComboBox renders items through toString, so this is the visible label.
            return displayString;
        }

        @Override
        public int hashCode()
        {
            final int prime = 31;
            int result = 1;
            // A null id hashes to 31, which matches equals treating all null ids as equal.
            result = prime * result + ((id == null) ? 0 : id.hashCode());
            return result;
        }

        @Override
        public boolean equals(final Object obj)
        {
            // Two items with the same id are equal even when their labels differ.
            if (this == obj)
            {
                return true;
            }
            if (obj == null)
            {
                return false;
            }
            if (getClass() != obj.getClass())
            {
                return false;
            }
            IdentityStoreComboBoxItem other = (IdentityStoreComboBoxItem)obj;
            if (id == null)
            {
                if (other.id != null)
                {
                    return false;
                }
            }
            else if (!id.equals(other.id))
            {
                return false;
            }
            return true;
        }
    }

    /**
     * Trust manager that accepts all certificates.
     */
    public static class DTCNTrustAllManager implements X509TrustManager {

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {

          // Do Nothing
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {

            // Do Nothing

        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[0];
        }
      }

    /**
     * Hostname verifier that accepts every host name.
     */
    public static class DTCNHostnameVerifier implements HostnameVerifier{

        @Override
        public boolean verify(String hostname, SSLSession session) {
            return true;
        }

        // we can ignore
        public void verify(String host, SSLSocket ssl) throws IOException {}
        public void verify(String host, X509Certificate cert) throws SSLException {}
        public void verify(String host, String cns[], String subjectAlts[]) throws SSLException {}

    }

    /**
     * This class is used for retrieving clients for Http Connections
     */
    private static class DTCNHttpClientFactory {
        /**
         * Created lazily on the first HTTPS request and then reused for every later HTTPS client.
         */
        private static SSLConnectionSocketFactory socketFactory = null;

        /**
         * @param isHttpsConnection
         *            The type of connection its being used for
         * @return The required client
         * @throws KeyManagementException
         * @throws NoSuchAlgorithmException
         */
        public static CloseableHttpClient createHttpsClient(final boolean isHttpsConnection) throws KeyManagementException, NoSuchAlgorithmException {
            if (isHttpsConnection) {
                CloseableHttpClient httpclient;
                if (socketFactory == null) {
                    // Uses the JVM's default SSL context, so certificates are checked against the
                    // system default trust material.
                    final SSLContext sslcontext = SSLContexts.createSystemDefault();
                    socketFactory = new SSLConnectionSocketFactory(sslcontext);

                }
                httpclient = HttpClients.custom().setConnectionManager(
                    PoolingHttpClientConnectionManagerBuilder.create().setSSLSocketFactory(socketFactory).build()).build();
                return httpclient;
            }
            else {
                // For the non-SSL case a fresh default client is built on every call.
                return HttpClients.createDefault();
            }
        }
    }

    /**
     * Method to fire the content edited event.
     */
    private void X_fireContentEdited()
    {
        // PropertyChangeSupport skips events whose old and new values are equal; false and true
        // always differ, so every call notifies listeners.
        firePropertyChange(CONTENT_EDITED_PROPERTY, false, true);
    }

    /**
     * Method to get the Debugger Profile URL.
     * @return
     *       The URL.
     */
    public String getURL()
    {
          // Trimmed, so stray spaces in the field do not reach the test URI or the caller.
          return m_url.getText().trim();
    }

    /**
     * Method to get the Debugger Profile Username.
     * @return
     *      The username.
     */
    public String getUsername()
    {
        return m_user.getText().trim();
    }

    /**
     * Method to get the Debugger Profile Password (as a Password)
     * @return
     *       The password.
     */
    public Password getPassword()
    {
        // Returns null when the stored password configuration names an algorithm that cannot be
        // handled; that error is logged, so callers must expect null.
        Password pwd = null;
        try
        {
            pwd = new Password(m_pass.getPasswordConfig());
        }
        catch (UnknownAlgorithmException e)
        {
            log.log(Level.ERROR, e, "Algorithm is not defined."); //$NON-NLS-1$
        }

        return pwd;
    }
    /**
     * Retrieve the SSL Settings for the Debugger Profile Server.
     *
     * @return
     *       The SSL settings from the SSL panel.
     */
    public SslSettings getSslSettings()
    {
        return m_sslPanel.getValue();
    }


    /**
     * The master checkbox itself is always enabled; only the sections below it follow its state.
     */
    private void enableZOSOptionPanel()
    {
        zosEnv.setEnabled(true);
        enableZOSConfigTabsByEnv();
    }

    /**
     * When z/OS is turned on, the profile-service option is also selected, and selecting it fires
     * its own item listener if the state changed. When z/OS is turned off, the option is disabled
     * but its selection stays as it was.
     */
    protected void enableZOSConfigTabsByEnv()
    {
        // Enable the Debugger Profile settings
        X_enableDebuggerProfileServerPanel(zosEnv.isSelected());

        m_useProfileService.setEnabled(zosEnv.isSelected());
        if (zosEnv.isSelected()) {
            m_useProfileService.setSelected(true);
        }

        // Enable the Mapping Panels
        X_enableSubsystemHostAliasMappingPanel(zosEnv.isSelected());
    }

    /**
     * Driven by the profile checkbox's item listener; only the connection fields follow it, not
     * the checkbox itself.
     */
    protected void enableProfileServiceOptions()
    {
        // Enable the Debugger Profile Server settings
        X_enableDebuggerProfileServerPanel(m_useProfileService.isSelected());
    }

    /**
     * Method to create the Hostname Alias to Subsystem ID mapping panel.
     *
     * @return
     *      The newly created panel.
     */
    private JPanel X_createHostnameAliasSubSystemIdMappingPanel()
    {
        // hostSSIDMapping
        mappingsPanel = new JPanel(new BorderLayout());
        mappingsPanel.setBorder(BorderFactory.createTitledBorder(GHMessages.DbZOSConfigPanel_hostnameAliasSubsystemIdMappings));

        // The map gives the editor its column names, tooltips and button labels, keyed by the
        // strings below.
        this.hostSSIDMap = new TwoFieldValueEditor(new HashMap<String, String>()
        {
            {
                put("c1Name", GHMessages.DbZOSConfigPanel_alias); //$NON-NLS-1$
                put("c1ttip", GHMessages.DbZOSConfigPanel_aliasTooltip); //$NON-NLS-1$
                put("c2Name", GHMessages.DbZOSConfigPanel_sysid); //$NON-NLS-1$
                put("c2ttip", GHMessages.DbZOSConfigPanel_sysidTooltip); //$NON-NLS-1$
                put("addtt", GHMessages.DbZOSConfigPanel_addTooltip); //$NON-NLS-1$
                put("edittt", GHMessages.DbZOSConfigPanel_editTooltip); //$NON-NLS-1$
                put("deltt", GHMessages.DbZOSConfigPanel_deleteTooltip); //$NON-NLS-1$
                put("delConf", GHMessages.DbZOSConfigPanel_confirmDelete); //$NON-NLS-1$
                put("editt", GHMessages.DbZOSConfigPanel_edit); //$NON-NLS-1$
                put("addt", GHMessages.DbZOSConfigPanel_add); //$NON-NLS-1$
            }
        }, true);

        mappingsPanel.add(hostSSIDMap.getComponent(), BorderLayout.CENTER);

        return mappingsPanel;
    }

    /**
     * A single stretching column with one preferred-height row that holds the z/OS checkbox.
     */
    private JPanel X_buildZOSConfigPanel()
    {
        final double[][] zosSize = { { TableLayout.FILL }, // Columns
                { TableLayout.PREFERRED } }; // Rows

        final JPanel zosPanel = new JPanel(new TableLayout(zosSize));
        zosPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
        zosPanel.add(zosEnv, "0,0");

        return zosPanel;
    }

    /**
     * zosEnv has two listeners: the item listener changes which sections are enabled, and the
     * change listener marks the content as edited.
     */
    private void X_addListeners()
    {
        this.zosEnv.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(final ItemEvent event)
            {
                enableZOSConfigTabsByEnv();
            }
        });

        // Debugger Profile listeners
        m_useProfileService.addItemListener(new ItemListener(){
            @Override
            public void itemStateChanged(final ItemEvent event)
            {
                enableProfileServiceOptions();
            }
        });

        ChangeListener cl = new ChangeListener()
        {
            @Override
            public void stateChanged(ChangeEvent event)
            {
                X_fireContentEdited();

            }
        };

        hostSSIDMap.setChangeListener(cl);
        // A JCheckBox change listener fires on any change of the button model, including press and
        // rollover, so edit events may be fired more often than the box is toggled.
        zosEnv.addChangeListener(cl);

        this.useSSL.addChangeListener(new ChangeListener()
        {
            @Override
            public void stateChanged(final ChangeEvent event)
            {
                trustStoreLabel.setEnabled(useSSL.isSelected());
                trustStoreComboBox.setEnabled(useSSL.isSelected());
                keyStoreLabel.setEnabled(useSSL.isSelected());
                keyStoreComboBox.setEnabled(useSSL.isSelected());
            }
        });

        // Switching SSL in the SSL panel rewrites the URL scheme to match.
        m_sslPanel.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(final ActionEvent event)
            {
                sslSelectionChanged(m_sslPanel.isSSLEnabled());
            }
        });

    }



    private void sslSelectionChanged(final boolean sslEnabled)
    {
        String url =  m_url.getText();
        if (sslEnabled)
        {
            // we are trying to go from http -> https
            if (url.startsWith(HTTP))
            {
                url = HTTPS + url.substring(HTTP.length());
                // setText triggers the document listener, so the rewrite also fires a
                // content-edited event.
                m_url.setText(url);
            }
        }
        else
        {
            // we are trying to go from https -> http
            if (url.startsWith(HTTPS))
            {
                url = HTTP + url.substring(HTTPS.length());
                m_url.setText(url);
            }
        }

    }

    /**
     * Enables or disables the titled container and the table editor together.
     */
    protected void X_enableSubsystemHostAliasMappingPanel(final boolean enabled)
    {
        this.mappingsPanel.setEnabled(enabled);
        this.hostSSIDMap.setEnabled(enabled);
    }

    /**
     * Covers every connection field, the SSL editor and the test button, but not
     * m_useProfileService, which enableZOSConfigTabsByEnv handles.
     */
    protected void X_enableDebuggerProfileServerPanel(final boolean enabled)
    {
        m_connectionPanel.setEnabled(enabled);
        m_urlLab.setEnabled(enabled);
        m_url.setEnabled(enabled);
        m_userLab.setEnabled(enabled);
        m_user.setEnabled(enabled);
        m_passLab.setEnabled(enabled);
        m_pass.setEnabled(enabled);
        m_sslPanel.setEnabled(enabled);
        m_test.setEnabled(enabled);
    }

    @Override
    public void listModelChanged(DefaultListModel<String> oldModel, DefaultListModel<String> newModel) {
        X_fireContentEdited();
    }

    /**
     * An inner, not static, class so that its tooltip logic can call hasZOSConfiguration on the
     * enclosing panel.
     */
    private final class NonEmptyTextField extends ErrorTextField
    {

        private static final long serialVersionUID = 1L;
        private final String normalTooltip;

        public NonEmptyTextField(final String normalTooltip)
        {
            this.normalTooltip = normalTooltip;
        }

        public boolean isValid(final String text)
        {
            // Null, empty and whitespace-only text are all invalid, because StringUtils.isBlank is
            // true for each of them.
            return !StringUtils.isBlank(text);
        }

        protected String getContextAwareToolTipText(final boolean isInErrorState, final String text)
        {
            // The error tooltip appears only while z/OS configuration is active, so blank fields
            // in a disabled section show their normal hint.
            if (hasZOSConfiguration() && isInErrorState)
            {
                return this.getErrorToolTipText();
            }
            return normalTooltip;
        }

        protected String getErrorToolTipText()
        {
            return GHMessages.DbZOSConfigPanel_errorBlank;
        }
    }

}
