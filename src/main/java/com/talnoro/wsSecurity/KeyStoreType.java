/*
 * Names the key store types; the name goes to KeyStore.getInstance.
 */
package com.talnoro.wsSecurity;

public enum KeyStoreType {
    JKS
}
