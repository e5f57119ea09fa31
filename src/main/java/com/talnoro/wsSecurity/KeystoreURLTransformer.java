/*
 * Resolves a tagged key store name into a name or path that configured key stores are matched
 * against.
 */
package com.talnoro.wsSecurity;

public interface KeystoreURLTransformer {
    String transformURL(String url);
}
