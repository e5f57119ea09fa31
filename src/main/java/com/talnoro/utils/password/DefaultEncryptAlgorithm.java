package com.talnoro.utils.password;

import com.talnoro.security.EncryptionAlgorithm;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The built-in algorithm for stored passwords: AES in GCM mode with a fresh random nonce for each
 * encryption, written as Base64 of nonce followed by cipher text. The key is fixed in the product,
 * so this keeps passwords out of plain sight in saved files; it is not protection against someone
 * who holds the product.
 */
public class DefaultEncryptAlgorithm implements EncryptionAlgorithm {

    /** The id written in front of passwords this algorithm encrypts. */
    public static final String ID = "AES"; //$NON-NLS-1$

    private static final String TRANSFORMATION = "AES/GCM/NoPadding"; //$NON-NLS-1$
    private static final int NONCE_BYTES = 12;
    private static final int TAG_BITS = 128;
    private static final SecureRandom RANDOM = new SecureRandom();
    private static final SecretKeySpec KEY = createKey();

    /**
     * @return the algorithm's id
     */
    @Override
    public String getId() {
        return ID;
    }

    /**
     * @param plainText the password, may be null
     * @return the encrypted text, or null for null
     */
    @Override
    public String encrypt(String plainText) {
        if (plainText == null) {
            return null;
        }
        try {
            byte[] nonce = new byte[NONCE_BYTES];
            RANDOM.nextBytes(nonce);
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, nonce));
            byte[] sealed = cipher.doFinal(plainText.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(ByteBuffer.allocate(nonce.length + sealed.length).put(nonce).put(sealed).array());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("The JDK cannot encrypt with " + TRANSFORMATION, e); //$NON-NLS-1$
        }
    }

    /**
     * @param encryptedText text made by {@link #encrypt(String)}, may be null
     * @return the password, or null for null
     * @throws InvalidPasswordException when the text was not made by this algorithm or is damaged
     */
    @Override
    public String decrypt(String encryptedText) {
        if (encryptedText == null) {
            return null;
        }
        byte[] bytes;
        try {
            bytes = Base64.getDecoder().decode(encryptedText.trim());
        } catch (IllegalArgumentException e) {
            throw new InvalidPasswordException("The encrypted password is not Base64 text", e); //$NON-NLS-1$
        }
        if (bytes.length < NONCE_BYTES + TAG_BITS / 8) {
            throw new InvalidPasswordException("The encrypted password is too short"); //$NON-NLS-1$
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, KEY, new GCMParameterSpec(TAG_BITS, bytes, 0, NONCE_BYTES));
            byte[] plain = cipher.doFinal(bytes, NONCE_BYTES, bytes.length - NONCE_BYTES);
            return new String(plain, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException e) {
            throw new InvalidPasswordException("The encrypted password cannot be decrypted", e); //$NON-NLS-1$
        }
    }

    private static SecretKeySpec createKey() {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256") //$NON-NLS-1$
                    .digest("com.talnoro.utils.password.DefaultEncryptAlgorithm".getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES"); //$NON-NLS-1$
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }
}
