package com.talnoro.utils.registry;

/**
 * The root keys of the Windows registry.
 */
public enum RootKey {
    HKEY_CLASSES_ROOT("HKCR"), //$NON-NLS-1$
    HKEY_CURRENT_USER("HKCU"), //$NON-NLS-1$
    HKEY_LOCAL_MACHINE("HKLM"), //$NON-NLS-1$
    HKEY_USERS("HKU"), //$NON-NLS-1$
    HKEY_CURRENT_CONFIG("HKCC"); //$NON-NLS-1$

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
