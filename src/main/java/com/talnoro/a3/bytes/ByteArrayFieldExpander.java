/*
 * Converts a byte-array field between its stored form, a hex string, and an editable text form.
 * Expansion parses the hex into bytes and picks a character encoding to decode them. It tries the
 * encoding property first, then the encoding plugins, a byte-order mark, and a printable-text
 * guess. It then builds a child structure under the field whose "data" node holds the text.
 * Collapse reads that data node back, rewrites line breaks to the preferred end-of-line style and
 * hex-encodes the text. Both directions share the expander properties, and expansion may write the
 * chosen encoding and line-ending style into them for collapse to reuse.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractCollapsibleFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.CollapseSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.ExpandSettings;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.encoding.NewLineSettings;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.EncodingTypes;
import com.talnoro.utils.GeneralUtils;
import com.talnoro.utils.throwable.GHException;

import java.io.BufferedReader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import org.apache.commons.lang.StringUtils;

/**
 * A field expander that provides support for expanding binary content
 * into a hex layout in TextEdit fields.
 */
public class ByteArrayFieldExpander extends AbstractCollapsibleFieldExpander {

    // Marker written for an empty byte array when collapsing without getting the value
    public static final String EMPTY_BYTE_ARRAY = "EMPTY_BYTE_ARRAY"; //$NON-NLS-1$


    public ByteArrayFieldExpander(FieldExpanderProperties properties) {
        super(properties);
    }

    /**
     * Reads the text from the node two levels down, which is the root-then-data shape built by
     * createDefaultStructure, and returns it as a hex string. A node expanded another way would
     * fail on the getChild calls.
     */
    @Override
    protected AbstractFieldExpander.Result collapse(MessageFieldNode node, CollapseSettings settings) throws Exception {
        MessageFieldNode childForTagNode = node.getChild(0);
        MessageFieldNode dataContentNode = childForTagNode.getChild(0);

        // Takes the stored value or the expression text, depending on whether the caller asked for
        // values.
        String nodeContents = dataContentNode.getExpression(settings.isGetValue());

        // process EOLs
        NewLineSettings.Choice newlineSetting = NewLineSettings.getChoiceFromString( getProperties().get("byte_array_eol_pref")); //$NON-NLS-1$

        // The Binary choice leaves the text exactly as typed, so its bytes keep their original
        // line breaks; any other choice, or no choice, normalises them.
        if (nodeContents != null && nodeContents.length() > 0 &&  newlineSetting != NewLineSettings.Choice.Binary) {
            // Loop over the text line by line, and insert proper line breaks as determined by preferences.

            // set up a stringbuilder to write the result with linebreaks
            StringBuilder sb = new StringBuilder();

            // set up a reader to help us get the string line by line.
            BufferedReader br = new BufferedReader(new StringReader(nodeContents));

            // A missing preference falls back inside getEOL, so eolChars is never left unset.
            String eolChars = getEOL();

            String line = null;
            boolean isFirst = true;
            // loop through the reader and concatenate the contents line by line
            while ((line = br.readLine()) != null) {
                // skip the first one
                if (!isFirst) {
                    // readLine strips "\r", "\n" and "\r\n" alike, so rejoining with eolChars
                    // gives one line-break style; with LF chosen, "a\r\nb\rc" becomes "a\nb\nc".
                    sb.append(eolChars);
                }
                sb.append(line);
                isFirst = false;
            }
            // check if the last char was an eol char
            char endChar = nodeContents.charAt(nodeContents.length() - 1);
            // readLine drops a final terminator without yielding an empty line, so it is put back
            // here; "a\r\n" under LF becomes "a\n" rather than "a".
            if (endChar == '\n' || endChar == '\r') {
                sb.append(eolChars);
            }
            // replace the contents.
            nodeContents = sb.toString();
        }

        // The encoding used here must match the one chosen during expansion, which
        // getDecodedString stores in the encoding property when it had to guess one.
        String hexEncodedString = GeneralUtils.convertStringToHexString(nodeContents, getEncodingOrUTF8Default(node, settings.getHeader()));
        // A null result when collapsing expressions becomes the marker, which doExpandField and
        // getNormalizedExpresion turn back into an empty string.
        if (hexEncodedString == null && !settings.isGetValue()) {
            hexEncodedString = EMPTY_BYTE_ARRAY;
        }
        return success(hexEncodedString);
    }

    /**
     * Resolution order is the expander property, then the global preference, then
     * NewLineSettings.getDefault(); an unparseable global value also ends at the default.
     */
    private String getEOL() {
        NewLineSettings.Choice eol = NewLineSettings.getChoiceFromString(getProperties().get("byte_array_eol_pref")); //$NON-NLS-1$

        if (eol == null) {
            // try getting the value from global prefs
            String appDefault = PreferenceManager.getInstance().getValue("byte_array_eol_pref"); //$NON-NLS-1$
            if (appDefault != null) {
                eol = NewLineSettings.getChoiceFromString(appDefault);
                if (eol == null) {
                    // get the OS default
                    eol = NewLineSettings.getDefault();
                }
            } else {
                // get the OS default
                eol = NewLineSettings.getDefault();
            }
        }

        return eol.getCharacters();
    }

    /**
     * Decodes the stored hex into text, adjusts the line-ending property if it is Binary, and then
     * builds the child structure that holds the text.
     */
    @Override
    protected void doExpandField(MessageFieldNode node, ExpandSettings settings) throws Exception {
        String textValue = node.getExpression(node.getFieldActionGroup());

        // See comment on EMPTY_BYTE_ARRAY
        if (EMPTY_BYTE_ARRAY.equals(textValue)) {
            // The marker means an empty byte array, so it is cleared before decoding and is never
            // parsed as hex.
            textValue = "";             //$NON-NLS-1$
        }

        // decode after getting the value
        if (StringUtils.isNotBlank(textValue)) {
            // Blank values skip decoding, so no encoding is guessed or stored for an empty field.
            textValue = getDecodedString(textValue, node.getSchemaName(), settings.getHeader());
        }

        String eolPreference = null;
        // Only a property that is present is used here; unlike getEOL, there is no fallback to the
        // global preference.
        if (getProperties().containsKey("byte_array_eol_pref")) { //$NON-NLS-1$
            eolPreference = getProperties().get("byte_array_eol_pref"); //$NON-NLS-1$
            eolPreference = eolPreference != null ? eolPreference.trim() : null;
        }

        // With Binary set, the decoded text chooses the style: "x\r\ny" stores CRLF. CRLF is
        // tested first because such text also contains "\n" and "\r". Text with no line breaks
        // leaves Binary in place.
        if (textValue != null && eolPreference != null && eolPreference.equalsIgnoreCase(NewLineSettings.Choice.Binary.getSetting())) {
            if (textValue.indexOf("\r\n") != -1) {          //$NON-NLS-1$
                // look for windows CR line feed
                getProperties().put("byte_array_eol_pref", NewLineSettings.Choice.CRLF.getSetting()); //$NON-NLS-1$
            } else if (textValue.indexOf("\n") != -1) {     //$NON-NLS-1$
                // look for unix line feeds
                getProperties().put("byte_array_eol_pref", NewLineSettings.Choice.LF.getSetting()); //$NON-NLS-1$
            } else if (textValue.indexOf("\r") != -1) {     //$NON-NLS-1$
                // look for mac types
                getProperties().put("byte_array_eol_pref", NewLineSettings.Choice.CR.getSetting()); //$NON-NLS-1$
            }
        }

        // The returned node is the "data" child, so the value and expression land where collapse
        // later reads them.
        MessageFieldNode target = createDefaultStructure(node, settings);
        if (settings.isSetValue()) {
            target.setValue(textValue, NativeTypes.STRING.getInstance());
        }
        target.setExpression(textValue, NativeTypes.STRING.getInstance());
    }

    /**
     * Adds a single top-level node under the field, typed from the first root of the inline
     * byte-array schema, with one empty "data" child, and returns that child.
     */
    private MessageFieldNode createDefaultStructure(MessageFieldNode node, ExpandSettings settings) {
        Schema schema = getProperties().getSchemaProvider().getSchema(ByteArrayConstants.INLINE_SCHEMA_TYPE.text());

        // There should be just one top level child
        Root selectedRoot = schema.getRoots().getChild(0);

        Definition rootDef = selectedRoot.getReferencedDefinition();

        AssocDef rootAssocDef = rootDef.asAssocDef();

        // Create the top level element
        MessageFieldNode rootNode = node.createNewNode();
        rootNode.setName(rootAssocDef.getName());

        // Create default empty data node
        MessageFieldNode dataNode = rootNode.createNewNode();
        dataNode.setName("data");      //$NON-NLS-1$
        dataNode.setSchemaName(schema.getName());
        dataNode.setCoreType(null);
        rootNode.addChild(dataNode);

        rootNode.setSchemaName(schema.getName());
        rootNode.setExpression(null, NativeTypes.MESSAGE.getInstance());
        rootNode.setValue(null, NativeTypes.MESSAGE.getInstance());
        rootNode.setMetaType(rootDef.getMetaType());
        rootNode.setAssocDef(rootAssocDef);
        rootNode.setCoreType(null);

        // Mapping runs after the name, schema, meta type and assoc def are set, because it works
        // from those settings; the node is attached to the field only after mapping.
        MessageSchemaMapper.mapToSchema(getProperties().getSchemaProvider(), rootNode);
        node.addChild(rootNode);

        return dataNode;
    }

    /**
     * Tries the global encoding preference, then each detected encoding in order, and takes the
     * first that decodes to printable text; otherwise it returns UTF-8.
     */
    private String getEncodingOrUTF8Default(byte[] bytes) {

        String encodingPref = PreferenceManager.getInstance().getValue("byte_array_encoding_pref"); //$NON-NLS-1$

        if (!com.talnoro.utils.StringUtils.isBlankOrNull(encodingPref)) {
            // isBytesPrintable returns true for null or empty input, so a set preference is always
            // returned when bytes is null.
            if (ByteArrayFieldExpanderUtils.isBytesPrintable(bytes, encodingPref)) {
                return encodingPref;
            }
        }

        // With null or empty bytes the detection loop is skipped, so the node-based overload,
        // which passes null, gets either the preference or UTF-8.
        if (bytes != null && bytes.length > 0) {
            // the preference was not set or not printable. Check all encodings found by the ICU tool.
            // Return the first one that can show a printable representation,
            // assuming that the ICU list is ordered by probability.
            for (String encoding : ByteArrayFieldExpanderUtils.getPossibleEncodingForByteArray(bytes)) {
                if (ByteArrayFieldExpanderUtils.isBytesPrintable(bytes, encoding)) {
                    return encoding;
                }
            }
        }

        // Nothing is detected, somehow show as UTF-8
        return "UTF-8"; //$NON-NLS-1$
    }

    /**
     * Picks an encoding from the content: the encoding plugin first, then a byte-order mark, then
     * the printable-text guess.
     */
    private String getDefaultEncoding(byte[] bytes, String parentSchemaID, MessageFieldNode header) {

        String encoding = ByteArrayEncodingPluginManager.getInstance().getEncodingForContents(bytes, parentSchemaID, header);

        if (com.talnoro.utils.StringUtils.isBlankOrNull(encoding)) {
            // Look for a BOM prefix
            EncodingTypes.EncodingType bomEncoding = EncodingTypes.getBomEncoding(bytes);
            if (bomEncoding != null) {
                encoding = bomEncoding.getName();
            }
        }

        if (com.talnoro.utils.StringUtils.isBlankOrNull(encoding)) {
            encoding = getEncodingOrUTF8Default(bytes);
        }
        return encoding;
    }

    /**
     * Picks the encoding for collapsing: the stored property, then the plugin's answer for the
     * root message schema, then the global preference or UTF-8.
     */
    private String getEncodingOrUTF8Default(MessageFieldNode node, MessageFieldNode header) {
        //get predefined environment/project's encoding.
        String encoding = getProperties().get("byte_array_encoding_property"); //$NON-NLS-1$

        if (com.talnoro.utils.StringUtils.isBlankOrNull(encoding)) {
            // Ask the encoding plugin for the schema of the root node

            // find the root node
            MessageFieldNode root = node;
            // The plugin is asked by the schema of the outermost message, so the walk climbs to
            // the node that has no parent.
            while (root.getParent() != null) {
                root = root.getParent();
            }

            encoding = ByteArrayEncodingPluginManager.getInstance().getEncodingForField(root.getSchemaName(), node, header);
        }

        if (com.talnoro.utils.StringUtils.isBlankOrNull(encoding)) {
            encoding = getEncodingOrUTF8Default(null);
        }
        return encoding;
    }

    /**
     * Whitespace is removed before hex parsing, so "48 65\n6C" is read as "48656C", giving three
     * bytes.
     */
    private String getDecodedString(String textValue, String parentSchemaID, MessageFieldNode header) throws GHException {
        // textValue must contains a hex encoded byte arrayField
        byte[] bytes = GeneralUtils.convertHexStringToBytes(textValue.replaceAll("\\s+", ""));  //$NON-NLS-1$//$NON-NLS-2$

        String encoding = getProperties().get("byte_array_encoding_property"); //$NON-NLS-1$
        boolean shouldRoundTripCheck = false;

        // Only an encoding that was guessed here gets the round-trip check; an encoding set as a
        // property is trusted as given.
        if (com.talnoro.utils.StringUtils.isBlankOrNull(encoding)) {
            shouldRoundTripCheck = true;
            encoding = getDefaultEncoding(bytes, parentSchemaID, header);
        }

        String text = GeneralUtils.convertBytesToString(bytes, encoding);

        // Only a guessed encoding needs checking
        if (shouldRoundTripCheck) {
            // Warn the user if text string is not the same as the byte array when converted back to bytes.
            checkRoundTrip(bytes, text, encoding);
            // Storing the guess makes later collapse and expand calls use the same encoding; if
            // checkRoundTrip throws, nothing is stored.
            getProperties().put("byte_array_encoding_property", encoding); //$NON-NLS-1$
        }
        return text;
    }

    /**
     * Re-encodes the decoded text and compares it, byte for byte, with the original bytes after
     * any UTF-8 BOM; any difference throws IncorrectEncodingException.
     */
    private static void checkRoundTrip(byte[] bytes, String text, String encoding) throws IncorrectEncodingException {
        // Get the bytes in the chosen encoding
        // Compare with the original bytes to confirm they are the same
        // Advise the user if they are not
        int bomOffset = 0;

        // When isEncoding is true, the comparison starts after the BOM length; with a 3-byte BOM
        // and 10 input bytes, the re-encoded text must be 7 bytes equal to bytes[3] to bytes[9].
        if (EncodingTypes.ENCODING_TYPE_UTF8.isEncoding(bytes))
        {
            bomOffset = EncodingTypes.ENCODING_TYPE_UTF8.getBOMLength();
        }

        try {
            byte[] roundtrip = text.getBytes(encoding);
            // Checking the length first keeps the index bytes[i + bomOffset] inside the array
            // during the loop below.
            if (roundtrip.length + bomOffset != bytes.length) {
                throw new IncorrectEncodingException(encoding);
            }
            for ( int i = 0; i < roundtrip.length; i++ ){
                if(roundtrip[i] != bytes[i + bomOffset]){
                    throw new IncorrectEncodingException(encoding);
                }
            }

        } catch (UnsupportedEncodingException e) {
            // the encoding was already used to decode the bytes
            throw new AssertionError();
        }
    }

    /**
     * Returns the field's expression with the empty-array marker turned back into "". Only
     * byte-array typed nodes are changed, so a string field holding that literal text is left
     * alone.
     */
    public static String getNormalizedExpresion(MessageFieldNode node) {
        String value = node.getExpression(false);
        if (EMPTY_BYTE_ARRAY.equals(value) && node.getType() == NativeTypes.BYTE_ARRAY.getInstance()) {
            value = ""; //$NON-NLS-1$
        }
        return value;
    }
}
