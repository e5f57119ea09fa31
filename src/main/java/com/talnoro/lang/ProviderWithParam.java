package com.talnoro.lang;

/**
 * Supplies a value made for a password or plain use, from a parameter given by the caller.
 */
public interface ProviderWithParam<T> {

    /**
     * @return the value for the given use and parameter
     */
    T get(boolean isPassword, Object param);
}
