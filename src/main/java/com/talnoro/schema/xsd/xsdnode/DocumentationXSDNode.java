/*
 * Passes an XSD documentation node's source, xml:lang and content attributes as a Documentation to
 * a Visitor that must be set beforehand. The node yields no schema element of its own.
 */
package com.talnoro.schema.xsd.xsdnode;

import com.talnoro.lang.Visitor;
import com.talnoro.schema.Documentation;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.xsd.XSDTransformerContext;

public class DocumentationXSDNode extends XSDNode {
    public static final String DOCUMENTATION = "documentation";
    /**
     * Set through setVisitor before transform; while it is null, transform reads nothing and
     * visits nothing.
     */
    private Visitor<Documentation> m_visitor;
    
    private Visitor<Documentation> getVisitor() {
        return this.m_visitor;
    }
    
    public void setVisitor(Visitor<Documentation> visitor) {
        this.m_visitor = visitor;
    }
    
    @Override
    public XSDType getType() {
        return XSDType.DOCUMENTATION;
    }

    @Override
    public SchemaElement transform(Schema schema, XSDTransformerContext context, boolean shouldClone) {  // documentation
        Visitor<Documentation> annotatingEle = getVisitor();
        if (annotatingEle == null) {
            // no need to process as there is no element to annotate.
            return null;
        }
        
        // Each absent attribute leaves the matching Documentation field null.
        String source = null;
        if (hasAttribute(XSDAttributeNames.SOURCE)) {
            source = getAttributeValue(XSDAttributeNames.SOURCE);
        }

        String lang = null;
        if (hasAttribute(XSDAttributeNames.XML_LANG)) {
            lang = getAttributeValue(XSDAttributeNames.XML_LANG);
        }

        String content = null;
        if (hasAttribute(XSDAttributeNames.DOCUMENTATION_CONTENTS)) {
            content = getAttributeValue(XSDAttributeNames.DOCUMENTATION_CONTENTS);
        }

        annotatingEle.visit(new Documentation(source, lang, content));
        
        // Always null; the result reaches other code only through the visitor.
        return null;
    }
}
