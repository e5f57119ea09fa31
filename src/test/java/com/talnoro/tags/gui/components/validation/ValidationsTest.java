/*
 * Feeds good and bad text to each validator used by the tag-aware fields. accepts requires isValid
 * to be true with no reason left, and refuses requires it to be false with a reason set. The cases
 * pin range edges, tag references, blank input and the reset of the reason between checks.
 */
package com.talnoro.tags.gui.components.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.swing.ui.AbstractGHTextPaneValidator;

import org.junit.jupiter.api.Test;

/**
 * The text validations of the tag-aware fields, on good and bad input.
 */
class ValidationsTest {

    /**
     * The text is passed as the assertion message, so a failure names the input.
     */
    private static void accepts(AbstractGHTextPaneValidator v, String... texts) {
        for (String text : texts) {
            assertTrue(v.isValid(text), () -> "should accept '" + text + "'");
            assertNull(v.getValidationText(), text);
        }
    }

    private static void refuses(AbstractGHTextPaneValidator v, String... texts) {
        for (String text : texts) {
            assertFalse(v.isValid(text), () -> "should refuse '" + text + "'");
            assertNotNull(v.getValidationText(), text);
        }
    }

    @Test
    void nonEmpty() {
        NonEmptyValidation v = new NonEmptyValidation();
        accepts(v, "a", "%%tag%%");
        refuses(v, "", "   ");
    }

    @Test
    void integerIgnoresTagsAndBlank() {
        IntegerValidation v = new IntegerValidation();
        // Cases pin the int range: 2147483647 passes and 2147483648 fails. "1%%x%%2" passes but
        // "1%%x%%b" fails, and so does " 12" with its leading space.
        accepts(v, "", "0", "-2147483648", "2147483647", "%%port%%", "1%%x%%2");
        refuses(v, "abc", "1.5", "2147483648", " 12", "1%%x%%b");
    }

    @Test
    void longRange() {
        LongValidator v = new LongValidator();
        accepts(v, "", "9223372036854775807", "%%n%%");
        // One past Long.MAX_VALUE fails, and so does a Java-style L suffix.
        refuses(v, "9223372036854775808", "12L");
    }

    @Test
    void shortSignedAndUnsigned() {
        ShortValidation signed = new ShortValidation(false);
        accepts(signed, "-32768", "32767", "");
        refuses(signed, "32768", "40000", "x");

        ShortValidation unsigned = new ShortValidation(true);
        // The unsigned flavour takes 0 to 65535, above the signed maximum 32767.
        accepts(unsigned, "0", "40000", "65535");
        refuses(unsigned, "-1", "65536");
        // the two flavours explain themselves differently
        signed.isValid("x");
        // Both validators are given the same bad text, so that their reasons can be compared.
        unsigned.isValid("x");
        assertFalse(signed.getValidationText().equals(unsigned.getValidationText()));
    }

    @Test
    void minMaxIncludesBothEnds() {
        MinMaxIntegerValidator v = new MinMaxIntegerValidator(1, 10);
        accepts(v, "1", "10", "", "%%t%%");
        refuses(v, "0", "11", "abc");
        // The widest bounds still accept Long.MIN_VALUE itself.
        accepts(new MinMaxIntegerValidator(Long.MIN_VALUE, Long.MAX_VALUE), "-9223372036854775808");
    }

    @Test
    void doubleBoundsAndEmpty() {
        // as the unsigned non-zero double fields use it
        DoubleValidation v = new DoubleValidation(0.0, Double.MAX_VALUE, false, true, false);
        // Expected: zero fails at the lower bound, and empty text, NaN and Infinity fail too.
        accepts(v, "0.5", "1e3", "%%rate%%");
        refuses(v, "0", "0.0", "-1", "NaN", "Infinity", "x", "");
        assertTrue(v.getValidationText().contains("(exclusive)"), v.getValidationText());

        DoubleValidation allowEmpty = new DoubleValidation(0.0, 10.0, true, false, true);
        // Blank text passes here, and 10, the upper bound itself, fails.
        accepts(allowEmpty, "", "  ", "0", "9.99");
        refuses(allowEmpty, "10", "-0.1");
    }

    @Test
    void reasonIsClearedOnNextCheck() {
        IntegerValidation v = new IntegerValidation();
        // A reason left by a failed check must be gone after the next check passes.
        refuses(v, "x");
        accepts(v, "1");
        assertEquals(null, v.getValidationText());
    }
}
