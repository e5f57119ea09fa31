/*
 * Turns a DTD into the text of an equivalent XML Schema, so that DTDSchemaSource can hand it to the
 * XSD code. Every element declaration becomes a global element, so any of them can be chosen as a
 * root. Content models map to sequences and choices of element references, attribute lists to
 * attributes with the matching built-in types, enumerations and defaults.
 */
package com.talnoro.schema.spi.dtd;

import com.talnoro.utils.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.xerces.impl.dtd.DTDGrammar;
import org.apache.xerces.impl.dtd.XMLAttributeDecl;
import org.apache.xerces.impl.dtd.XMLContentSpec;
import org.apache.xerces.impl.dtd.XMLElementDecl;
import org.apache.xerces.impl.dtd.XMLSimpleType;
import org.apache.xerces.parsers.XMLGrammarPreparser;
import org.apache.xerces.xni.grammars.XMLGrammarDescription;
import org.apache.xerces.xni.parser.XMLInputSource;

/**
 * Translates DTD grammars into XML Schema text.
 */
final class DTDToXSDTranslator {

    /**
     * Prefix for the group tags written in particle; the schema element written at the top binds
     * it to the XML Schema namespace.
     */
    private static final String XS = "xs:";

    private final DTDGrammar m_grammar;
    /**
     * Collects the whole schema text; translate builds each instance for one grammar and uses it
     * once.
     */
    private final StringBuilder m_out = new StringBuilder();

    private DTDToXSDTranslator(DTDGrammar grammar) {
        m_grammar = grammar;
    }

    /**
     * Reads the DTD from the stream and returns the XML Schema text for it.
     *
     * @param systemId the location of the DTD, against which its external entities resolve
     */
    static String translate(InputStream in, String systemId) throws IOException {
        XMLGrammarPreparser preparser = new XMLGrammarPreparser();
        // Registers the parser's default DTD loader. preparseGrammar then reads the whole DTD,
        // using the system id as both the literal and the base id so that relative external
        // entities resolve against it.
        preparser.registerPreparser(XMLGrammarDescription.XML_DTD, null);
        DTDGrammar grammar = (DTDGrammar) preparser.preparseGrammar(XMLGrammarDescription.XML_DTD,
                new XMLInputSource(null, systemId, systemId, in, null));
        return new DTDToXSDTranslator(grammar).schema();
    }

    private String schema() {
        m_out.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        m_out.append("<xs:schema xmlns:xs=\"http://www.w3.org/2001/XMLSchema\">\n");
        XMLElementDecl decl = new XMLElementDecl();
        // Walks the element declarations in grammar order, reusing one declaration buffer that
        // getElementDecl refills; an index it reports false for is skipped.
        for (int i = m_grammar.getFirstElementDeclIndex(); i >= 0; i = m_grammar.getNextElementDeclIndex(i)) {
            if (m_grammar.getElementDecl(i, decl)) {
                element(i, decl);
            }
        }
        m_out.append("</xs:schema>\n");
        return m_out.toString();
    }

    private void element(int index, XMLElementDecl decl) {
        String name = decl.name.rawname;
        int contentSpec = m_grammar.getContentSpecIndex(index);
        boolean hasAttributes = m_grammar.getFirstAttributeDeclIndex(index) >= 0;

        // Text-only elements without attributes become plain strings.
        if ((decl.type == XMLElementDecl.TYPE_MIXED || decl.type == XMLElementDecl.TYPE_SIMPLE) && contentSpec < 0 && !hasAttributes) {
            // For example <!ELEMENT title (#PCDATA)> becomes a global element of type xs:string.
            m_out.append(" <xs:element name=\"").append(name).append("\" type=\"xs:string\"/>\n");
            return;
        }

        m_out.append(" <xs:element name=\"").append(name).append("\">\n");
        // This is the same text-only content, but with attributes: XML Schema then needs a complex
        // type whose simple content extends xs:string to carry them.
        if ((decl.type == XMLElementDecl.TYPE_MIXED || decl.type == XMLElementDecl.TYPE_SIMPLE) && contentSpec < 0) {
            // text with attributes
            m_out.append("  <xs:complexType>\n   <xs:simpleContent>\n    <xs:extension base=\"xs:string\">\n");
            attributes(index);
            m_out.append("    </xs:extension>\n   </xs:simpleContent>\n  </xs:complexType>\n");
        } else {
            // ANY as well as mixed content allows text between the child elements.
            boolean mixed = decl.type == XMLElementDecl.TYPE_MIXED || decl.type == XMLElementDecl.TYPE_ANY;
            m_out.append(mixed ? "  <xs:complexType mixed=\"true\">\n" : "  <xs:complexType>\n");
            if (decl.type == XMLElementDecl.TYPE_ANY) {
                m_out.append("   <xs:sequence>\n    <xs:any minOccurs=\"0\" maxOccurs=\"unbounded\" processContents=\"lax\"/>\n   </xs:sequence>\n");
            } else if (decl.type == XMLElementDecl.TYPE_MIXED) {
                // (#PCDATA|a|b)*: any number of the named elements between the text
                m_out.append("   <xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\">\n");
                // flatten lists the members of the binary choice tree and drops the null leaf
                // standing for #PCDATA, so (#PCDATA|a|b)* yields references to a and b.
                for (int leaf : flatten(contentSpec, XMLContentSpec.CONTENTSPECNODE_CHOICE)) {
                    particle(leaf, "", "    ");
                }
                m_out.append("   </xs:choice>\n");
            } else if (decl.type == XMLElementDecl.TYPE_CHILDREN) {
                XMLContentSpec spec = spec(contentSpec);
                // A top-level sequence or choice is written as the type's own model group.
                // Anything else, such as a single child with an occurrence operator, is wrapped in
                // a sequence, because a complex type cannot hold an element particle directly.
                if (spec.type == XMLContentSpec.CONTENTSPECNODE_SEQ || spec.type == XMLContentSpec.CONTENTSPECNODE_CHOICE) {
                    particle(contentSpec, "", "   ");
                } else {
                    m_out.append("   <xs:sequence>\n");
                    particle(contentSpec, "", "    ");
                    m_out.append("   </xs:sequence>\n");
                }
            }
            // Attributes come after the content model, the order XML Schema requires inside a
            // complex type.
            attributes(index);
            m_out.append("  </xs:complexType>\n");
        }
        m_out.append(" </xs:element>\n");
    }

    /**
     * Writes one content particle; occurrence operators become minOccurs/maxOccurs on the particle
     * they apply to.
     */
    private void particle(int index, String occurs, String indent) {
        XMLContentSpec spec = spec(index);
        switch (spec.type) {
        case XMLContentSpec.CONTENTSPECNODE_LEAF:
            m_out.append(indent).append("<xs:element ref=\"").append(spec.value).append('"').append(occurs).append("/>\n");
            break;
        case XMLContentSpec.CONTENTSPECNODE_ZERO_OR_ONE:
            // The operator's one operand is in value[0] and its occurrence attributes go onto that
            // operand, so (a)? writes a reference to a with minOccurs 0. An operand that is a
            // group gets them on its opening tag.
            particle(((int[]) spec.value)[0], " minOccurs=\"0\"", indent);
            break;
        case XMLContentSpec.CONTENTSPECNODE_ZERO_OR_MORE:
            particle(((int[]) spec.value)[0], " minOccurs=\"0\" maxOccurs=\"unbounded\"", indent);
            break;
        case XMLContentSpec.CONTENTSPECNODE_ONE_OR_MORE:
            particle(((int[]) spec.value)[0], " maxOccurs=\"unbounded\"", indent);
            break;
        case XMLContentSpec.CONTENTSPECNODE_SEQ:
        case XMLContentSpec.CONTENTSPECNODE_CHOICE:
            String group = spec.type == XMLContentSpec.CONTENTSPECNODE_SEQ ? "sequence" : "choice";
            m_out.append(indent).append('<').append(XS).append(group).append(occurs).append(">\n");
            // Flattening makes a,b,c one sequence of three members rather than nested sequences.
            // Members are indented one space deeper and carry no occurrence attributes of their
            // own unless they are operator nodes.
            for (int child : flatten(index, spec.type)) {
                particle(child, "", indent + " ");
            }
            m_out.append(indent).append("</").append(XS).append(group).append(">\n");
            break;
        default:
            // Any other node type becomes a lax wildcard that keeps the occurrence attributes.
            m_out.append(indent).append("<xs:any processContents=\"lax\"").append(occurs).append("/>\n");
        }
    }

    /**
     * The grammar keeps sequences and choices as binary trees: this lists the members of the whole
     * group in document order.
     */
    private List<Integer> flatten(int index, short groupType) {
        List<Integer> members = new ArrayList<Integer>();
        XMLContentSpec spec = spec(index);
        // While the node is of the group's own type, both halves are flattened, left first, so
        // document order holds; a nested group of the other type stays whole as one member.
        if (spec.type == groupType) {
            members.addAll(flatten(((int[]) spec.value)[0], groupType));
            // The second half is read only when it is an array holding a non-negative index, so a
            // node without one contributes just its first half.
            if (spec.otherValue instanceof int[] && ((int[]) spec.otherValue)[0] >= 0) {
                members.addAll(flatten(((int[]) spec.otherValue)[0], groupType));
            }
        } else if (spec.type != XMLContentSpec.CONTENTSPECNODE_LEAF || spec.value != null) {
            // a null leaf stands for #PCDATA
            members.add(index);
        }
        return members;
    }

    private XMLContentSpec spec(int index) {
        // Each call creates a new spec object, because particle and flatten recurse while still
        // reading their own spec, and a shared buffer would be overwritten.
        XMLContentSpec spec = new XMLContentSpec();
        m_grammar.getContentSpec(index, spec);
        return spec;
    }

    private void attributes(int elementIndex) {
        // getAttributeDecl refills this one buffer on each pass; all its fields are read before
        // the next pass.
        XMLAttributeDecl decl = new XMLAttributeDecl();
        for (int i = m_grammar.getFirstAttributeDeclIndex(elementIndex); i >= 0; i = m_grammar.getNextAttributeDeclIndex(i)) {
            m_grammar.getAttributeDecl(i, decl);
            String name = decl.name.rawname;
            // namespace declarations and prefixed names have no place in a no-namespace schema
            if (name.startsWith("xmlns") || name.indexOf(':') >= 0) {
                continue;
            }
            XMLSimpleType type = decl.simpleType;
            m_out.append("   <xs:attribute name=\"").append(name).append('"');
            String builtIn = builtInType(type);
            // Only enumerated and notation attributes lack a built-in type; they get an inline
            // restriction below instead of a type attribute.
            if (builtIn != null) {
                m_out.append(" type=\"xs:").append(builtIn).append('"');
            }
            // #REQUIRED becomes use="required" and #FIXED becomes a fixed value. Any other
            // attribute with a default value gets default, and one with neither gets no
            // constraint.
            if (type.defaultType == XMLSimpleType.DEFAULT_TYPE_REQUIRED) {
                m_out.append(" use=\"required\"");
            } else if (type.defaultType == XMLSimpleType.DEFAULT_TYPE_FIXED) {
                m_out.append(" fixed=\"").append(XMLUtils.escapeXML(type.defaultValue, false)).append('"');
            } else if (type.defaultValue != null) {
                m_out.append(" default=\"").append(XMLUtils.escapeXML(type.defaultValue, false)).append('"');
            }
            if (builtIn != null) {
                m_out.append("/>\n");
            } else {
                // Enumerated values restrict xs:NMTOKEN with one escaped facet each, so (yes|no)
                // gives two enumeration values.
                m_out.append(">\n    <xs:simpleType>\n     <xs:restriction base=\"xs:NMTOKEN\">\n");
                for (String value : type.enumeration) {
                    m_out.append("      <xs:enumeration value=\"").append(XMLUtils.escapeXML(value, false)).append("\"/>\n");
                }
                m_out.append("     </xs:restriction>\n    </xs:simpleType>\n   </xs:attribute>\n");
            }
        }
    }

    /**
     * @return the XML Schema built-in type of a DTD attribute type, or null for an enumerated type
     */
    private static String builtInType(XMLSimpleType type) {
        // The list flag picks the plural type: an IDREFS attribute maps to IDREFS, and a single
        // IDREF maps to IDREF.
        switch (type.type) {
        case XMLSimpleType.TYPE_ID:
            return "ID";
        case XMLSimpleType.TYPE_IDREF:
            return type.list ? "IDREFS" : "IDREF";
        case XMLSimpleType.TYPE_ENTITY:
            return type.list ? "ENTITIES" : "ENTITY";
        case XMLSimpleType.TYPE_NMTOKEN:
            return type.list ? "NMTOKENS" : "NMTOKEN";
        case XMLSimpleType.TYPE_ENUMERATION:
        case XMLSimpleType.TYPE_NOTATION:
            return null;
        default:
            // Every other type, CDATA among them, maps to string.
            return "string";
        }
    }
}
