/*
 * Builds a formatting model for each case and attaches it to a value action. The action is then
 * saved to an XML config, restored into a new action, and that new action is run on a string
 * field. Each expected string therefore depends on the model surviving the save and restore as
 * well as on the category and alignment. The default locale is set to US for the whole class and
 * put back afterwards, because number grouping and separators follow it.
 */
package com.talnoro.fieldactions.value.formatting;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.DefaultFieldActionProcessingContext;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.fieldactions.value.value.ValueAction;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.type.NativeTypes;

import java.util.Locale;
import java.util.Properties;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * A value action formats the value it sets through its formatting model: each category, then the
 * alignment.
 */
class FormattingTest {

    /**
     * Holds the locale that was in force before the class ran, so that it can be restored after
     * all the tests.
     */
    private static Locale saved;

    @BeforeAll
    static void english() {
        saved = Locale.getDefault();
        // US grouping and decimal marks are what make the expected "1,234.50" hold.
        Locale.setDefault(Locale.US);
    }

    @AfterAll
    static void restore() {
        Locale.setDefault(saved);
    }

    /** Used by the custom category, loaded by name as a user's own format class is. */
    public static class Brackets implements CustomFormat {
        @Override
        public String[] getPropertyNames() {
            // "open" is the one property the custom category passes. The test sets it to a tag
            // expression and expects the tag to be replaced before format is called.
            return new String[] {"open"};
        }

        @Override
        public String format(String text, Properties properties) {
            // Prefixes the open property and appends "]", so "ab" with "[" becomes "[ab]".
            return properties.getProperty("open") + text + "]";
        }

        @Override
        public String reverseFormat(String text, Properties properties) {
            // Drops one character from each end, so it undoes format only when the open text is a
            // single character.
            return text.substring(1, text.length() - 1);
        }
    }

    /**
     * Returns the text that a saved-then-restored value action writes for the given value,
     * category and optional alignment.
     */
    private static String set(String value, CategoryType type, Category category, AlignmentProperties alignment) {
        FormattingModel model = new FormattingModel();
        model.setEnabled(true);
        model.getCategoryProperties().setType(type);
        model.getCategoryProperties().setCategory(category);
        // A null alignment leaves the model's own alignment properties in place.
        if (alignment != null) {
            model.setAlignmentProperties(alignment);
        }
        ValueAction action = new ValueAction();
        action.setExpression(value);
        action.setFormattingModel(model);
        // the model survives the action's save and restore
        SimpleXMLConfig config = new SimpleXMLConfig();
        // The restored action below is the one that runs, so anything the save and restore loses
        // shows up in the result.
        action.saveState(config);
        ValueAction restored = new ValueAction();
        restored.restoreState(config);

        DefaultTagDataStore tags = new DefaultTagDataStore();
        // Supplies the "open" tag that the custom category's parameter refers to.
        tags.newValue("open", "", "[");
        MessageFieldNode field = MessageFieldNodes.create("f", NativeTypes.STRING.getInstance());
        // Results go to ActionResultCollection.NONE, and only the field's value is checked.
        restored.process(new DefaultFieldActionProcessingContext(FieldActionCategory.VALUE, tags, null), ActionResultCollection.NONE, field, field);
        return String.valueOf(field.getValue());
    }

    @Test
    void numberCurrencyDateTimeAndString() {
        NumberCategory number = new NumberCategory();
        number.setFractionDigits(2);
        number.setGroup(true);
        // Two fraction digits with grouping turn 1234.5 into "1,234.50".
        assertEquals("1,234.50", set("1234.5", CategoryType.NUMBER, number, null));
        // a value that is no number is left as it is
        assertEquals("n/a", set("n/a", CategoryType.NUMBER, number, null));

        CurrencyCategory currency = new CurrencyCategory();
        currency.setLocale(Locale.UK);
        currency.setFractionDigits(2);
        // The UK currency format puts the pound sign first and pads 12.3 to two fraction digits.
        assertEquals("\u00a312.30", set("12.3", CategoryType.CURRENCY, currency, null));

        DateTimeCategory date = new DateTimeCategory();
        date.setInPattern("yyyy-MM-dd");
        date.setOutPattern("dd/MM/yyyy");
        // The value is parsed with the input pattern (year, month, day) and written with the
        // output pattern (day/month/year).
        assertEquals("31/01/2024", set("2024-01-31", CategoryType.DATE_TIME, date, null));

        assertEquals("text", set("text", CategoryType.STRING, new StringCategory(), null));
    }

    @Test
    void customCategoryWithAlignment() {
        CustomCategory custom = new CustomCategory();
        custom.setCustomEnabled(true);
        // The category gets the class by its name; getName gives the binary name of the nested
        // class.
        custom.setClassName(Brackets.class.getName());
        Properties parameters = new Properties();
        parameters.setProperty("open", "%%open%%");
        custom.setParameters(parameters);

        AlignmentProperties right = new AlignmentProperties();
        right.setCustomLength(true);
        // setCustomLength is overloaded: the boolean form turns the fixed length on, and the int
        // form sets it to 8.
        right.setCustomLength(8);
        right.setJustification(Justification.RIGHT);
        right.setLeftChar("*");
        // "[ab]" is four characters long, so right justification adds four "*" on the left to
        // reach 8.
        assertEquals("****[ab]", set("ab", CategoryType.CUSTOM, custom, right));

        AlignmentProperties trimmed = new AlignmentProperties();
        trimmed.setCustomLength(true);
        trimmed.setCustomLength(3);
        trimmed.setTrim(true);
        // The formatted "[abcdef]" is longer than 3, and trim keeps only its first three
        // characters.
        assertEquals("[ab", set("abcdef", CategoryType.CUSTOM, custom, trimmed));
    }
}
