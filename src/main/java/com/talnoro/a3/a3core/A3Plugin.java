package com.talnoro.a3.a3core;

/**
 * Base class for an a3 plugin, tracking whether it has been started up.
 *
 */
public abstract class A3Plugin {

    /**
     * This flag is changed only by startup and shutdown, and it starts as false.
     */
    private boolean m_bActivated = false;

    /** Returns the state of the plugin */
    public final boolean isActivated() {
        // This is final so subclasses cannot report a state that differs from the flag set by
        // startup and shutdown.
        return m_bActivated;
    }

    /**
     * Returns information about the providers of this plugin
     * @return  the provider
     */
    public abstract String getProvider();

    /**
     * Returns a description of the plugin
     * @return  the description
     */
    public abstract String getDescription();

    /**
     * Returns the version of the plugin
     * @return  the version
     */
    public abstract String getVersion();

    /**
     * Returns the unique identifier of the plugin
     * @return  the identifier
     */
    public abstract String getUniqueIdentifier();

    /**
     * Returns all extensions for this plugin
     * @return   all extensions
     */
    public abstract Iterable<A3Extension> getExtensions();

    /**
     * Shutdown that plugin
     * @throws Exception    forward any exception thrown
     */
    public void shutdown() throws Exception {
        // Subclasses that override this should call super.shutdown(), or isActivated keeps
        // returning true.
        m_bActivated = false;
    }

    /**
     * Startup that plug in.
     * @throws Exception    forward any exception thrown
     */
    public void startup() throws Exception {
        // Subclasses that override this should call super.startup(), or isActivated keeps
        // returning false; the flag is set even if startup is called twice.
        m_bActivated = true;
    }

    /**
     * Gets an instance for a particular provided identifier.
     *
     * @param id   the identifier
     * @return     the instance
     */
    public abstract Object getInstance(String id);
}
