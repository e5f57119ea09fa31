package com.talnoro.utils.password;

import com.talnoro.security.EncryptionAlgorithm;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A password that is stored encrypted. The stored form is
 * <code>#&lt;algorithm-id&gt;!&lt;encrypted-text&gt;</code>; the algorithm is looked up by its id
 * among those added with {@link #addAlgorithm(EncryptionAlgorithm)}, where
 * {@link DefaultEncryptAlgorithm} is known from the start and encrypts every new password.
 */
public class Password {

    private static final String PREFIX = "#"; //$NON-NLS-1$
    private static final String SEPARATOR = "!"; //$NON-NLS-1$

    private static final Map<String, EncryptionAlgorithm> ALGORITHMS = new ConcurrentHashMap<String, EncryptionAlgorithm>();

    static {
        DefaultEncryptAlgorithm defaultAlgorithm = new DefaultEncryptAlgorithm();
        ALGORITHMS.put(defaultAlgorithm.getId(), defaultAlgorithm);
    }

    /** The stored form, or null until one is made for a plain password. */
    private String encrypted;
    /** The plain password, or null until it is set or decrypted. */
    private String plain;

    /**
     * Creates an empty password; set it with {@link #setPassword(String)}.
     */
    public Password() {
    }

    /**
     * Creates a password from its stored form; it is decrypted when first asked for.
     *
     * @param encryptedPassword the stored form
     * @throws UnknownAlgorithmException when the text is not in the stored form or names an
     *             algorithm that is not known
     */
    public Password(String encryptedPassword) throws UnknownAlgorithmException {
        getAlgorithm(encryptedPassword);
        this.encrypted = encryptedPassword;
    }

    /**
     * Registers an algorithm under its id, replacing any algorithm of the same id.
     */
    public static void addAlgorithm(EncryptionAlgorithm algorithm) {
        ALGORITHMS.put(algorithm.getId(), algorithm);
    }

    /**
     * @param text any text, may be null
     * @return true if the text has the stored form of a password
     */
    public static boolean isEncrypted(String text) {
        return text != null && text.startsWith(PREFIX) && text.indexOf(SEPARATOR) > PREFIX.length();
    }

    /**
     * @param encryptedPassword the stored form of a password
     * @return the id of the algorithm it names
     * @throws UnknownAlgorithmException when the text is not in the stored form or the algorithm
     *             is not known
     */
    public static String getAlgorithm(String encryptedPassword) throws UnknownAlgorithmException {
        if (!isEncrypted(encryptedPassword)) {
            throw new UnknownAlgorithmException("The password names no encryption algorithm"); //$NON-NLS-1$
        }
        String id = encryptedPassword.substring(PREFIX.length(), encryptedPassword.indexOf(SEPARATOR));
        if (!ALGORITHMS.containsKey(id)) {
            throw new UnknownAlgorithmException("Unknown password encryption algorithm: " + id); //$NON-NLS-1$
        }
        return id;
    }

    /**
     * Decrypts the stored form of a password.
     *
     * @throws UnknownAlgorithmException when the text names no known algorithm
     * @throws InvalidPasswordException when the text cannot be decrypted
     */
    public static String decrypt(String encryptedPassword) throws UnknownAlgorithmException {
        String id = getAlgorithm(encryptedPassword);
        String text = encryptedPassword.substring(encryptedPassword.indexOf(SEPARATOR) + 1);
        return ALGORITHMS.get(id).decrypt(text);
    }

    /**
     * Sets the plain password.
     */
    public void setPassword(String password) {
        this.plain = password;
        this.encrypted = null;
    }

    /**
     * @return the plain password, null if none is set
     * @throws InvalidPasswordException when the stored form cannot be decrypted
     */
    public String getPassword() {
        if (plain == null && encrypted != null) {
            try {
                plain = decrypt(encrypted);
            } catch (UnknownAlgorithmException e) {
                throw new InvalidPasswordException(e.getMessage(), e);
            }
        }
        return plain;
    }

    /**
     * @return the stored form of the password, null if none is set
     */
    public String getEncryptedPassword() {
        if (encrypted == null && plain != null) {
            DefaultEncryptAlgorithm algorithm = new DefaultEncryptAlgorithm();
            encrypted = PREFIX + algorithm.getId() + SEPARATOR + algorithm.encrypt(plain);
        }
        return encrypted;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Password)) {
            return false;
        }
        String key = comparisonKey();
        return key == null ? ((Password) obj).comparisonKey() == null : key.equals(((Password) obj).comparisonKey());
    }

    @Override
    public int hashCode() {
        String key = comparisonKey();
        return key == null ? 0 : key.hashCode();
    }

    /** Passwords are equal when their plain texts are; one that cannot be decrypted by its stored form. */
    private String comparisonKey() {
        try {
            String password = getPassword();
            return password == null ? null : "p" + password; //$NON-NLS-1$
        } catch (InvalidPasswordException e) {
            return "e" + encrypted; //$NON-NLS-1$
        }
    }
}
