package com.talnoro.identity;

import com.talnoro.ltpa.LTPASettings;

/**
 * A named identity of one {@link IdentityType}, with the settings of that type: a user name and
 * password, LTPA settings, or the ID of an identity store whose client certificates are used over
 * SSL.
 */
public final class IdentityResource {

    /**
     * A user name and password.
     */
    public static final class UserSettings {

        private final String m_username;
        private final String m_password;

        public UserSettings(String username, String password) {
            m_username = username;
            m_password = password;
        }

        public String getUsername() {
            return m_username;
        }

        public String getPassword() {
            return m_password;
        }
    }

    private final String m_name;
    private final IdentityType m_type;
    private final UserSettings m_userSettings;
    private final LTPASettings m_ltpaSettings;
    private final String m_identityStoreId;

    private IdentityResource(String name, IdentityType type, UserSettings userSettings, LTPASettings ltpaSettings, String identityStoreId) {
        m_name = name;
        m_type = type;
        m_userSettings = userSettings;
        m_ltpaSettings = ltpaSettings;
        m_identityStoreId = identityStoreId;
    }

    /**
     * @return a {@link IdentityType#USER} identity
     */
    public static IdentityResource forUser(String name, UserSettings settings) {
        return new IdentityResource(name, IdentityType.USER, settings, null, null);
    }

    /**
     * @param identityStoreId the ID of the identity store, in the {@link AuthenticationManager},
     *            whose client certificates are used
     * @return an {@link IdentityType#SSL} identity
     */
    public static IdentityResource forSsl(String name, String identityStoreId) {
        return new IdentityResource(name, IdentityType.SSL, null, null, identityStoreId);
    }

    public String getName() {
        return m_name;
    }

    public IdentityType getType() {
        return m_type;
    }

    /**
     * @return the user name and password of a USER identity, else null
     */
    public UserSettings getUserSettings() {
        return m_userSettings;
    }

    /**
     * @return the settings of an LTPA identity, else null
     */
    public LTPASettings getLtpaSettings() {
        return m_ltpaSettings;
    }

    /**
     * @return the identity store ID of an SSL identity, else null
     */
    public String getIdentityStoreId() {
        return m_identityStoreId;
    }

    /**
     * @return the name, as lists show it
     */
    @Override
    public String toString() {
        return m_name;
    }
}
