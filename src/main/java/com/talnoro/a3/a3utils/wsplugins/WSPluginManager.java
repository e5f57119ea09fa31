/*
 * Process-wide registry of WSPlugin objects, with the addressing and security plugins registered
 * at class load. Every lookup scans the list in registration order, matches on getWSExtensionID,
 * uses the first hit and returns null when nothing matches. It also builds new
 * NodeProcessorExtension objects whose enabled flag comes from preferences.
 */
package com.talnoro.a3.a3utils.wsplugins;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.wsplugins.addressing.WSAddressingPlugin;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityPlugin;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.preferences.api.IPreferencesEditorFactory;

import java.util.ArrayList;
import java.util.List;

public enum WSPluginManager {
    /**
     * Enum singleton; getInstance simply returns this constant.
     */
    INSTANCE;

    public static WSPluginManager getInstance() {
        return INSTANCE;
    }

    /**
     * Plain ArrayList shared by registerPlugin and every lookup. Duplicate IDs are allowed, but
     * only the first registered one is ever found.
     */
    private final List<WSPlugin> m_plugins;

    private WSPluginManager() {
        m_plugins = new ArrayList<>();
    }

    static {
        // Runs after the INSTANCE constant is built, so m_plugins already exists when these
        // plugins are added.
        INSTANCE.registerPlugin(new WSAddressingPlugin());
        INSTANCE.registerPlugin(new WSSecurityPlugin());
    }

    public void registerPlugin(WSPlugin plugin) {
        m_plugins.add(plugin);
    }

    public List<String> getRegisteredWSIDs() {
        List<String> list = new ArrayList<>();
        for (WSPlugin p : m_plugins){
            list.add(p.getWSExtensionID());
        }
        return list;
    }
    /**
     * @param type
     *            the message formatter type.
     */
    public List<String> getRegisteredWSIDs(String type) {
        List<String> list = new ArrayList<>();
        for (WSPlugin p : m_plugins){
            // Uses exact string equality through contains; a plugin with an empty type list never
            // matches any type.
            if(p.getWSTypes().contains(type)){
                list.add(p.getWSExtensionID());
            }
        }
        return list;
    }

    public String getName(String wsID){
        for (WSPlugin p : m_plugins){
            if(p.getWSExtensionID().equals(wsID)){
                return p.getWSExtensionName();
            }
        }
        return null;
    }
    
    public WSPropertiesEditor createEditorInstance(String wsID, WSEditorProperties editorProperties){
        for (WSPlugin p : m_plugins){
            if(p.getWSExtensionID().equals(wsID)){
               return p.createEditorInstance(editorProperties);
            }
        }
        return null;
    }

    public IPreferencesEditorFactory getPreferenceEditorFactory(String wsID) {
        for (WSPlugin p : m_plugins){
            if(p.getWSExtensionID().equals(wsID)){
               return p.createEditorFactory();
            }
        }
        return null;
    }

    public WSExtension createInstance(NodeProcessorExtension ext) {
        // Returns null early when there is no extension or no ID, before scanning the plugins.
        if ( ext == null || ext.getID()==null  ){
            return null;
        }
        for (WSPlugin p : m_plugins){
            if(p.getWSExtensionID().equals(ext.getID())){
               return p.createPropertiesInstance();
            }
        }
        return null;
    }

    public NodeProcessorExtension createNodeFormatterExtensionInstance(String extensionID){
        
        NodeProcessorExtension nodeFormatterExtension = new NodeProcessorExtension(extensionID);
        Boolean enabled = Boolean.FALSE;
        // Only "ws.security" and "ws.addressing" take their enabled flag from preferences; every
        // other ID starts disabled. A null extensionID throws NullPointerException. For security,
        // the "ws.security.milli" preference is also stored in the saved state as "MSOption".
        if (extensionID.equals("ws.security")){ //$NON-NLS-1$
            enabled = getDefaultState(extensionID);
            nodeFormatterExtension.saveState().set("MSOption", PreferenceManager.getInstance().getValue("ws.security.milli")); //$NON-NLS-1$//$NON-NLS-2$
        }else if (extensionID.equals("ws.addressing")){ //$NON-NLS-1$
            enabled = getDefaultState(extensionID);
        }
        nodeFormatterExtension.setEnabled(enabled);
        return nodeFormatterExtension;
    }

    public Boolean getDefaultState(String extensionID) {
        PreferenceManager instance = PreferenceManager.getInstance();
        // For example, "ws.security" reads "wsplugin.enable.ws.security". A missing value gives
        // FALSE, and Boolean.valueOf gives TRUE only for "true", ignoring case.
        String state = instance.getValue("wsplugin.enable." + extensionID); //$NON-NLS-1$
        if ( state == null ){
            return Boolean.FALSE;
        }
        
        return Boolean.valueOf(state);
    }
}
