package com.talnoro.utils.registry;

/**
 * A value read from a registry key: its name, type (e.g. "REG_DWORD") and data as text.
 */
public class RegistryValue {

    private final String name;
    private final String type;
    private final String data;

    public RegistryValue(String name, String type, String data) {
        this.name = name;
        this.type = type;
        this.data = data;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    /**
     * @return the data as text
     */
    public String getStringData() {
        return data;
    }

    /**
     * @return the data as a number (a "0x" prefix means hexadecimal), or null when it is not one
     */
    public Integer getIntData() {
        if (data == null) {
            return null;
        }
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
