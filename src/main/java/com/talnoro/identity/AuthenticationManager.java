package com.talnoro.identity;

import com.talnoro.ltpa.LTPAEndpointResource;
import com.talnoro.security.utils.X509CertificateGenerator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The identities that tests can act as, the identity stores (key stores with their passwords) that
 * the security panels pick keys from, and the LTPA endpoints, each kept by ID in the order added.
 */
public class AuthenticationManager {

    private static AuthenticationManager s_instance;

    private final Map<String, IdentityStoreResource> m_identityStores = new LinkedHashMap<String, IdentityStoreResource>();
    private final Map<String, IdentityResource> m_identities = new LinkedHashMap<String, IdentityResource>();
    private final Map<String, LTPAEndpointResource> m_ltpaEndpoints = new LinkedHashMap<String, LTPAEndpointResource>();

    /**
     * @param certificateGenerator not kept: the manager makes no certificates
     */
    public AuthenticationManager(X509CertificateGenerator certificateGenerator) {
    }

    /**
     * @return the shared manager
     */
    public static synchronized AuthenticationManager getInstance() {
        if (s_instance == null) {
            s_instance = new AuthenticationManager(new X509CertificateGenerator());
        }
        return s_instance;
    }

    /**
     * Adds the store under its ID, replacing any store with that ID.
     */
    public synchronized void addIdentityStore(IdentityStoreResource store) {
        m_identityStores.put(store.getId(), store);
    }

    /**
     * @return the store with the ID, or null
     */
    public synchronized IdentityStoreResource getIdentityStore(String id) {
        return m_identityStores.get(id);
    }

    /**
     * @return the stores, in the order added
     */
    public synchronized Iterator<IdentityStoreResource> getIdentityStores() {
        return new ArrayList<IdentityStoreResource>(m_identityStores.values()).iterator();
    }

    /**
     * @return the identity with the ID, or null
     */
    public synchronized IdentityResource getIdentity(String id) {
        return m_identities.get(id);
    }

    /**
     * @return the IDs of the identities, in the order added
     */
    public synchronized Iterator<String> getIdentityIds() {
        return new ArrayList<String>(m_identities.keySet()).iterator();
    }

    /**
     * @return the endpoint with the ID, or null
     */
    public synchronized LTPAEndpointResource getLTPAEndpoint(String id) {
        return m_ltpaEndpoints.get(id);
    }
}
