/*
 * Round-trips Kerberos settings through the configuration panel. Values stored in a Config are
 * restored into the panel and read back as KerberosSettings. A panel built with the extra true
 * argument reports enabled settings even when nothing is restored. A password typed into the first
 * password field carries over into a new panel through a saved config, and into the settings'
 * credentials. Editors come from getComponent, and each test finds the password field by walking
 * that component tree.
 */
package com.talnoro.a3.a3utils.kerberos;

import static com.talnoro.a3.a3GUI.MessageEditors.all;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.TagSupport;

import javax.swing.JComponent;
import javax.swing.JPasswordField;

import org.junit.jupiter.api.Test;

/**
 * The Kerberos configuration panel shows stored settings and saves what is shown.
 */
class KerberosConfigPanelTest {

    @Test
    void storedSettingsComeBackThroughThePanel() {
        // keys left out take their defaults (mutual authentication on)
        Config config = new SimpleXMLConfig();
        config.set(KerberosConstants.Enabled, true);
        config.set(KerberosConstants.CredentialsStyle, KerberosConstants.URI);
        config.set(KerberosConstants.Location, "/etc/krb5.keytab");
        config.set(KerberosConstants.Integrity, false);
        config.set(KerberosConstants.Principal, "svc/host@EXAMPLE.ORG");

        KerberosConfigPanel panel = new KerberosConfigPanel(new TagSupport(new DefaultTagDataStore()));
        // restoreState fills the panel from the config. getSettings then builds settings from what
        // the panel shows, so each value passes through the panel's controls.
        panel.restoreState(config);
        KerberosSettings shown = panel.getSettings();

        assertTrue(shown.isEnabled());
        assertEquals(KerberosConstants.URI, shown.getCredentialsStyle());
        assertEquals("/etc/krb5.keytab", shown.getLocation());
        assertEquals("svc/host@EXAMPLE.ORG", shown.getPrincipal());
        assertFalse(shown.isUseIntegrity());
        assertTrue(shown.isUseMutualAuthentication());
    }

    @Test
    void aPanelWithoutBorderAlwaysSavesEnabledSettings() {
        KerberosConfigPanel panel = new KerberosConfigPanel(new TagSupport(new DefaultTagDataStore()), true);
        // With the extra true argument and a null config restored, the settings come back enabled
        // and use the user and password style.
        panel.restoreState(null);
        assertTrue(panel.getSettings().isEnabled());
        assertEquals(KerberosConstants.USERPASS, panel.getSettings().getCredentialsStyle());
    }

    @Test
    void aSavedPasswordIsShownAgainInANewPanel() {
        TagSupport ts = new TagSupport(new DefaultTagDataStore());
        KerberosConfigPanel panel = new KerberosConfigPanel(ts);
        // A null config builds the editor with no stored values; the cast selects the Config
        // overload of getComponent.
        JComponent editor = panel.getComponent((Config) null);
        all(editor, JPasswordField.class).get(0).setText("s3cret");
        Config saved = new SimpleXMLConfig();
        panel.saveState(saved);

        // The new panel shares the same TagSupport, and its editor is built from the saved config,
        // so the password has to be held in that config.
        JComponent restored = new KerberosConfigPanel(ts).getComponent(saved);
        assertEquals("s3cret", new String(all(restored, JPasswordField.class).get(0).getPassword()));
    }

    @Test
    void theCredentialsOfTheShownSettingsCarryTheTypedPassword() {
        KerberosConfigPanel panel = new KerberosConfigPanel(new TagSupport(new DefaultTagDataStore()));
        JComponent editor = panel.getComponent((Config) null);
        all(editor, JPasswordField.class).get(0).setText("s3cret");

        // Typing alone, with no saveState, is enough for getSettings to carry the password in its
        // credentials, under the default user and password style.
        KerberosSettings settings = panel.getSettings();
        assertEquals(KerberosConstants.USERPASS, settings.getCredentialsStyle());
        assertEquals("s3cret", settings.getKerberosCredentials().getPassword());
    }
}
