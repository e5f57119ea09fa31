package com.talnoro.lang;

/**
 * Supplies a value made for a password or plain use, from a parameter given by the caller, or a
 * plain value with no parameter through {@link Provider#get()}.
 */
public interface ProviderWithParam<T> extends Provider<T> {

    /**
     * @return the value for the given use and parameter
     */
    T get(boolean isPassword, Object param);
}
