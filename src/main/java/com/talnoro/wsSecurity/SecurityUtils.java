package com.talnoro.wsSecurity;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.wss4j.common.WSS4JConstants;
import org.apache.wss4j.dom.WSConstants;

/**
 * The algorithms and key identifier types that the security actions offer, by name and by value.
 */
public final class SecurityUtils {

    /** What an algorithm list is for. */
    public enum Usage {
        Encrypt, AsymmetricSignature, SymmetricSignature
    }

    /** Symmetric encryption algorithms; an action stores the index into this list. */
    public static final List<String> ENCRYPTION_ALGORITHMS = Collections.unmodifiableList(Arrays.asList(
            WSS4JConstants.AES_128, WSS4JConstants.AES_192, WSS4JConstants.AES_256, WSS4JConstants.TRIPLE_DES,
            WSS4JConstants.AES_128_GCM, WSS4JConstants.AES_256_GCM));

    /** The values an encryption algorithm setting takes: the indexes of ENCRYPTION_ALGORITHMS. */
    public static final int[] ENCRYPTION_ALGORITHM_VALUES = { 0, 1, 2, 3, 4, 5 };

    /** Signature algorithms for private keys; an action stores the index into this list. */
    public static final List<String> ASYMMETRIC_SIGNATURE_ALGORITHMS = Collections.unmodifiableList(Arrays.asList(
            WSS4JConstants.RSA_SHA1, WSS4JConstants.RSA_SHA256, WSS4JConstants.RSA_SHA512,
            WSS4JConstants.DSA));

    /** Signature algorithms for secret keys; an action stores the index into this list. */
    public static final List<String> SYMMETRIC_SIGNATURE_ALGORITHMS = Collections.unmodifiableList(Arrays.asList(
            WSS4JConstants.HMAC_SHA1, WSS4JConstants.HMAC_SHA256, WSS4JConstants.HMAC_SHA384, WSS4JConstants.HMAC_SHA512));

    /** The names of the key identifier types, in the order of KEY_IDENTIFIER_TYPE_VALUES. */
    public static final String[] KEY_IDENTIFIER_TYPE_STRINGS = { "Binary Security Token", "Issuer Name and Serial Number", //$NON-NLS-1$ //$NON-NLS-2$
            "X509 Key Identifier", "Subject Key Identifier", "Thumbprint SHA1 Identifier" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    /** The wss4j key identifier types, in the order of KEY_IDENTIFIER_TYPE_STRINGS. */
    public static final int[] KEY_IDENTIFIER_TYPE_VALUES = { WSConstants.BST_DIRECT_REFERENCE, WSConstants.ISSUER_SERIAL,
            WSConstants.X509_KEY_IDENTIFIER, WSConstants.SKI_KEY_IDENTIFIER, WSConstants.THUMBPRINT_IDENTIFIER };

    private SecurityUtils() {
    }

    /**
     * @return the algorithm names offered for the usage
     */
    public static String[] getAlgorithmArray(Usage usage) {
        List<String> list;
        switch (usage) {
        case Encrypt:
            list = ENCRYPTION_ALGORITHMS;
            break;
        case SymmetricSignature:
            list = SYMMETRIC_SIGNATURE_ALGORITHMS;
            break;
        default:
            list = ASYMMETRIC_SIGNATURE_ALGORITHMS;
        }
        return list.toArray(new String[list.size()]);
    }

    /**
     * @return the key identifier type of the name, or the first type when the name is unknown
     */
    public static int findKeyIdentifierType(String name) {
        for (int i = 0; i < KEY_IDENTIFIER_TYPE_STRINGS.length; i++) {
            if (KEY_IDENTIFIER_TYPE_STRINGS[i].equals(name)) {
                return KEY_IDENTIFIER_TYPE_VALUES[i];
            }
        }
        return KEY_IDENTIFIER_TYPE_VALUES[0];
    }

    /**
     * @return the name of the key identifier type, or null when it is unknown
     */
    public static String findKeyIdentifierType(int type) {
        for (int i = 0; i < KEY_IDENTIFIER_TYPE_VALUES.length; i++) {
            if (KEY_IDENTIFIER_TYPE_VALUES[i] == type) {
                return KEY_IDENTIFIER_TYPE_STRINGS[i];
            }
        }
        return null;
    }

    /**
     * @param index an index into one of the signature algorithm lists
     * @param symmetric element 0 selects the symmetric list
     * @return the signature algorithm at the index, or null when it is out of range
     */
    public static String findSignatureAlgorithm(int index, boolean[] symmetric) {
        List<String> list = symmetric[0] ? SYMMETRIC_SIGNATURE_ALGORITHMS : ASYMMETRIC_SIGNATURE_ALGORITHMS;
        return index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * @return the encryption algorithm at the index, or the first one when it is out of range
     */
    public static String getEncryptionAlgorithm(int index) {
        return index >= 0 && index < ENCRYPTION_ALGORITHMS.size() ? ENCRYPTION_ALGORITHMS.get(index) : ENCRYPTION_ALGORITHMS.get(0);
    }
}
