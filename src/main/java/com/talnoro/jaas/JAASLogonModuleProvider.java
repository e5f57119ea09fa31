package com.talnoro.jaas;

/**
 * Gives the JAAS logon modules through which Kerberos logons are made. One provider is shared by
 * every authentication manager.
 */
public final class JAASLogonModuleProvider {

    private static final JAASLogonModuleProvider INSTANCE = new JAASLogonModuleProvider();

    private JAASLogonModuleProvider() {
    }

    /**
     * @return the shared provider
     */
    public static JAASLogonModuleProvider getInstance() {
        return INSTANCE;
    }
}
