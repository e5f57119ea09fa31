package com.talnoro.a3.a3utils;

/**
 * Intended to be implemented by instances of {@link FieldAction}, {@link FieldActionGroup}, etc.
 * That wish to have access to a {@link ExternalProxySource}.
 */
public interface ExternalProxyUser {
    /**
     * Sets the source of external proxy objects.
     * @param source Non-<code>null</code> the source of external proxy objects.
     */
    public void setExternalProxySource(ExternalProxySource source);
}
