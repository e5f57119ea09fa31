/*
 * Checks the schema validators and the schema list model. A validator given one schema held in
 * memory accepts a document whose content fits the declared type, and it reports a typed error for
 * one that does not. A malformed document makes the validator return false and add warnings
 * instead of throwing. Each new selection in the list model replaces the one before it rather than
 * being merged with it.
 */
package com.talnoro.fieldactions.validate.schema;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.fieldactions.ActionResultCollection.ResultLevel;
import com.talnoro.fieldactions.ActionResultList;
import com.talnoro.fieldactions.ActionResultWriter;

import java.io.ByteArrayInputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.jupiter.api.Test;

class SchemaValidatorsTest {

    /**
     * The schema declares one element whose content must parse as an int, so "12" passes and
     * "twelve" fails.
     */
    private static final String XSD = "<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'>"
            + "<xs:element name='qty' type='xs:int'/></xs:schema>";

    private static SchemaResolver schema() {
        // The loader ignores the URI it is asked for and returns a new stream of the same schema
        // bytes on every call, so the schema can be read any number of times.
        return new SchemaResolver(uri -> new ByteArrayInputStream(XSD.getBytes(StandardCharsets.UTF_8)),
                URI.create("mem:/qty.xsd"));
    }

    @Test
    void specifiedSchemaPassesGoodDocumentAndReportsBadOne() throws Exception {
        // This result list is created at WARNING level, and the well-formed, well-typed document
        // must leave it empty.
        ActionResultList good = new ActionResultList(ResultLevel.WARNING);
        assertTrue(new SpecifiedSchemaValidator(Collections.singletonList(schema()))
                .validate("<qty>12</qty>", new ActionResultWriter(good, null, null, null)));
        assertEquals(0, good.size());

        ActionResultList bad = new ActionResultList(ResultLevel.WARNING);
        assertFalse(new SpecifiedSchemaValidator(Collections.singletonList(schema()))
                .validate("<qty>twelve</qty>", new ActionResultWriter(bad, null, null, null)));
        // The bad value must appear in the message, and the message is passed as the failure text
        // so that a mismatch shows it.
        assertEquals(ResultLevel.WARNING, bad.get(0).getStatus());
        assertTrue(bad.get(0).getMessage().contains("twelve"), bad.get(0).getMessage());
    }

    @Test
    void malformedDocumentFailsWithoutThrowing() throws Exception {
        ActionResultList results = new ActionResultList(ResultLevel.WARNING);
        // The null is the inline validator's constructor argument. The cut-off closing tag makes
        // the document ill-formed, and the test expects a false result plus at least one WARNING
        // entry, not an exception.
        assertFalse(new InlineSchemaValidator(null).validate("<qty>1</qt", new ActionResultWriter(results, null, null, null)));
        assertTrue(results.getStatusCount(ResultLevel.WARNING) > 0);
    }

    @Test
    void theSchemaListKeepsOnlyTheLastSelection() {
        SchemaListModel model = new SchemaListModel(new String[] {"a.xsd", "b.xsd", "c.xsd"});
        // The second selection replaces this one instead of adding to it, so only c.xsd remains.
        model.setSelected(new String[] {"a.xsd", "b.xsd"});
        model.setSelected(new String[] {"c.xsd"});
        assertEquals("[c.xsd]", java.util.Arrays.toString(model.getSelected()));
    }
}
