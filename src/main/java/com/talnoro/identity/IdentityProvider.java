package com.talnoro.identity;

/**
 * Gives the identity that a resource, such as a schema source, should act as.
 */
public interface IdentityProvider {

    /**
     * @return the identity chosen at this moment, or null when none is chosen
     */
    IdentityResource getSelectedIdentity();
}
