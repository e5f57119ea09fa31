package com.talnoro.a3.a3utils;

/**
 * Used to initialise framework extensions.
 */
public interface ExtensibleInitialiserPlugin {

    /**
     * The interface's own class is used as the key for looking it up in the service registry.
     */
    public static final Class<ExtensibleInitialiserPlugin> EXTENSION_POINT_ID = ExtensibleInitialiserPlugin.class;
    
    /**
     * This method is invoked to request that an extension initialise itself.
     */
    void initialise();
}
