/*
 * Checks a password's stored form. That form is marked as encrypted, names its algorithm, does not
 * hold the plain text, and decrypts back through either the constructor or the static decrypt. Two
 * encryptions of the same text give different stored forms. A stored form is refused when its
 * algorithm is unknown or missing, or when its content is damaged.
 */
package com.talnoro.utils.password;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PasswordTest {

    @Test
    void storedFormDecryptsToThePassword() throws Exception {
        Password password = new Password();
        // A space, a non-ASCII letter and punctuation make the round trip cover more than plain
        // ASCII letters.
        password.setPassword("s3cret \u00e9!");
        String stored = password.getEncryptedPassword();

        assertTrue(Password.isEncrypted(stored));
        assertFalse(stored.contains("s3cret"));
        assertEquals(DefaultEncryptAlgorithm.ID, Password.getAlgorithm(stored));
        assertEquals("s3cret \u00e9!", new Password(stored).getPassword());
        assertEquals("s3cret \u00e9!", Password.decrypt(stored));
        // A password read from its stored form equals the password that produced it.
        assertEquals(password, new Password(stored));

        Password again = new Password();
        again.setPassword("s3cret \u00e9!");
        assertNotEquals(stored, again.getEncryptedPassword(), "each encryption uses a fresh nonce");
    }

    @Test
    void unknownOrMissingAlgorithmIsRefused() {
        // A marker naming no known algorithm and text with no marker at all both fail with an
        // unknown algorithm.
        assertThrows(UnknownAlgorithmException.class, () -> new Password("#NOSUCH!abc"));
        assertThrows(UnknownAlgorithmException.class, () -> new Password("plain text"));
        assertThrows(UnknownAlgorithmException.class, () -> Password.decrypt("#NOSUCH!abc"));
        // Text without the marker is not seen as encrypted.
        assertFalse(Password.isEncrypted("plain text"));
    }

    @Test
    void damagedPasswordIsInvalid() throws Exception {
        Password password = new Password();
        password.setPassword("secret");
        String stored = password.getEncryptedPassword();
        // A character in the middle: the last ones may carry bits that Base64 padding ignores.
        int at = stored.length() / 2;
        char middle = stored.charAt(at);
        // Swaps the middle character for another Base64 character: 'A' becomes 'B', and anything
        // else becomes 'A', so the stored text always changes.
        String tampered = stored.substring(0, at) + (middle == 'A' ? 'B' : 'A') + stored.substring(at + 1);

        assertThrows(InvalidPasswordException.class, () -> new Password(tampered).getPassword());
        // The algorithm is known in both cases, but one payload is not Base64 and the other is
        // Base64 that does not decrypt, so both are invalid rather than unknown.
        assertThrows(InvalidPasswordException.class, () -> new Password("#AES!not base64").getPassword());
        assertThrows(InvalidPasswordException.class, () -> Password.decrypt("#AES!c2hvcnQ="));
    }
}
