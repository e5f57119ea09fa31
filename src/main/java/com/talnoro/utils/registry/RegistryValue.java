package com.talnoro.utils.registry;

/**
 * A value read from a registry key, held as text.
 */
public class RegistryValue {

    private final String data;

    public RegistryValue(String data) {
        this.data = data;
    }

    /**
     * @return the data as a number (a "0x" prefix means hexadecimal), or null when it is not one
     */
    public Integer getIntData() {
        String text = data.trim();
        try {
            if (text.startsWith("0x") || text.startsWith("0X")) { //$NON-NLS-1$ //$NON-NLS-2$
                return Integer.valueOf((int) Long.parseLong(text.substring(2), 16));
            }
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
