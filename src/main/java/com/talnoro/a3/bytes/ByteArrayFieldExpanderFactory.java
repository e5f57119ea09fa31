/*
 * Creates byte-array expanders and their property editor, and seeds a byte-array node's encoding
 * property from the ICU charset detector's best match for its hex content.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.GeneralUtils;
import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;

public class ByteArrayFieldExpanderFactory extends AbstractFieldExpanderFactory {

    @Override
    public  IFieldExpanderPropertiesEditor createEditor() {
        return new ByteArrayFieldExpanderPropertiesEditor();
    }

    @Override
    public  IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties) {
        return new ByteArrayFieldExpander(properties);
    }

    /**
     * Only the encoding property is named, whatever the flag says.
     */
    @Override
    public String[] getPropertyNames(boolean forDeserializtion) {
        return new String[] { "byte_array_encoding_property" }; //$NON-NLS-1$
    }

    @Override
    public void updatePropertiesForNode(MessageFieldNode node, FieldExpanderProperties properties) {
        // Null content, a node of another type or no detector match all leave the properties
        // unchanged.
        String nodeContent = node.getExpression();

        if (nodeContent != null) {
            if (NativeTypes.BYTE_ARRAY.getInstance().equals(node.getType()))
            {
                // The expression is expected to be hex; it is trimmed, but inner whitespace is not
                // removed, unlike in getDecodedString.
                byte[] bytesValue = GeneralUtils.convertHexStringToBytes(nodeContent.trim());

                CharsetDetector detector = new CharsetDetector();
                detector.setText(bytesValue);
                CharsetMatch match = detector.detect();

                if (match != null)
                {
                    String name = match.getName();
                    // A Shift_JIS result is stored as CP037 instead; every other detected name is
                    // stored as it is.
                    if("Shift_JIS".equals(name)) //$NON-NLS-1$
                    {
                        name = "CP037";//$NON-NLS-1$
                    }
                    properties.put("byte_array_encoding_property", name); //$NON-NLS-1$
                }
            }
        }
    }
}
