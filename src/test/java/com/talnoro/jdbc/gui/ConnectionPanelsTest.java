/*
 * Builds each connection panel on the event dispatch thread through onEdt from stored
 * DbConnectionPoolParameters, edits its Swing fields as a user would, and checks what
 * getParameters gives back. Fields are found by their shown text through field, so each value
 * placed in the parameters has to be unique among the editable fields. editsOf and the validity
 * list record the contentEdited events and validity reports the panels send, and their counts are
 * checked once the edits are done.
 */
package com.talnoro.jdbc.gui;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static com.talnoro.a3.a3GUI.MessageEditors.onEdt;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

import com.talnoro.identity.AuthenticationManager;
import com.talnoro.jdbc.DbConnectionParameters;
import com.talnoro.jdbc.DbConnectionPoolParameters;
import com.talnoro.jdbc.DriverTemplate;
import com.talnoro.security.utils.X509CertificateGenerator;
import com.talnoro.ssl.gui.SslPanel;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.tags.gui.components.TagComponentProvider;
import com.talnoro.utils.password.Password;

import java.awt.GraphicsEnvironment;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * The connection panels open on stored settings and give back what was edited in them. Needs a
 * display (Xvfb in CI).
 */
class ConnectionPanelsTest {

    /**
     * JUnit's default per-method lifecycle gives each test a fresh store and provider, so a tag
     * value set in one test never reaches another; the same store goes to the provider and the
     * panels so tag references resolve against it.
     */
    private final DefaultTagDataStore store = new DefaultTagDataStore();
    private final TagComponentProvider provider = new TagComponentProvider(store);

    @BeforeAll
    static void registry() throws Exception {
        // Runs once for the class, before any panel is constructed.
        PluginXmlRegistry.load();
    }

    @BeforeEach
    void display() {
        // Marks each test skipped, not failed, on a headless JVM, before any Swing component is
        // built.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    /**
     * Wraps plain text in a Password for the parameter constructors and setters.
     */
    private static Password password(String plain) {
        Password p = new Password();
        p.setPassword(plain);
        return p;
    }

    private static SslPanel sslPanel() {
        return new SslPanel(new AuthenticationManager(new X509CertificateGenerator()));
    }

    /** The one editable text field under the component that shows the text. */
    private static JTextComponent field(JComponent root, String text) {
        // Copies the list so removeIf can drop every non-editable field and every field whose text
        // differs exactly; the assertion then demands a single match, so a value shown twice or
        // only in a read-only field fails the lookup with the text as message.
        List<JTextComponent> found = new ArrayList<>(all(root, JTextComponent.class));
        found.removeIf(f -> !f.isEditable() || !text.equals(f.getText()));
        assertEquals(1, found.size(), text);
        return found.get(0);
    }

    /**
     * The listener adds one entry per contentEdited change; it is attached after construction, so
     * anything fired while the panel was being built is not counted, and the list keeps filling as
     * later edits happen.
     */
    private static List<Boolean> editsOf(JComponent panel) {
        List<Boolean> edits = new ArrayList<>();
        panel.addPropertyChangeListener("contentEdited", e -> edits.add(true));
        return edits;
    }

    @Test
    void providerSelectPanelOpensOnTheProviderOfTheDriverAndSwitchesProviders() throws Exception {
        DbConnectionPoolParameters params = new DbConnectionPoolParameters(DriverTemplate.MY_SQL.getDriverClass(),
                "jdbc:mysql://xn--bcher-kva.example:3306/shop", "sa", password("pw"), null, "1");
        List<Boolean> validity = new ArrayList<>();
        // onEdt returns the value its block produces, so the panel is created on the event thread
        // and handed back; validity::add records every boolean the panel reports.
        DbProviderSelectPanel panel = onEdt(() -> new DbProviderSelectPanel(params, true, provider, store, validity::add));
        List<Boolean> edits = editsOf(panel);

        onEdt(() -> {
            assertEquals("MySQL", all(panel, JComboBox.class).get(0).getSelectedItem());
            assertTrue(panel.isTestingEnabled());
            // the host is shown in its Unicode form and saved in its ASCII form
            JTextComponent url = field(panel, "jdbc:mysql://bücher.example:3306/shop");
            JTextComponent user = field(panel, "sa");
            // setText alone is followed by a synthetic KEY_RELEASED of 'a' passed straight to each
            // key listener, as typing would produce; the single edit asserted below has been
            // reported by then.
            user.setText("%%dbuser%%");
            KeyEvent typed = new KeyEvent(user, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a');
            for (KeyListener l : user.getKeyListeners()) {
                l.keyReleased(typed);
            }
            DbConnectionPoolParameters saved = panel.getParameters();
            assertEquals(DriverTemplate.MY_SQL.getDriverClass(), saved.getDriverClass());
            // The URL is saved in the ASCII form it was stored in, although the field shows the
            // other form.
            assertEquals("jdbc:mysql://xn--bcher-kva.example:3306/shop", saved.getURL());
            // The tag reference is saved unresolved; only the resolved parameters below replace
            // it.
            assertEquals("%%dbuser%%", saved.getUser());
            assertEquals("pw", saved.getPassword().getPassword());
            assertEquals(1, edits.size());

            // the test button connects with the tags replaced
            store.newValue("dbuser", null, "reader");
            // getConnectionPanel with "mysql" gives a BasicConnectionPanel over the saved
            // parameters, whose getResolvedParameters looks %%dbuser%% up in the store and returns
            // "reader".
            BasicConnectionPanel basic = (BasicConnectionPanel) AbstractConnectionPanel.getConnectionPanel(saved, "mysql", provider, null, store);
            assertEquals("reader", basic.getResolvedParameters().getUser());

            // another provider starts from its own template; "none" leaves nothing to save
            all(panel, JComboBox.class).get(0).setSelectedItem("Oracle");
            // Switching provider replaces the URL field itself, so the old component is no longer
            // under the panel.
            assertFalse(all(panel, JTextComponent.class).contains(url));
            field(panel, DriverTemplate.ORACLE.getTemplate());
            assertEquals(DriverTemplate.ORACLE.getDriverClass(), panel.getParameters().getDriverClass());
            // Index 0 is the "none" entry, after which testing is disabled and the driver class is
            // empty.
            all(panel, JComboBox.class).get(0).setSelectedIndex(0);
            assertFalse(panel.isTestingEnabled());
            assertEquals("", panel.getParameters().getDriverClass());
            return null;
        });
        // Exactly three validity reports reach the callback, and only the last, after "none", is
        // false.
        assertEquals(List.of(true, true, false), validity);
        // One edit came from the typed user name and one from each provider switch: 1 after the
        // typing, 3 after the two selections.
        assertEquals(3, edits.size());
    }

    @Test
    void poolPanelWithZosSettingsOpensOnThemAndSavesTheEdits() throws Exception {
        DbConnectionPoolParameters params = new DbConnectionPoolParameters(DriverTemplate.IBM_DB2.getDriverClass(),
                "jdbc:db2://mainframe:50000/SAMPLE", "db2inst", password("secret"), "APP", "5",
                List.of("host1", "host2"), List.of("DB1A"), true, "http://dps:8080/api/v1/profile", "dpsuser", password("dpspw"), null, true);
        // Kept in a variable so the test can reach its editor and tick SSL; the pool panel is
        // given a separate SslPanel of its own.
        SslPanel zosSsl = sslPanel();
        ConnectionPoolPanel panel = onEdt(() -> {
            DbZOSConfigPanel zos = new DbZOSConfigPanel(params, provider, zosSsl, null);
            return new ConnectionPoolPanel(params, provider, zos, sslPanel(), () -> null);
        });
        List<Boolean> edits = editsOf(panel);

        onEdt(() -> {
            // The max connections field is read directly and starts from the "5" stored in the
            // parameters.
            assertEquals("5", panel.m_jtfMaxConnections.getText());
            panel.m_jtfMaxConnections.setText("7");
            DbConnectionPoolParameters saved = panel.getParameters();
            assertEquals("7", saved.getMaxConnections());
            assertEquals(DriverTemplate.IBM_DB2.getDriverClass(), saved.getDriverClass());
            assertEquals("jdbc:db2://mainframe:50000/SAMPLE", saved.getURL());
            assertEquals("db2inst", saved.getUser());
            assertEquals("secret", saved.getPassword().getPassword());
            assertEquals("APP", saved.getSchema());
            // a shorter subsystem list is padded so each alias keeps its row
            assertEquals(List.of("host1", "host2"), saved.getHostAlias());
            // Two host aliases against one subsystem id: the ids are padded with "" to a length of
            // 2, giving ["DB1A", ""].
            assertEquals(List.of("DB1A", ""), saved.getSubSysIds());
            assertTrue(saved.isZosEnvOption());
            assertTrue(saved.isDpsOption());
            assertEquals("http://dps:8080/api/v1/profile", saved.getDpsURL());
            assertEquals("dpsuser", saved.getDpsUsername());
            assertEquals("dpspw", saved.getDpsPassword().getPassword());
            assertFalse(saved.isUseProxy());

            // ticking SSL for the profile service turns its URL to https
            all(zosSsl.getEditor(), JCheckBox.class).get(0).doClick();
            // Only the scheme changes, from http to https; host, port and path are kept.
            assertEquals("https://dps:8080/api/v1/profile", panel.getParameters().getDpsURL());

            // the z/OS settings are only kept for the DB2 driver; another driver brings its template
            all(panel, JComboBox.class).get(0).setSelectedItem(DriverTemplate.MY_SQL);
            assertFalse(panel.getParameters().isZosEnvOption());
            assertEquals(DriverTemplate.MY_SQL.getTemplate(), panel.getParameters().getURL());
            assertEquals(DriverTemplate.MY_SQL.getDriverClass(), panel.getCurrentDriver());
            return null;
        });
        // Only that some edit was reported is checked, not how many.
        assertFalse(edits.isEmpty());
    }

    @Test
    void stubPanelOpensOnTheStubSettingsAndKeepsTheSchemaWithTheUser() throws Exception {
        DbConnectionPoolParameters params = new DbConnectionPoolParameters(DriverTemplate.MY_SQL.getDriverClass(),
                "jdbc:mysql://live:3306/shop", "sa", password("pw"), null, "2");
        params.setUseIntegratedDB(false);
        params.setStubUser("stub");
        params.setStubSchema("STUB");
        params.setStubPassword(password("stubpw"));
        params.setStubMaxRowCount(50);
        params.setStubMaxProcCallCount(60);
        params.setStubMaxResultSetRowCount(70);
        params.setStubProcLearningBehaviour(DbConnectionParameters.STUB_PROC_LEARNING_BEHAVIOUR_ALL);
        // The stub panel gets a ConnectionPoolPanel over the same parameters, with no z/OS panel,
        // and its own SslPanel; the pool settings checked below come through it unchanged.
        DbStubPanel panel = onEdt(() -> new DbStubPanel(params,
                provider, new ConnectionPoolPanel(params, provider, null, sslPanel(), () -> null), sslPanel()));
        List<Boolean> edits = editsOf(panel);

        onEdt(() -> {
            // no stub URL stored: the driver's template is offered
            assertEquals(DriverTemplate.MY_SQL.getTemplate(), panel.getStubUrl());
            assertEquals(50, panel.getStubMaxRowCount());
            // The panel gives 0 for the learning behaviour stored above.
            assertEquals(0, panel.getStubProcLearningBehaviour());
            assertEquals("stubpw", panel.getStubPassword().getPassword());

            // the schema follows the user while it matches it in upper case
            JTextComponent user = field(panel, "stub");
            JTextComponent schema = field(panel, "STUB");
            user.setText("tester");
            assertEquals("TESTER", schema.getText());
            // After "tester" the schema read "TESTER", the user in upper case; "OWN" no longer
            // matches "OTHER", so the next user change leaves it alone.
            schema.setText("OWN");
            user.setText("other");
            assertEquals("OWN", schema.getText());

            // counts: non-positive and unparsable text give the default, overflowing digits the maximum
            field(panel, "50").setText("0");
            field(panel, "60").setText("99999999999");
            field(panel, "70").setText("x");
            DbConnectionPoolParameters saved = panel.getParameters();
            // "0" and "x" both become the default 10000, while 99999999999 is past 2147483647 and
            // is clamped to Integer.MAX_VALUE.
            assertEquals(10000, saved.getStubMaxRowCount());
            assertEquals(Integer.MAX_VALUE, saved.getStubMaxProcCallCount());
            assertEquals(10000, saved.getStubMaxResultSetRowCount());
            assertEquals("other", saved.getStubUser());
            assertEquals("OWN", saved.getStubSchema());
            assertEquals("2", saved.getMaxConnections());
            assertEquals("jdbc:mysql://live:3306/shop", saved.getURL());

            // the integrated database needs no connection details
            JCheckBox integrated = all(panel, JCheckBox.class).get(0);
            assertTrue(user.isEnabled());
            // Ticking the first check box turns the integrated database on, which disables the
            // user field and the test button.
            integrated.doClick();
            assertTrue(panel.getParameters().getUseIntegratedDB());
            assertFalse(user.isEnabled());
            assertFalse(panel.getTestButton().isEnabled());
            return null;
        });
        // the panel reports only its first edit
        assertEquals(1, edits.size());
    }
}
