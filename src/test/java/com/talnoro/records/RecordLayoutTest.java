/*
 * Tests record layouts built from anonymous RecordField stubs. It registers a layout with
 * RecordLayoutManager under a type and checks the layout's total fixed length. It also checks
 * whether a record's bytes begin with the default value of the first field that holds bytes, and
 * how RecordLayoutManager.getFields splits delimited text.
 */
package com.talnoro.records;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.fieldactions.value.formatting.FormattingModel;

import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Record layouts: registered by type, their fields' lengths and inclusion, recognising a record by
 * its first field's default value, and splitting delimited contents.
 */
class RecordLayoutTest {

    /**
     * A field's length is carried by the formatting model's custom alignment length. The text from
     * getInfo, "field " plus the id, is what manager.getInfo returns for that id.
     */
    private static RecordField field(String id, int length, RecordField.Inclusion inclusion, boolean grouping, String defaultValue) {
        FormattingModel format = new FormattingModel();
        format.getAlignmentProperties().setCustomLength(length);
        return new RecordField() {
            public String getId() { return id; }
            public String getInfo() { return "field " + id; }
            public FormattingModel getFormat() { return format; }
            public Inclusion getInclusion() { return inclusion; }
            public boolean containsRepeatingReferences() { return false; }
            public boolean isGroupingField() { return grouping; }
            public String getDefaultValue() { return defaultValue; }
        };
    }

    @Test
    void layoutsAreRegisteredAndRecogniseTheirRecords() {
        // The field lengths are 0 for the grouping field, 2 for kind and 8 for date, so a record
        // of this layout is 10 bytes long.
        RecordLayout header = new RecordLayout.Builder().setName("Header")
                .addField(field("group", 0, RecordField.Inclusion.Mandatory, true, "X"))
                .addField(field("kind", 2, RecordField.Inclusion.Mandatory, false, "HD"))
                .addField(field("date", 8, RecordField.Inclusion.Mandatory, false, null)).build();
        RecordLayoutManager manager = RecordLayoutManager.getInstance();
        manager.registerRecord("fixed", header);

        // The layout is found under the string RecordLayoutSchema, not under the name Header given
        // to the builder.
        assertSame(header, manager.getRecordLayout("RecordLayoutSchema"));
        assertEquals(List.of(header), manager.getRecordLayouts("fixed"));
        // A type with no layouts registered gives null rather than an empty list.
        assertNull(manager.getRecordLayouts("delimited"));
        assertEquals("field date", manager.getInfo("date"));
        // An unknown field id gives the id itself back.
        assertEquals("unknown", manager.getInfo("unknown"));

        assertEquals(RecordLayoutType.FixedWidth, header.getType());
        assertTrue(header.isFixedLength());
        // 0 + 2 + 8 = 10, so 10 bytes is correct and 11 is not.
        assertTrue(header.isCorrectLength(10));
        assertFalse(header.isCorrectLength(11));
        // the grouping field holds no bytes: the first field with bytes decides
        assertTrue(header.canMatchADefaultValue("HD20240101".getBytes(StandardCharsets.US_ASCII)));
        assertFalse(header.canMatchADefaultValue("DT20240101".getBytes(StandardCharsets.US_ASCII)));
        // A single byte is shorter than the two-byte default "HD", so it cannot match.
        assertFalse(header.canMatchADefaultValue("H".getBytes(StandardCharsets.US_ASCII)));

        header.addField(field("note", 5, RecordField.Inclusion.Optional, false, null));
        // Adding an optional field means the layout no longer has one fixed length.
        assertFalse(header.isFixedLength());
    }

    @Test
    void delimitedContentsKeepATrailingEmptyField() {
        // A delimiter at the end still gives an empty last field, and two delimiters in a row give
        // an empty middle field.
        assertArrayEquals(new String[] {"a", "b", ""}, RecordLayoutManager.getFields("a,b,", ","));
        assertArrayEquals(new String[] {"a", "", "c"}, RecordLayoutManager.getFields("a,,c", ","));
    }

    @Test
    void aPipeDelimiterSplitsOnItself() {
        // String.split takes its argument as a regular expression, in which a lone | would match
        // the empty string; the expected arrays show that the pipe is taken literally here.
        assertArrayEquals(new String[] {"a", "b", "c"}, RecordLayoutManager.getFields("a|b|c", "|"));
        // The dot stays inside "a.1", and the trailing pipe gives an empty last field.
        assertArrayEquals(new String[] {"a.1", "b", ""}, RecordLayoutManager.getFields("a.1|b|", "|"));
    }
}
