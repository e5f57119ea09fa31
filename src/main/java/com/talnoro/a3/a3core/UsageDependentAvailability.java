package com.talnoro.a3.a3core;

/**
 * Allow transports to implement this interface to return different availability for different
 * usages.
 */
public interface UsageDependentAvailability {

    /**
     *
     * @return whether this is available for subscribe actions
     */
    boolean isAvailableForSubscribe();

    /**
     *
     * @param solicitResponseEnabled is this for a solicit response action.
     *
     * @return whether this is available for publish actions
     */
    boolean isAvailableForPublish(boolean solicitResponseEnabled);

}
