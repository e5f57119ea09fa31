package com.talnoro.password.provider;

import com.talnoro.tags.TagDataStore;

/**
 * Interface to create new instances of the {@link PasswordProvider}.
 *
 */
public interface PasswordProviderFactory {

    /**
     * Creates a new instance of the provider.
     *
     * @param tds
     *            the tag data store.
     * @return a new instance of {@link PasswordProvider}.
     */
    PasswordProvider newInstance( final TagDataStore tds );
}
