package com.talnoro.common;

/**
 * The version of this release. Data stored with another version, such as a schema cache, is
 * rebuilt.
 */
public final class Version {

    /** The release version, as written into stored data. */
    public static final String RELEASE_VERSION_STRING = "1.0.0"; //$NON-NLS-1$

    private Version() {
    }
}
