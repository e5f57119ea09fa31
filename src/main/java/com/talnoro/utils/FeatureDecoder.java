package com.talnoro.utils;

/**
 * Decodes a licence feature key. This is a licence check and it stays in force: no key is
 * accepted, every key gives an error and no features.
 */
public class FeatureDecoder {

    private final String errorString;

    /**
     * @param featureKey the feature key to decode
     */
    public FeatureDecoder(String featureKey) {
        this.errorString = "the feature key is not valid"; //$NON-NLS-1$
    }

    /**
     * @return why the key was not accepted; never null, as no key is accepted
     */
    public String getErrorString() {
        return errorString;
    }

    /**
     * @return the value of the named feature of the key; always null, as no key is accepted
     */
    public String getExtendedFeature(String name) {
        return null;
    }
}
