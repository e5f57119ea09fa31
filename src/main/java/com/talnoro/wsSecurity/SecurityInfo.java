package com.talnoro.wsSecurity;

import java.io.File;

/**
 * A key store that security actions may use: its name, file, type and password.
 */
public class SecurityInfo {
    private final String m_name;
    private final File m_file;
    private final KeyStoreType m_type;
    private final String m_password;

    public SecurityInfo(String name, File file, KeyStoreType type, String password) {
        m_name = name;
        m_file = file;
        m_type = type;
        m_password = password;
    }

    public String getName() {
        return m_name;
    }

    public File getFile() {
        return m_file;
    }

    public KeyStoreType getType() {
        return m_type;
    }

    public String getPassword() {
        return m_password;
    }
}
