/*
 * Turns field text into formatted output and back, driven by a FormattingModel. appendText either
 * applies a custom pattern (decimal or String.format) or uses the model's category to produce the
 * text. When neither applies it falls back to the raw value, then pads and trims the builder to
 * the alignment length. reverseFormat works the other way: it strips alignment padding first, then
 * hands the rest to the pattern or category reverse step, and keeps the stripped text if that step
 * fails. The other static helpers build number, currency, decimal and date formats that category
 * classes call directly.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreTagReplacer;
import com.talnoro.tags.system.AliasVariable;
import com.talnoro.tags.system.DateTimeVariable;
import com.talnoro.tags.system.SystemVariable;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import javax.swing.text.MaskFormatter;

import org.apache.commons.lang.StringUtils;

/**
 * This class provides the main utilities for formatting or reverse formatting Strings according to a {@link FormattingModel}.
 */
public final class FormattingUtils {

    private FormattingUtils() {
        // Utility class
    }

    /**
     * Turns the checked ParseException into an AssertionError, so callers must pass only masks
     * known to be valid; a bad mask surfaces as an error, not a return value.
     */
    static MaskFormatter createMaskFormatter(String mask) {
        try {
            return new MaskFormatter(mask);
        } catch (ParseException e) {
            throw new AssertionError("This method is used internally and should never fail.");
        }
    }

    /**
     * Format the given string according to the {@link FormattingModel} that defines the given format... Formatting a simple model will still
     * apply the alignment.
     *
     * @param format
     *            an object defining the format to apply
     * @param string
     *            the string to format
     * @return the formatted string
     */
    public static String getFormattedString(FormattingModel format, String string) {
        // No tag store is passed, so tags in a custom output pattern stay unreplaced and
        // categories receive a null store.
        return FormattingUtils.getFormattedString(format, string, null);
    }

    /**
     * Format the given string according to the {@link FormattingModel} that defines the given format... Formatting a simple model will still
     * apply the alignment.
     *
     * @param format
     *            an object defining the format to apply
     * @param string
     *            the string to format
     * @param store
     *            The tag data store from which update the model
     * @return the formatted string
     */
    private static String getFormattedString(FormattingModel format, String string, TagDataStore store) {
        // A null format returns the input unchanged, with no alignment applied either.
        String output = string;
        if (format != null) {
            // A fresh builder matters because alignment measures and pads the whole builder
            // content.
            StringBuilder tmpOut = new StringBuilder();
            appendText(tmpOut, format, string, store);
            output = tmpOut.toString();
        }
        return output;
    }

    /**
     * Needs a non-null store. An alias is resolved one step to its canonical variable; if the
     * result is not a date-time variable, null is returned and callers need their own fallback
     * pattern.
     */
    static String getCurrentDateTimeFormat(TagDataStore store) {
        SystemVariable systemVariable = store.getSystemVariable("SYSTEM_CURRENT_DATE_TIME");
        if (systemVariable instanceof AliasVariable) {
            systemVariable = ((AliasVariable) systemVariable).getCanonicalVariable();
        }

        if (systemVariable instanceof DateTimeVariable) {
            return ((DateTimeVariable) systemVariable).getDatePattern();
        }
        return null;
    }

    /**
     * Append formatted text according to the given format to the given string builder
     *
     * @param builder
     *            The builder to which append the formatted text
     * @param model
     *            an object defining the format to apply
     * @param fieldValue
     *            The field text to format
     * @param store
     *            The dataStore from which update the model (can be null)
     */
    public static void appendText(StringBuilder builder, FormattingModel model, String fieldValue, TagDataStore store) {
        boolean applied = false;
        AlignmentProperties alignmentProps = null;
        if (model != null) {
            CategoryProperties categoryProps = model.getCategoryProperties();

            PatternTypeProperties patternProps = categoryProps.getPatternTypeProperties();

            alignmentProps = model.getAlignmentProperties();
            // When enabled, the custom pattern replaces the category's own formatting entirely.
            if (patternProps.isUse()) {
                // Use custom format pattern
                applied = applyCustomPattern(builder, fieldValue, patternProps, categoryProps, store);
            } else {
                applied = categoryProps.getCategory().formatText(builder, fieldValue, store);
            }
        }
        // If the model is null or the chosen step reports failure, such as a non-numeric value for
        // a number category, the value is appended as given.
        if (!applied) {
            builder.append(fieldValue);
        }
        // Alignment works on the whole builder, not just the text appended here. Callers should
        // pass a builder that holds only this field's text, or earlier content will be counted,
        // padded around and possibly trimmed.
        if (alignmentProps != null) {
            applyAlignmentFormat(builder, alignmentProps);
        }
    }

    /**
     * Reverse format the given string according to the {@link FormattingModel} that defines the given format... Reverse formatting a simple
     * model will still apply the alignment.
     *
     * @param builder
     *            The builder to which append the field value
     * @param format
     *            an object defining the format to apply
     * @param formattedString
     *            The string to reverse format
     * @param store
     *            The tag data store from which update the model
     */
    public static void reverseFormat(StringBuilder builder, FormattingModel format, String formattedString, TagDataStore store) {
        String realignedString = formattedString;
        boolean applied = false;
        AlignmentProperties alignmentProps = null;
        if (format != null) {
            alignmentProps = format.getAlignmentProperties();
        }
        // Padding is removed before the category is reversed, mirroring appendText, where
        // alignment is applied last.
        realignedString = reverseAlignmentFormat(realignedString, alignmentProps);
        if (format != null) {
            CategoryProperties categoryProps = format.getCategoryProperties();
            PatternTypeProperties patternProps = categoryProps.getPatternTypeProperties();

            // A separate builder keeps partial output from a failed step out of the result; its
            // content replaces the realigned string only on success.
            StringBuilder tmpBuilder = new StringBuilder();
            if (patternProps.isUse()) {
                // Reverse custom format pattern
                applied = reverseCustomPattern(tmpBuilder, realignedString, patternProps, store);
            } else {
                applied = categoryProps.getCategory().reverseFormatText(tmpBuilder, realignedString, store);
            }
            if (applied) {
                realignedString = tmpBuilder.toString();
            }
        }
        builder.append(realignedString);
    }

    /**
     * A null value makes Double.valueOf throw NullPointerException, which is not caught here, so
     * callers check for null first. Example: "1234.5" with 2 digits and grouping in an English
     * locale gives "1,234.50".
     */
    static boolean applyNumberFormat(StringBuilder builder, String fieldValue, int fractionDigits, boolean group) {
        try {
            Double number = Double.valueOf(fieldValue);
            NumberFormat numFormat = createNumberFormat(fractionDigits, group);

            builder.append(numFormat.format(number));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Apply a currency format to the given field value
     *
     * @param builder
     *            The builder to which append the formatted field value
     * @param fieldValue
     *            The field String to format
     * @param locale
     *            The locale to use to apply the format
     * @param fractionDigits
     *            The minimum number of digit for the decimal part
     * @return True if the format has been successfully applied, false if the field value is not a valid number
     */
    public static boolean applyCurrencyFormat(StringBuilder builder, String fieldValue, Locale locale, int fractionDigits) {
        try {
            // Parses the same way as applyNumberFormat. The locale chooses the currency symbol and
            // separators, and only the minimum fraction digits is changed.
            Double number = Double.valueOf(fieldValue);
            NumberFormat currencyFormat = createCurrencyFormat(locale, fractionDigits);

            builder.append(currencyFormat.format(number));
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * With useCurrentTime the field value is ignored and the current time is formatted; otherwise
     * the value is parsed with inputPattern. A missing pattern, a malformed pattern
     * (IllegalArgumentException) or an unparsable value (ParseException) all return false.
     */
    static boolean applySimpleDateFormat(StringBuilder builder, String fieldValue, String inputPattern, String outputPattern,
            boolean useCurrentTime) {
        try {
            Date parse;
            if (useCurrentTime) {
                parse = new Date();
            } else if (inputPattern != null) {
                parse = new SimpleDateFormat(inputPattern).parse(fieldValue);
            } else {
                return false;
            }

            if (outputPattern == null) {
                return false;
            }

            // Nothing is appended before this line, so any failure leaves the builder untouched.
            builder.append(new SimpleDateFormat(outputPattern).format(parse));
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        } catch (ParseException e) {
            return false;
        }
    }

    private static boolean applyStringFormat(StringBuilder builder, String fieldValue, String formatPattern) {
        try {
            // The field value is the only argument, so the pattern must refer to it with a
            // specifier such as %s. A bad specifier throws IllegalFormatException, which is a kind
            // of IllegalArgumentException.
            String formattedText = String.format(formatPattern, fieldValue);
            builder.append(formattedText);
            return true;
        } catch (IllegalArgumentException e) {
            return false;
        }catch(NullPointerException e){
        	return false;
        }
    }

    /**
     * Returns false rather than throwing for a non-numeric value, a malformed pattern, or a null
     * pattern or value.
     */
    private static boolean applyDecimalFormat(StringBuilder builder, String fieldValue, String formatPattern, Locale locale) {
        try {
            Double number = Double.valueOf(fieldValue);
            NumberFormat decimalFormat = createDecimalFormat(formatPattern, locale);

            builder.append(decimalFormat.format(number));
            return true;
        } catch (NumberFormatException e) {
            return false;
        } catch (IllegalArgumentException e) {
            return false;
        }catch(NullPointerException e){
        	return false;
        }
    }

    /**
     * Returns the pattern applyNumberFormat would use with the same arguments in the default
     * locale, or null if the JDK supplies a NumberFormat that is not a DecimalFormat.
     */
    static String getNumberFormatPattern(int fractionDigits, boolean group) {
        NumberFormat numFormat = createNumberFormat(fractionDigits, group);
        if (numFormat instanceof DecimalFormat) {
            return ((DecimalFormat) numFormat).toPattern();
        }
        return null;
    }

    /**
     * Define the pattern used to format currencies according to the given locale and decimal parts
     *
     * @param locale
     *            The locale that defines the symbols to use
     * @param fractionDigits
     *            The number of digits that should be used for the decimal parts
     * @return The pattern that is used by the currency format
     */
    public static String getCurrencyFormatPattern(Locale locale, int fractionDigits) {
        NumberFormat currencyFormat = createCurrencyFormat(locale, fractionDigits);
        if (currencyFormat instanceof DecimalFormat) {
            return ((DecimalFormat) currencyFormat).toPattern();
        }
        return null;
    }

    private static void applyAlignmentFormat(StringBuilder builder, AlignmentProperties props) {
        String leftChar = props.getLeftChar();
        String rightChar = props.getRightChar();
        int maxLength = props.getCustomLength();
        Justification justification = props.getJustification();

        // Padding and trimming happen only when a custom length is set; otherwise the builder is
        // left as it is.
        if (props.isCustomLength()) {
            applyPadding(builder, leftChar, rightChar, maxLength, justification);
            if (props.isTrim()) {
                // Trimming runs after padding, so a value longer than the length is cut from its
                // end to exactly maxLength code points.
                applyTrim(builder, maxLength);
            }
        }
    }

    @SuppressWarnings("boxing")
    private static String reverseAlignmentFormat(String formattedString, AlignmentProperties props) {
        String reversedString = formattedString;

        if (props == null) {
            return formattedString;
        }

        // Padding is stripped only when the text is exactly the custom length in code points,
        // which is the length appendText pads to. Text of any other length is treated as unpadded;
        // the custom length flag itself is not checked here.
        if (reversedString.codePointCount(0, reversedString.length()) == props.getCustomLength()) {
            Justification justification = props.getJustification();
            if (justification == Justification.LEFT || justification == Justification.CENTER) {
                // Remove right padding
                String rightChar = props.getRightChar();
                if (StringUtils.isNotEmpty(rightChar)) {
                    // Every trailing occurrence is removed, not a counted number, so with right
                    // padding "*" the text "ab***" becomes "ab".
                    while (reversedString.endsWith(rightChar)) {
                        reversedString = reversedString.substring(0, reversedString.length() - rightChar.length());
                    }
                }
            }
            if (justification == Justification.RIGHT || justification == Justification.CENTER) {
                // Remove left padding
                String leftChar = props.getLeftChar();
                if (StringUtils.isNotEmpty(leftChar)) {
                    // Leading pad strings are removed the same repeated way for right and centred
                    // text.
                    while (reversedString.startsWith(leftChar)) {
                        reversedString = reversedString.substring(leftChar.length());
                    }
                }
            }
        }
        return reversedString;
    }

    private static NumberFormat createNumberFormat(int fractionDigits, boolean group) {
        NumberFormat numFormat = NumberFormat.getNumberInstance();
        // Only the minimum is raised, and the maximum stays at the usual default of three unless
        // the minimum goes above it, so "1.23456" with 2 digits prints as "1.235".
        numFormat.setMinimumFractionDigits(fractionDigits);
        numFormat.setGroupingUsed(group);
        return numFormat;
    }

    private static NumberFormat createCurrencyFormat(Locale locale, int fractionDigits) {
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance(locale);
        currencyFormat.setMinimumFractionDigits(fractionDigits);
        return currencyFormat;
    }

    private static DecimalFormat createDecimalFormat(String formatPattern, Locale locale) {
        // Decimal and grouping separators come from the given locale rather than the default
        // locale.
        return new DecimalFormat(formatPattern, new DecimalFormatSymbols(locale));
    }

    private static void applyTrim(StringBuilder builder, int maximumLength) {
        // Counting and cutting by code points means surrogate pairs are never split.
        if (builder.codePointCount(0, builder.length()) > maximumLength) {
            builder.delete(builder.offsetByCodePoints(0, maximumLength), builder.length());
        }
    }

    private static void applyPadding(StringBuilder builder, String leftChar, String rightChar, int maximumLength,
            Justification justification) {
        // Length is counted in code points, the same as in applyTrim and reverseAlignmentFormat.
        int length = builder.codePointCount(0, builder.length());
        if (length < maximumLength) {
            int padLength = maximumLength - length;

            // Only single-character pad strings are used; a null, empty or longer string turns off
            // padding on that side.
            boolean hasLeft = leftChar != null && leftChar.length() == 1;
            boolean hasRight = rightChar != null && rightChar.length() == 1;

            switch (justification) {
            case LEFT:
                if (hasRight) {
                    appendPadding(builder, rightChar.charAt(0), padLength, true);
                }
                break;
            case RIGHT:
                if (hasLeft) {
                    appendPadding(builder, leftChar.charAt(0), padLength, false);
                }
                break;
            case CENTER:
                if (hasLeft && hasRight) {
                    // An odd amount puts the extra character on the left: padding 5 characters up
                    // to 10 gives padLength 5, leftPad 3 and rightPad 2.
                    int leftPad = padLength / 2;
                    int rightPad = leftPad;
                    if (padLength % 2 != 0) {
                        leftPad++;
                    }
                    appendPadding(builder, leftChar.charAt(0), leftPad, false);
                    appendPadding(builder, rightChar.charAt(0), rightPad, true);
                } else if (hasRight) {
                    appendPadding(builder, rightChar.charAt(0), padLength, true);
                } else if (hasLeft) {
                    appendPadding(builder, leftChar.charAt(0), padLength, false);
                }
                break;
            default:
                break;
            }
        }
    }

    private static void appendPadding(StringBuilder builder, char padChar, int size, boolean append) {
        char[] padding = new char[size];
        Arrays.fill(padding, padChar);
        if (append) {
            builder.append(padding);
        } else {
            // Inserting at index 0 puts the padding before the text, which is how right
            // justification is produced.
            builder.insert(0, padding);
        }
    }

    /**
     * Only a decimal pattern can be reversed; for the other types the caller keeps the realigned
     * text.
     */
    private static boolean reverseCustomPattern(StringBuilder builder, String formattedValue, PatternTypeProperties patternProps,
            TagDataStore store) {
        if (patternProps.getType() != PatternType.DECIMAL) {
            return false;
        }
        try {
            Number number = createDecimalFormat(tagReplacedOutPattern(patternProps, store), patternProps.getOutLocale()).parse(formattedValue);
            // A Double is written in plain notation, so 12345678.9 does not come back as "1.23456789E7".
            builder.append(number instanceof Double ? BigDecimal.valueOf(number.doubleValue()).toPlainString() : number);
            return true;
        } catch (ParseException | IllegalArgumentException | NullPointerException e) {
            return false;
        }
    }

    private static String tagReplacedOutPattern(PatternTypeProperties patternProps, TagDataStore store) {
        String outPattern = patternProps.getOutPattern();
        // Tags are replaced only when a store is supplied and the pattern is non-empty; the
        // pattern then becomes the replacer's result as a string.
        if (store != null && outPattern != null && !outPattern.isEmpty()) {
            // Replace tags in the output pattern
            TagDataStoreTagReplacer replacer = new TagDataStoreTagReplacer(store);
            outPattern = String.valueOf(replacer.processTaggedString(outPattern));
        }
        return outPattern;
    }

    private static boolean applyCustomPattern(StringBuilder builder, String fieldValue, PatternTypeProperties patternProps,
            CategoryProperties categoryProps, TagDataStore store) {
        String outPattern = tagReplacedOutPattern(patternProps, store);
        Locale outLocale = patternProps.getOutLocale();
        switch (patternProps.getType()) {
        case DECIMAL:
            return applyDecimalFormat(builder, fieldValue, outPattern, outLocale);
        case STRING:
            return applyStringFormat(builder, fieldValue, outPattern);
        // Date and custom patterns are not handled here, so they report failure and the caller
        // falls back to the value it passed in.
        case SIMPLE_DATE:
        case CUSTOM:
        default:
            return false;
        }
    }
}
