/*
 * Turns an XSD documentation element into a Documentation object and hands it to a visitor set
 * beforehand through setVisitor. Transforming builds no schema element of its own and always
 * returns null.
 */
package com.talnoro.schema.spi.xsd.internal.xsdnode;

import com.talnoro.lang.Visitor;
import com.talnoro.schema.Documentation;
import com.talnoro.schema.Schema;
import com.talnoro.schema.spi.xsd.internal.XSDTransformerContext;

public class DocumentationXSDNode extends XSDNode {
	public static final String DOCUMENTATION = "documentation";
	private Visitor<Documentation> m_visitor;
	
	private Visitor<Documentation> getVisitor(){
	    return m_visitor;
	}
	
	public void setVisitor(Visitor<Documentation> visitor){
	    this.m_visitor = visitor;
	}
	
	@Override
	public XSDType getType() {
	    return XSDType.DOCUMENTATION;
	}

	@Override
	public Void doTransform(Schema schema, XSDTransformerContext context) {
	    Visitor<Documentation> annotatingEle = getVisitor();
	    // Without a visitor there is nowhere to deliver the result, so nothing is built.
	    if (annotatingEle == null){
	        return null;
	    }
	    // Each missing attribute stays null rather than failing, so a bare documentation element
	    // yields a Documentation with all three fields null.
	    String source = null;
	    if(hasAttribute(XSDAttributeNames.SOURCE)) {
	        source = getAttributeValue(XSDAttributeNames.SOURCE);
	    }
	    
	    String lang = null;
	    if (hasAttribute(XSDAttributeNames.XML_LANG)) {
	        lang = getAttributeValue(XSDAttributeNames.XML_LANG);
	    }
	    
	    String content = null;
	    if(hasAttribute(XSDAttributeNames.DOCUMENTATION_CONTENTS)) {
	        content = getAttributeValue(XSDAttributeNames.DOCUMENTATION_CONTENTS);
	    }
	    annotatingEle.visit(new Documentation(source, lang, content));
        return null;
	}

}
