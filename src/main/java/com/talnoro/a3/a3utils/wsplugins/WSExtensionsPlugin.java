/*
 * Registers four extensions with the A3 plugin framework: one preferences editor factory and three
 * preference switches. getExtensions advertises the IDs, and getInstance builds the matching
 * object for each one.
 */
package com.talnoro.a3.a3utils.wsplugins;

import com.talnoro.a3.a3utils.wsplugins.preferences.WSPreferencesEditorFactory;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.preferences.api.IPreferencesEditorFactory;
import com.talnoro.preferences.api.PreferencePlugin;

import java.util.Arrays;

public class WSExtensionsPlugin extends A3Plugin {

    /**
     * Resolved from the message bundle when each plugin instance is created.
     */
    private final String DESCRIPTION = GHMessages.WSExtensionsPlugin_supportWsExt;
    
    /**
     * Each ID here must match a branch in getInstance; an entry without a branch would make
     * getInstance return null for it.
     */
    private final A3Extension[] m_extensions = {
            new A3Extension(IPreferencesEditorFactory.EXTENSION_POINT_ID, "ws.pref.editor.plugin"), //$NON-NLS-1$
            new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "ws.security.pref.plugin"), //$NON-NLS-1$
            new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "ws.addressing.pref.plugin"), //$NON-NLS-1$
            new A3Extension(PreferencePlugin.EXTENSION_POINT_ID, "ws.security.milli"), //$NON-NLS-1$

    };

    public Iterable<A3Extension> getExtensions() {
        return Arrays.asList(m_extensions);
    }

    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Builds a new object on every call and returns null for unknown IDs. A null extensionID
     * throws NullPointerException, because equals is called on it.
     */
    public Object getInstance(final String extensionID) {
        if (extensionID.equals("ws.pref.editor.plugin")) { //$NON-NLS-1$
            return new WSPreferencesEditorFactory();
        }
        if (extensionID.equals("ws.security.pref.plugin")) { //$NON-NLS-1$
            // The preference key has the form "wsplugin.enable.<id>", which
            // WSPluginManager.getDefaultState reads. Its default of "false" leaves WS-Security off
            // for new extensions.
            return new PreferencePlugin("wsplugin.enable.ws.security", "false");  //$NON-NLS-1$//$NON-NLS-2$
        }
        if (extensionID.equals("ws.addressing.pref.plugin")) { //$NON-NLS-1$
            return new PreferencePlugin("wsplugin.enable.ws.addressing", "false"); //$NON-NLS-1$//$NON-NLS-2$
        }
        if (extensionID.equals("ws.security.milli")) { //$NON-NLS-1$
            // The preference key equals the extension ID and defaults to "true". WSPluginManager
            // copies it into the security extension's saved state as "MSOption".
            return new PreferencePlugin("ws.security.milli", "true");  //$NON-NLS-1$//$NON-NLS-2$
        }
        
        return null;
    }
}
