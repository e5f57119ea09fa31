package com.talnoro.utils.registry;

/**
 * The root keys of the Windows registry that are read.
 */
public enum RootKey {
    HKEY_LOCAL_MACHINE("HKLM"); //$NON-NLS-1$

    private final String shortName;

    private RootKey(String shortName) {
        this.shortName = shortName;
    }

    /**
     * @return the short name, e.g. "HKLM"
     */
    public String getShortName() {
        return shortName;
    }
}
