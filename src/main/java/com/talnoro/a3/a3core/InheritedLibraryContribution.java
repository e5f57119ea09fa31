package com.talnoro.a3.a3core;

/**
 * Additional information on a resource allowing it to be identified as part of a pre-requisite library when the bundle of the resource has
 * been found.
 */
public interface InheritedLibraryContribution {
    /**
     * @return the bundle id for this contribution
     */
    String getLibraryBundleSymbolicName();
}
