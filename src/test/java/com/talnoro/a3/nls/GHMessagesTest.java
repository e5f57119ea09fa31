/*
 * Checks that every public static String field of GHMessages holds text backed by the GHMessages
 * bundle, and that texts with numbered placeholders format cleanly with MessageFormat.
 * messageFields gathers those fields by reflection, and both tests walk that list: the first
 * checks each value and its bundle key, the second counts each value's placeholders and formats it
 * with marker arguments that must all show up in the result.
 */
package com.talnoro.a3.nls;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/**
 * Checks the message bundles behind GHMessages: every field gets its own text, and every text
 * with arguments goes through MessageFormat.
 */
class GHMessagesTest {

    /**
     * Matches only bare numbered placeholders such as {0} or {12}; typed forms like {0,number} are
     * not matched, so a text with only those counts as having no arguments.
     */
    private static final Pattern ARGUMENT = Pattern.compile("\\{(\\d+)\\}"); //$NON-NLS-1$

    private static List<Field> messageFields() {
        List<Field> fields = new ArrayList<>();
        for (Field field : GHMessages.class.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            // Only public static String fields count; fields of other types or visibility are
            // skipped, and neither test depends on the order getDeclaredFields returns.
            if (Modifier.isPublic(modifiers) && Modifier.isStatic(modifiers) && field.getType() == String.class) {
                fields.add(field);
            }
        }
        return fields;
    }

    @Test
    void everyFieldHasItsOwnText() throws Exception {
        List<Field> fields = messageFields();
        // The exact count fails whenever a message field is added or removed, so it has to change
        // along with GHMessages.
        assertEquals(1990, fields.size());
        ResourceBundle bundle = ResourceBundle.getBundle("com.talnoro.a3.nls.GHMessages"); //$NON-NLS-1$
        for (Field field : fields) {
            // get(null) reads the static value that GHMessages initialisation left in the field.
            String text = (String) field.get(null);
            assertNotNull(text, field.getName());
            // A field fails on a null value, on a value starting with this prefix, or when the
            // bundle has no key with the field's name.
            assertFalse(text.startsWith("NLS missing message"), field.getName()); //$NON-NLS-1$
            assertTrue(bundle.containsKey(field.getName()), field.getName());
        }
        // getBundle throws MissingResourceException rather than returning null, so this passes
        // only if the identifiers bundle can be loaded.
        assertNotNull(ResourceBundle.getBundle("com.talnoro.a3.nls.GHMessageIdentifiers")); //$NON-NLS-1$
    }

    @Test
    void textsWithArgumentsFormat() throws Exception {
        int formatted = 0;
        for (Field field : messageFields()) {
            String text = (String) field.get(null);
            Matcher m = ARGUMENT.matcher(text);
            int count = 0;
            while (m.find()) {
                // count is one more than the highest index, not the number of matches: "{0} and
                // {2}" gives 3, and the check below then requires <arg1>, so a gap in the
                // numbering fails; a repeated {0} still gives 1.
                count = Math.max(count, Integer.parseInt(m.group(1)) + 1);
            }
            if (count == 0) {
                continue;
            }
            formatted++;
            Object[] args = new Object[count];
            for (int i = 0; i < count; i++) {
                args[i] = "<arg" + i + ">"; //$NON-NLS-1$ //$NON-NLS-2$
            }
            // MessageFormat treats a single quote as an escape, so "Can't open {0}" comes out as
            // "Cant open {0}"; the checks below catch this because <arg0> is missing and a
            // placeholder is left.
            String result = MessageFormat.format(text, args);
            for (int i = 0; i < count; i++) {
                assertTrue(result.contains("<arg" + i + ">"), field.getName() + ": " + result); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            }
            assertFalse(ARGUMENT.matcher(result).find(), field.getName() + ": " + result); //$NON-NLS-1$
        }
        // More than 200 formatted texts are required, so a regex or field list that silently
        // matched nothing cannot pass.
        assertTrue(formatted > 200);
    }
}
