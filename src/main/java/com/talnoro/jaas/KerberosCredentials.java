package com.talnoro.jaas;

/**
 * What a Kerberos logon proves its identity with: either the location (URI) of a key table or
 * credentials cache, or a user name and password.
 */
public final class KerberosCredentials {

    private final String m_location;
    private final String m_username;
    private final String m_password;

    private KerberosCredentials(String location, String username, String password) {
        m_location = location;
        m_username = username;
        m_password = password;
    }

    /**
     * @param location the URI of a key table or credentials cache
     */
    public static KerberosCredentials forUri(String location) {
        return new KerberosCredentials(location, null, null);
    }

    /**
     * @param username the user's name
     * @param password the user's password
     */
    public static KerberosCredentials forUserPassword(String username, String password) {
        return new KerberosCredentials(null, username, password);
    }

    /**
     * @return the location given to {@link #forUri(String)}, else null
     */
    public String getLocation() {
        return m_location;
    }

    /**
     * @return the user name given to {@link #forUserPassword(String, String)}, else null
     */
    public String getUsername() {
        return m_username;
    }

    /**
     * @return the password given to {@link #forUserPassword(String, String)}, else null
     */
    public String getPassword() {
        return m_password;
    }
}
