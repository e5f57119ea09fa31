/*
 * Supplies the XML field expander, its properties editor, and the fixed list of seven XML-prefixed
 * property names it uses.
 */
package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.fieldexpander.api.AbstractFieldExpanderFactory;
import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpander;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;

public class XMLFieldExpanderFactory extends AbstractFieldExpanderFactory {

    @Override
    public IFieldExpander createFieldExpanderInstance(FieldExpanderProperties properties) {
        return new XMLFieldExpander(properties);
    }

    @Override
    public IFieldExpanderPropertiesEditor createEditor() {
        return new XMLFieldExpanderPropertiesEditor();
    }

    @Override
    public String[] getPropertyNames(boolean forDeserializtion) {
        // A new array is built on each call, and the same names are returned whether or not the
        // call is for deserialization.
        String[] prefixedProps = new String[] { "XML.xmlFormat", "XML.normalise", "XML.nullvalues", "XML.cdata", "XML.declaration", "XML.encoding", "XML.space" };
        return prefixedProps;    	
    }
}
