/*
 * Checks escaping text for XML and undoing it, and rewriting empty self-closed elements into open
 * and close tags. It also checks reformatting XML in compact form or indented with a declaration,
 * and finding a document's encoding from its declaration or from its leading bytes.
 */
package com.talnoro.utils.xml;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.util.zip.DataFormatException;

import org.junit.jupiter.api.Test;

class XMLUtilsTest {

    @Test
    void escapeAndUnescapeAreInverse() {
        String text = "a < b & \"c\" > 'd'\r\n\u00e9";
        // With these flags, quotes, apostrophes and the carriage return become references, while
        // the newline and é are kept as they are.
        String escaped = XMLUtils.escapeXML(text, false, true);
        assertEquals("a &lt; b &amp; &quot;c&quot; &gt; &apos;d&apos;&#13;\n\u00e9", escaped);
        assertEquals(text, XMLUtils.unescapeXML(escaped));
        // With true as its flag, the two-argument form writes é as the decimal character reference
        // 233.
        assertEquals("&#233;&#x;", XMLUtils.escapeXML("\u00e9", true) + "&#x;");
        // A hexadecimal reference is decoded, and an unknown entity is left as it stands.
        assertEquals("\u00e9 &unknown;", XMLUtils.unescapeXML("&#xE9; &unknown;"));
    }

    @Test
    void splitFormOpensEmptyElementsOnly() {
        // Only the real empty elements b and e are opened, and e keeps its attribute. The "/>"
        // inside an attribute value, a comment and a CDATA section are left untouched.
        assertEquals("<a x=\"1/>\"><b></b><!-- <c/> --><![CDATA[<d/>]]><e k='v'></e></a>",
                XMLUtils.splitForm("<a x=\"1/>\"><b/><!-- <c/> --><![CDATA[<d/>]]><e k='v'/></a>"));
    }

    @Test
    void formatsAndFindsEncodings() throws Exception {
        // The compact form drops the whitespace between elements but keeps the space inside text.
        assertEquals("<a><b>x y</b><c/></a>", XMLUtils.formatContents("<a>\n  <b>x y</b>\n  <c/>\n</a>", true, null, false));
        // Given an encoding and indentation, the output starts with a declaration naming that
        // encoding and indents by four spaces.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a>\n    <b>x</b>\n</a>",
                XMLUtils.formatContents("<a><b>x</b></a>", false, "UTF-8", true));
        // An unclosed element is reported as a DataFormatException.
        assertThrows(DataFormatException.class, () -> XMLUtils.formatContents("<a>", true, null, false));

        assertEquals("ISO-8859-1", XMLUtils.getEncoding("<?xml version='1.0' encoding='ISO-8859-1'?><a/>"));
        // An encoding attribute outside an XML declaration is ignored, so no encoding is found.
        assertNull(XMLUtils.getEncoding("<a encoding='x'/>"));
        // For bytes, UTF-16LE is recognized from the byte layout even though the declaration names
        // no encoding; bytes with no declaration give UTF-8.
        assertEquals("UTF-16LE", XMLUtils.getEncoding("<?xml version='1.0'?><a/>".getBytes(StandardCharsets.UTF_16LE)));
        assertEquals("UTF-8", XMLUtils.getEncoding("<a/>".getBytes(StandardCharsets.UTF_8)));
    }
}
