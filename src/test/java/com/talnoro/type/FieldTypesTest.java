/*
 * Drives each native field type through its shared instance and checks three things: what valueOf
 * makes of text, numbers and objects; which message comes back when a value is refused; and how
 * toString, equivalent and incrementValue behave. Refusals are compared against either the
 * TypeImplementation error constant or the type info tip, so a change to which message a type
 * raises breaks these checks. Decimal is reached by name through TypeManager, and QNameType is
 * built directly with an empty context.
 */
package com.talnoro.type;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.type.spi.MessageFieldNodeOpaqueTypeContext;
import com.talnoro.type.spi.QNameType;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.ParseException;
import java.util.Collections;

import org.junit.jupiter.api.Test;

/**
 * Each field type parses, checks and formats its values, and refuses a value that breaks it with
 * the type's own error.
 */
class FieldTypesTest {

    /**
     * Goes through getInstance so every check runs against the same object the registry hands out,
     * not a fresh copy.
     */
    private static Object parse(NativeTypes type, Object value) throws ParseException {
        return type.getInstance().valueOf(value);
    }

    private static String refusal(NativeTypes type, Object value) {
        // assertThrows fails the test if valueOf accepts the value, so each call checks both that
        // the value is refused and which message it carries.
        return assertThrows(ParseException.class, () -> type.getInstance().valueOf(value)).getMessage();
    }

    @Test
    void integerTypesParseRoundAndRefuseOutOfRange() throws Exception {
        // Text is trimmed and rounded with halves going toward positive infinity: "2.5" gives 3
        // and " -2.5 " gives -2, not -3.
        assertEquals(3, parse(NativeTypes.INT, "2.5"));
        assertEquals(-2, parse(NativeTypes.INT, " -2.5 "));
        // valueOfStrict refuses the same fraction that valueOf rounds.
        assertThrows(ParseException.class, () -> NativeTypes.INT.getInstance().valueOfStrict("2.5"));
        // 3000000000 is above the int maximum of 2147483647, and that range error uses the tip,
        // not INVALID_INTEGER_STRING.
        assertEquals(NativeTypes.INT.getTypeInfo().getTip(), refusal(NativeTypes.INT, "3000000000"));
        // A Double with a fraction is refused, unlike the text "2.5"; a whole Double such as 7.0
        // is accepted.
        assertEquals(TypeImplementation.INVALID_INTEGER_STRING, refusal(NativeTypes.INT, 2.5d));
        assertEquals(7, parse(NativeTypes.INT, 7.0d));

        assertEquals(5L, parse(NativeTypes.LONG, 5));
        // Text past the long range is not refused but comes back as a BigInteger; compare the
        // double 1e20 below, which is refused.
        assertEquals(new BigInteger("99999999999999999999"), parse(NativeTypes.LONG, "99999999999999999999"));
        assertEquals(TypeImplementation.INVALID_LONG_STRING, refusal(NativeTypes.LONG, "12x"));
        assertEquals((short) 12, parse(NativeTypes.SHORT, "12"));
        // 40000 is above the short maximum of 32767.
        assertEquals(TypeImplementation.INVALID_SHORT_STRING, refusal(NativeTypes.SHORT, "40000"));
        assertEquals((byte) -128, parse(NativeTypes.BYTE, "-128"));
        // 128 is one past the byte maximum, while -128, the minimum, parses.
        assertEquals(TypeImplementation.INVALID_BYTE_STRING, refusal(NativeTypes.BYTE, 128));
    }

    @Test
    void restrictedAndUnsignedIntegersRefuseWithTheirRange() throws Exception {
        assertEquals(1, parse(NativeTypes.POSITIVE_INTEGER, "1"));
        // Range types answer with their tip both for a number out of range and for text that is no
        // number at all.
        assertEquals(NativeTypes.POSITIVE_INTEGER.getTypeInfo().getTip(), refusal(NativeTypes.POSITIVE_INTEGER, "0"));
        assertEquals(NativeTypes.POSITIVE_INTEGER.getTypeInfo().getTip(), refusal(NativeTypes.POSITIVE_INTEGER, "abc"));
        assertEquals(0, parse(NativeTypes.NON_NEGATIVE_INTEGER, "0"));
        assertEquals(NativeTypes.NON_NEGATIVE_INTEGER.getTypeInfo().getTip(), refusal(NativeTypes.NON_NEGATIVE_INTEGER, -1));
        assertEquals(-1, parse(NativeTypes.NEGATIVE_INTEGER, -1));
        assertEquals(NativeTypes.NEGATIVE_INTEGER.getTypeInfo().getTip(), refusal(NativeTypes.NEGATIVE_INTEGER, 0));
        assertEquals(0, parse(NativeTypes.NON_POSITIVE_INTEGER, "0"));
        assertEquals(NativeTypes.NON_POSITIVE_INTEGER.getTypeInfo().getTip(), refusal(NativeTypes.NON_POSITIVE_INTEGER, "1"));

        // unsigned values are kept as their trimmed text
        assertEquals("255", parse(NativeTypes.UI8, " 255 "));
        // 256 is one past the 8-bit maximum of 255.
        assertEquals(NativeTypes.UI8.getTypeInfo().getTip(), refusal(NativeTypes.UI8, "256"));
        assertEquals(NativeTypes.UI16.getTypeInfo().getTip(), refusal(NativeTypes.UI16, "-1"));
        // 4294967295 is 2^32 - 1 and 18446744073709551615 is 2^64 - 1, the largest accepted
        // values; one more is refused.
        assertEquals("4294967295", parse(NativeTypes.UI32, "4294967295"));
        assertEquals(NativeTypes.UI32.getTypeInfo().getTip(), refusal(NativeTypes.UI32, "4294967296"));
        assertEquals("18446744073709551615", parse(NativeTypes.UI64, "18446744073709551615"));
        assertEquals(NativeTypes.UI64.getTypeInfo().getTip(), refusal(NativeTypes.UI64, "18446744073709551616"));
    }

    @Test
    void floatingPointTypes() throws Exception {
        assertEquals(2.5d, parse(NativeTypes.DOUBLE, " 2.5 "));
        // 1e999 overflows a double and is refused rather than read as infinity.
        assertEquals(TypeImplementation.INVALID_DOUBLE_STRING, refusal(NativeTypes.DOUBLE, "1e999"));
        // 1.5 narrows exactly to a float; 1e300 is beyond the float maximum of about 3.4e38 and is
        // refused.
        assertEquals(1.5f, parse(NativeTypes.FLOAT, 1.5d));
        assertEquals(TypeImplementation.INVALID_FLOAT_STRING, refusal(NativeTypes.FLOAT, 1e300d));

        Type decimal = TypeManager.INSTANCE.getType("Decimal");
        // The scale of the text is kept, so "1.10" equals BigDecimal 1.10 under BigDecimal.equals,
        // which also compares scale.
        assertEquals(new BigDecimal("1.10"), decimal.valueOf("1.10"));
        // Exponent notation is refused on parse, yet toString accepts "1E+3" and writes the plain
        // "1000".
        assertEquals(GHMessages.DecimalType_invalidValue,
                assertThrows(ParseException.class, () -> decimal.valueOf("1E3")).getMessage());
        assertEquals("1000", decimal.toString("1E+3"));
        // equivalent ignores scale, so 1.0 and 1.00 match although BigDecimal.equals would say no.
        assertTrue(decimal.equivalent(new BigDecimal("1.0"), new BigDecimal("1.00")));
    }

    @Test
    void booleanCharAndStringTypes() throws Exception {
        // assertSame shows the Boolean constants themselves are returned; "T" reads as true and
        // the long 0 as false.
        assertSame(Boolean.TRUE, parse(NativeTypes.BOOLEAN, "T"));
        assertSame(Boolean.FALSE, parse(NativeTypes.BOOLEAN, 0L));
        assertEquals(TypeImplementation.INVALID_BOOLEAN_STRING, refusal(NativeTypes.BOOLEAN, "2"));
        assertEquals(TypeImplementation.INVALID_BOOLEAN_STRING, refusal(NativeTypes.BOOLEAN, "yes"));

        assertEquals('a', parse(NativeTypes.CHAR, "a"));
        assertEquals(TypeImplementation.INVALID_CHARACTER_STRING, refusal(NativeTypes.CHAR, "ab"));

        // STRING keeps the newline; a byte array given to it becomes hex text, so {10} becomes
        // "0A".
        assertEquals("a\nb", parse(NativeTypes.STRING, "a\nb"));
        assertEquals("0A", parse(NativeTypes.STRING, new byte[] {10}));
        assertEquals(TypeImplementation.INVALID_STRING_NONEWLINE_STRING, refusal(NativeTypes.STRING_NONEWLINE, "a\r\nb"));
        Type string = NativeTypes.STRING.getInstance();
        // Line breaks are compared after CRLF becomes LF and a trailing newline is dropped.
        assertTrue(string.equivalent("a\r\nb\n", "a\nb"));
        assertFalse(string.equivalent("a\nb", "a\nc"));
        // true steps up and false steps down; the last character moves on from 9 into letters and
        // borrows from the one to its left, so "10" minus 1 gives "0z" at the same width.
        assertEquals("0z", string.incrementValue("0y", "1", true));
        assertEquals("0z", string.incrementValue("10", "1", false));
    }

    @Test
    void byteArrayJavaObjectMessageAndXmlTypes() throws Exception {
        Type bytes = NativeTypes.BYTE_ARRAY.getInstance();
        // Hex text may hold spaces and either case; odd length ("ABC") or non-hex digits ("ZZ")
        // are refused.
        byte[] parsed = (byte[]) bytes.valueOf("0A 1b");
        assertArrayEquals(new byte[] {10, 27}, parsed);
        // Upper-cased because only the digits, not their case, are fixed for the output.
        assertEquals("0A1B", bytes.toString(parsed).toUpperCase());
        assertEquals(TypeImplementation.INVALID_BYTEARRAY_STRING, refusal(NativeTypes.BYTE_ARRAY, "ABC"));
        assertEquals(TypeImplementation.INVALID_BYTEARRAY_STRING, refusal(NativeTypes.BYTE_ARRAY, "ZZ"));
        // Two separate arrays match, so equivalent compares contents, not identity.
        assertTrue(bytes.equivalent(new byte[] {1}, new byte[] {1}));

        Object pojo = Collections.singletonList("x");
        // JAVA_OBJECT and MESSAGE hand the object back unchanged; JAVA_OBJECT's text is only
        // checked to be hex digits.
        assertSame(pojo, parse(NativeTypes.JAVA_OBJECT, pojo));
        assertTrue(NativeTypes.JAVA_OBJECT.getInstance().toString(pojo).matches("[0-9A-Fa-f]+"));
        assertSame(pojo, parse(NativeTypes.MESSAGE, pojo));
        assertEquals("<a/>", parse(NativeTypes.XML, "<a/>"));
    }

    @Test
    void numericIncrementsStepAndWrap() throws Exception {
        // The fraction of the step does not reach the int result: 3 stepped by 2.9 gives 5, not 6.
        assertEquals(5, NativeTypes.INT.getInstance().incrementValue("3", "2.9", true));
        // Stepping wraps at the short range: 32767 plus 1 gives -32768.
        assertEquals((short) -32768, NativeTypes.SHORT.getInstance().incrementValue("32767", "1", true));
        assertEquals(1.5d, NativeTypes.DOUBLE.getInstance().incrementValue("2", "0.5", false));
        // An increment in exponent notation is valid; letters are not.
        assertTrue(NativeTypes.INT.getInstance().isValidIncrementValue("1e3"));
        assertFalse(NativeTypes.INT.getInstance().isValidIncrementValue("x"));
    }

    @Test
    void booleanRefusesOtherNumbersWithItsOwnError() {
        assertEquals(TypeImplementation.INVALID_BOOLEAN_STRING, refusal(NativeTypes.BOOLEAN, 1.5d));
    }

    @Test
    void wholeNumbersBeyondTheLongRangeAreRefusedNotWrapped() {
        // Unlike the text form above, a double past the long range is refused instead of wrapping
        // into a long.
        assertEquals(TypeImplementation.INVALID_LONG_STRING, refusal(NativeTypes.LONG, 1e20d));
        // 18446744073709551616 is 2^64; INT refuses it with its own error rather than keeping low
        // bits.
        assertEquals(TypeImplementation.INVALID_INTEGER_STRING, refusal(NativeTypes.INT, new BigDecimal("18446744073709551616")));
    }

    @Test
    void decimalFormatsADoubleThatIsNotANumber() {
        // BigDecimal cannot hold NaN, so formatting must handle the double without converting it.
        assertEquals("NaN", TypeManager.INSTANCE.getType("Decimal").toString(Double.NaN));
    }

    @Test
    void qNameWithoutAProcessingContextStillComparesAndFormats() {
        QNameType qName = new QNameType();
        // Both context arguments are null, so no processing context is present; toString and
        // equivalent must still work.
        MessageFieldNodeOpaqueTypeContext cxt = new MessageFieldNodeOpaqueTypeContext(null, null);
        assertEquals("p:a", qName.toString("p:a", cxt));
        assertTrue(qName.equivalent("p:a", "p:a", cxt, cxt));
    }
}
