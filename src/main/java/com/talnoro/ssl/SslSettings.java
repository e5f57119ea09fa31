package com.talnoro.ssl;

import com.talnoro.config.Config;

import java.util.Objects;

/**
 * The SSL settings of a connection: whether it uses SSL, the identity store whose certificates
 * decide which servers to trust, and the identity store whose client certificates are given to
 * the server. The stores are named by their IDs in the
 * {@link com.talnoro.identity.AuthenticationManager}.
 */
public class SslSettings {

    private static final String USE_SSL = "useSsl"; //$NON-NLS-1$
    private static final String TRUST_STORE_ID = "sslTrustStoreId"; //$NON-NLS-1$
    private static final String IDENTITY_STORE_ID = "sslIdentityStoreId"; //$NON-NLS-1$

    private final boolean m_useSsl;
    private final String m_clientTrustStoreId;
    private final String m_clientIdentityStoreId;

    /**
     * Settings without SSL.
     */
    public SslSettings() {
        this(false, null, null);
    }

    /**
     * @param useSsl whether the connection uses SSL
     * @param clientTrustStoreId the ID of the store of the server certificates to trust, or null
     * @param clientIdentityStoreId the ID of the store of the client certificates, or null
     */
    public SslSettings(boolean useSsl, String clientTrustStoreId, String clientIdentityStoreId) {
        m_useSsl = useSsl;
        m_clientTrustStoreId = clientTrustStoreId;
        m_clientIdentityStoreId = clientIdentityStoreId;
    }

    /**
     * @return the settings written into the config by {@link #saveState(Config)}; missing keys give
     *         no SSL and no stores
     */
    public static SslSettings fromConfig(Config config) {
        return new SslSettings(config.getBoolean(USE_SSL, false), config.getString(TRUST_STORE_ID), config.getString(IDENTITY_STORE_ID));
    }

    /**
     * Writes the settings into the config, beside the keys already there; a store of none removes
     * its key.
     */
    public void saveState(Config config) {
        config.set(USE_SSL, m_useSsl);
        if (m_clientTrustStoreId != null) {
            config.set(TRUST_STORE_ID, m_clientTrustStoreId);
        } else {
            config.removeParameter(TRUST_STORE_ID);
        }
        if (m_clientIdentityStoreId != null) {
            config.set(IDENTITY_STORE_ID, m_clientIdentityStoreId);
        } else {
            config.removeParameter(IDENTITY_STORE_ID);
        }
    }

    public boolean isUseSsl() {
        return m_useSsl;
    }

    /**
     * @return the ID of the store of the server certificates to trust, or null
     */
    public String getClientTrustStoreId() {
        return m_clientTrustStoreId;
    }

    /**
     * @return the ID of the store of the client certificates, or null
     */
    public String getClientIdentityStoreId() {
        return m_clientIdentityStoreId;
    }

    @Override
    public int hashCode() {
        return Objects.hash(Boolean.valueOf(m_useSsl), m_clientTrustStoreId, m_clientIdentityStoreId);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        SslSettings other = (SslSettings) obj;
        return m_useSsl == other.m_useSsl && Objects.equals(m_clientTrustStoreId, other.m_clientTrustStoreId)
                && Objects.equals(m_clientIdentityStoreId, other.m_clientIdentityStoreId);
    }

    @Override
    public String toString() {
        return "SslSettings [useSsl=" + m_useSsl + ", trustStore=" + m_clientTrustStoreId + ", identityStore=" + m_clientIdentityStoreId + "]"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }
}
