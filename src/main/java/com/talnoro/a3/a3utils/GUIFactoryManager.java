/*
 * Maps template type names to GUI factories, loading them from the service registry on first use.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3core.A3GUIFactory;
import com.talnoro.a3.plugins.ServiceReference;
import com.talnoro.a3.plugins.ServiceRegistry;

import java.util.HashMap;
import java.util.Map;

public class GUIFactoryManager
{
    /**
     * Null until the first lookup; once built, it is never rebuilt, even if it ended up empty.
     */
    private static Map<String, A3GUIFactory> m_guiFactories = null;


    /**
     * Gets an GUIFactory based on type name.
     * @return the A3GUIFactory to create an edit panel for the given templateType
     * or null if no GUIFactory could be found for <code>templateType</code>
     */
    public static A3GUIFactory getA3GUIFactory(String templateType)
    {
        X_initialiseGUIFactoriesFromA3();
        return m_guiFactories.get(templateType);
    }

    private static synchronized void X_initialiseGUIFactoriesFromA3()
    {
        // Load the GUI factories on first use
        if (m_guiFactories == null) {

        // The map is assigned before filling, so a later factory that lists the same template type
        // replaces the earlier one.
        m_guiFactories = new HashMap<String, A3GUIFactory>();
        // bring in all the supported factories from a3
        for (final ServiceReference<A3GUIFactory> e : ServiceRegistry.getServiceReferences(A3GUIFactory.EXTENSION_POINT_ID)) {
            try{
                final A3GUIFactory guiFactory = e.getService();
                for(int i = 0 ; i < guiFactory.getSupportedTemplateTypes().length ; i++){
                    m_guiFactories.put(guiFactory.getSupportedTemplateTypes()[i], guiFactory);
                }
            } catch (NoClassDefFoundError re) {
            } catch (ClassFormatError cfe) {
            }
        }
        }
    }

}
