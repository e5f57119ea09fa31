package com.talnoro.identity;

/**
 * The kinds of identity that a test can act as.
 */
public enum IdentityType {
    /** A user name and password. */
    USER,
    /** An LTPA token issued to a user by an LTPA endpoint. */
    LTPA,
    /** The client certificates of an identity store, given to servers over SSL. */
    SSL
}
