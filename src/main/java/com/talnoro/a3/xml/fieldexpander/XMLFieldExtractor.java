/*
 * Parses an XML string with a SAX parser and builds a tree of MessageFieldNode objects for its
 * elements, attributes, text, CDATA sections, comments, processing instructions and doctype. The
 * constructor fixes the schema, node factory and options. process() configures the parser and
 * drives the inner handler; afterwards getRootNode() returns the tree, or getError() returns the
 * exception that ended the run. The handler keeps a stack of open element nodes, plus parallel
 * stacks for xml:space preservation and for whether an entity was seen. It buffers character data
 * and only turns it into a text node when a child, comment, instruction, CDATA section or element
 * end arrives, so child order matches the document. Every created node goes through
 * X_initialiseNode, which can switch off validation actions.
 */
package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.spi.xml.XMLSchemaSourceConstants;
import com.talnoro.type.NativeTypes;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xerces.jaxp.SAXParserFactoryImpl;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.SAXNotRecognizedException;
import org.xml.sax.SAXNotSupportedException;
import org.xml.sax.SAXParseException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Construct it, call process() once, then read getRootNode() or getError(). Parse failures are
 * recorded rather than thrown, so callers must check getError().
 */
public class XMLFieldExtractor
{
    /**
     * Set only when parse() returns without an exception; stays null otherwise.
     */
    private MessageFieldNode m_rootNode;
    /**
     * Holds the exception that ended process(); null after a successful run.
     */
    private Throwable m_error;

    private final Schema m_schema;
    private final String m_inputXML;
    /**
     * Used only as a factory through createNewNode(); it is not the root of the result. It is the
     * caller's start node when one is given, otherwise a fresh node from
     * MessageFieldNodes.create().
     */
    private final MessageFieldNode m_nodeFactory;
    private final boolean m_enabledValidationActions;
    private final boolean m_setValue;
    private final EmptyTextNodeStrategy m_emptyTextNodeStrategy;
    private final boolean m_coalescing;
    private final boolean m_preserveXMLSpace;
    /**
     * One-element array used as an output flag. The handler sets index 0 to true when any element
     * carries xsi:nil="true", and nothing here resets it to false.
     */
    private final boolean[] m_sendNull;

    public XMLFieldExtractor(Schema schema, String inputXML, MessageFieldNode startNode,
                             boolean enabledValidationActions, boolean setValue,
                             EmptyTextNodeStrategy emptyTextNodeStrategy, boolean coalescing,
                             boolean preserveXMLSpace, boolean[] sendNull)
    throws IOException
    {
        // Length must be exactly 1 because the handler writes only index 0. A null array fails
        // here with NullPointerException.
        if(sendNull.length != 1){
            throw new IllegalArgumentException();
        }
        // With no schema given, the XML schema registered with the static provider is used. If
        // none is registered, construction fails with IllegalStateException.
        if (schema == null)
        {
            schema = StaticSchemaProvider.getSchemaProvider().getSchema(XMLSchemaSourceConstants.XML_SCHEMA_TYPE.text());
            if (schema == null) throw new IllegalStateException("schema can not be null");
        }
        m_schema = schema;
        // XML allows nothing before an XML declaration, so trimming keeps leading whitespace from
        // turning into a fatal parse error.
        m_inputXML = inputXML.trim();

        if (startNode != null)
        {
            m_nodeFactory = startNode;
        }
        else
        {
            m_nodeFactory = MessageFieldNodes.create();
        }
        m_enabledValidationActions = enabledValidationActions;
        m_setValue = setValue;
        m_emptyTextNodeStrategy = emptyTextNodeStrategy;
        m_coalescing = coalescing;
        m_preserveXMLSpace = preserveXMLSpace;
        m_sendNull = sendNull;
    }

    public void process()
    {
        // The Xerces implementation is created directly, and it recognises the apache.org feature
        // URIs set below. Another reader could reject them, which ends the run with
        // SAXNotRecognizedException stored in m_error.
        SAXParserFactory parserFactory = new SAXParserFactoryImpl();
        try
        {
            parserFactory.setValidating(false);
            parserFactory.setFeature(XMLConstants.FEATURE_SECURE_PROCESSING, true);
            SAXParser parser = parserFactory.newSAXParser();
            ExtractionHandler handler = new ExtractionHandler();

            // check that parser supports Lexical handler extensions
            XMLReader xr = parser.getXMLReader();
            try
            {
                // Registering the handler as lexical handler routes comments, CDATA boundaries,
                // entity boundaries and the DTD start to it; without this those callbacks never
                // fire.
                xr.setProperty("http://xml.org/sax/properties/lexical-handler",
                                handler);
                xr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd",
                              false);
                xr.setFeature("http://xml.org/sax/features/external-general-entities", false);
                xr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);

                // Reporting character and built-in references fires startEntity, which marks the
                // element as containing an entity. That keeps whitespace such as &#10; from being
                // discarded as ignorable.
                xr.setFeature("http://apache.org/xml/features/scanner/notify-char-refs", true);
                xr.setFeature("http://apache.org/xml/features/scanner/notify-builtin-refs", true);
                // Lets Xerces keep scanning after a fatal error that ExtractionHandler.fatalError
                // swallows (unbound prefix messages) instead of stopping at the first one.
                xr.setFeature("http://apache.org/xml/features/continue-after-fatal-error", true);
                xr.setFeature("http://xml.org/sax/features/namespaces", true);
                // Makes xmlns declarations arrive as ordinary attributes. They then become
                // attribute nodes, and X_createElementNode can find and drop an xsi declaration
                // that only an xsi:nil used.
                xr.setFeature("http://xml.org/sax/features/namespace-prefixes", true);
            }
            catch (SAXNotRecognizedException e)
            {
                this.m_error = e;
                return;
            }
            catch (SAXNotSupportedException e)
            {
                this.m_error = e;
                return;
            }

            // The inherited DefaultHandler DTDHandler methods do nothing. The doctype node itself
            // comes from startDTD through the lexical handler.
            xr.setDTDHandler(handler);

            InputSource src = new InputSource(new StringReader(this.m_inputXML));
            parser.parse(src, handler);

            // This is the outermost element recorded when the element stack emptied, or null if no
            // element was closed.
            this.m_rootNode = handler.getRootNode();
        }
        catch (SAXException e)
        {
            this.m_error = e;
        }
        catch (ParserConfigurationException e)
        {
            this.m_error = e;
        }
        catch (IOException e)
        {
            this.m_error = e;
        }
    }

    public MessageFieldNode getRootNode()
    {
        return this.m_rootNode;
    }

    public Throwable getError()
    {
        return this.m_error;
    }

    /**
     * Called for every node created during the parse. When validation actions are disabled, each
     * VALIDATE action in the node's action group is switched off.
     */
    private void X_initialiseNode(MessageFieldNode node)
    {
        if (m_enabledValidationActions == false)
        {
            for (FieldAction fa : node.getFieldActionGroup().getActionsOfType(FieldAction.VALIDATE))
            {
                fa.setEnabled(false);
            }
        }
    }

    /**
     * Event order drives the tree. startElement flushes pending text, then pushes a new element
     * node attached to the current top. endElement turns the element's remaining text into a node
     * and pops it. Comments, processing instructions and CDATA attach to whatever node is on top
     * of the element stack.
     */
    private class ExtractionHandler extends DefaultHandler
    implements LexicalHandler
    {
        private static final String XML_SCHEMA_INSTANCE = "http://www.w3.org/2001/XMLSchema-instance";

        /**
         * The top is the parent for new nodes. Before the first element, a doctype node from
         * startDTD can sit here until the root element adopts it.
         */
        private final Stack<MessageFieldNode> m_elementStack = new Stack<MessageFieldNode>();
        /**
         * Holds one entry per open element, pushed in X_createElementNode and popped in
         * endElement.
         */
        private final Stack<Boolean> m_preserveSpaceStack = new Stack<Boolean>();
        /**
         * The base entry pushed in the constructor means there is always an entry to peek or
         * replace, even for entities or text outside any element. Each open element adds its own
         * entry on top.
         */
        private final Stack<Boolean> m_containsEntityStack = new Stack<Boolean>();
        private MessageFieldNode m_root;
        private final StringBuilder m_textBuffer = new StringBuilder();
        /**
         * Non-null only between startCDATA and endCDATA when not coalescing; it diverts characters
         * away from m_textBuffer. When coalescing, CDATA content simply joins the ordinary text
         * buffer.
         */
        private StringBuilder m_cdataBuffer = null;

        private ExtractionHandler()
        {
            m_containsEntityStack.push(false);
        }

        public MessageFieldNode getRootNode()
        {
            return this.m_root;
        }

        @Override
        public void startElement(String uri, String localName, String rawName,
                        Attributes attributes)
        {
            // when we encounter a child element we need to save
            // any text information we have
            X_flushTextNode();

            // The new element starts with no entity seen. startEntity flips this top entry when a
            // reference occurs in the element's content.
            m_containsEntityStack.push(false);

            // now we can create a node for the element itself
            X_createElementNode(rawName, attributes);
        }

        @Override
        public void characters(char[] ch, int offset, int length)
        {
            if (m_cdataBuffer != null)
            {
                m_cdataBuffer.append(ch, offset, length);
            }
            else
            {
                m_textBuffer.append(ch, offset, length);
            }
        }

        @Override
        public void endElement(String uri, String localName, String rawName)
        {
            // Ignores an end event that has no open element to match, rather than failing on an
            // empty stack.
            if (m_elementStack.isEmpty())
            {
                return;
            }

            // Peeked rather than popped so that the X_flushTextNode call below still attaches
            // leftover text to this element; it is popped near the end.
            MessageFieldNode child = m_elementStack.peek();

            boolean preserveSpace = m_preserveSpaceStack.pop().booleanValue();

            // An element counts as a leaf when none of its children reports isMessage(). For a
            // leaf, the buffered text is handled here without the whitespace filter in
            // isIgnoreable.
            boolean isLeafNode = true;
            for(MessageFieldNode node : child.getChildren())
            {
                if(node.isMessage())
                {
                    isLeafNode = false;
                    break;
                }
            }

            if(isLeafNode)
            {
                String contents = null;
                if (preserveSpace == false)
                {
                    contents = m_textBuffer.toString().trim();
                }
                else
                {
                    contents = m_textBuffer.toString();
                }

                // Example: "<a>  </a>" without preservation trims to "". No text node is added
                // unless the element has no text child yet and the strategy asks for one; that
                // node gets "" rather than null, so it is not marked null. With preservation on,
                // the two spaces become a text node.
                if(!"".equals(contents))
                {
                    X_createTextNode(contents, child);
                }
                else if (X_hasTextNode(child) == false
                                && m_emptyTextNodeStrategy != null
                                && m_emptyTextNodeStrategy.appendEmptyTextNode(child))
                {
                    X_createTextNode(contents, child);
                }

                clearBuffer(m_textBuffer);
            }
            else
            {
                // if we've got any text left over that
                // hasn't been wrapped in a text node make it so
                X_flushTextNode();
            }

            m_containsEntityStack.pop();

            m_elementStack.pop();
            // The stack empties only when the outermost element closes, so that element becomes
            // the root.
            if (m_elementStack.isEmpty())
            {
                m_root = child;
            }
        }

        private boolean X_hasTextNode(MessageFieldNode node)
        {
            // Any text child makes this return true; scanning from the last child finds one that
            // was just added sooner.
            for (MessageFieldNode child : Lists.reverse(node.getChildren()))
            {
                if (X_isTextNode(child))
                {
                    return true;
                }
            }
            return false;
        }

        private boolean X_isTextNode(MessageFieldNode child)
        {
            return "xml.Text".equals(child.getMetaType());
        }

        @Override
        public void processingInstruction(String target, String data)
        {
            // once again we must first save off any text node information
            X_flushTextNode();

            // there should always be some element node to add this one to
            // but we'll check just in case
            if (!m_elementStack.isEmpty())
            {
                // Before the root element opens, the top can be the doctype node, which then
                // becomes this node's parent. With an empty stack the instruction is dropped.
                MessageFieldNode obj = m_elementStack.peek();
                X_createProcessingInstructionNode(target, data, obj);
            }
        }

        @Override
        public void comment(char ch[], int start, int length) throws SAXException
        {
            // there should always be some element node to add this one to
            // but we'll check just in case
            if (!m_elementStack.isEmpty())
            {
                // once again we must first save off any text node information
                X_flushTextNode();

                // Comments seen while the stack is empty, such as those before the root when there
                // is no doctype, are dropped.
                MessageFieldNode obj = m_elementStack.peek();
                X_createCommentNode(String.copyValueOf(ch, start, length), obj);
            }
        }

        public void startCDATA() throws SAXException
        {
            if (!m_coalescing)
            {
                m_cdataBuffer = new StringBuilder();
            }
        }

        public void endCDATA() throws SAXException
        {
            if (!m_coalescing)
            {
                // Flushing first keeps text that came before the CDATA section ahead of the CDATA
                // node in the child order.
                X_flushTextNode();
                X_createCDataNode(m_cdataBuffer.toString(), m_elementStack.peek());
                m_cdataBuffer = null;
            }
        }

        /**
         * Replaces the current element's flag with true, and it stays true until the element ends;
         * endEntity does not clear it. Example: in "<a><b/>&#10;</a>", character-reference
         * notification calls this, so the newline survives isIgnoreable and becomes a text node of
         * a.
         */
        public void startEntity(java.lang.String name) throws SAXException
        {
            m_containsEntityStack.pop();
            m_containsEntityStack.push(true);
        }

        public void endEntity(java.lang.String name) throws SAXException
        {
            // at present we do nothing
        }

        /**
         * Builds the external-id text stored as the doctype node's contents. Public id "p" with
         * system id "s" gives PUBLIC "p" "s". System id "s" alone gives SYSTEM "s". Neither gives
         * just SYSTEM.
         */
        public void startDTD(String name, String publicId, String systemId)
                        throws SAXException
        {
            StringBuffer buf = new StringBuffer();

            if (publicId != null)
            {
                buf.append("PUBLIC");
            }
            else
            {
                buf.append("SYSTEM");
            }

            if (publicId != null)
            {
                buf.append(" \"" + publicId + "\"");
            }
            if (systemId != null)
            {
                buf.append(" \"" + systemId + "\"");
            }

            X_createDocTypeNode(name, buf.toString());
        }

        public void endDTD() throws SAXException
        {
            // do nothing as of yet
        }

        /**
         * Every non-element node is built here. Its assocDef is the child of the schema's
         * xml.Element definition whose meta info matches metaType. The value is set only when
         * m_setValue is on, but the expression is always set. Null contents mark the node as null,
         * as for the text node added for xsi:nil.
         */
        private MessageFieldNode X_createLeafNode(String name, String contents, String metaType)
        {
            MessageFieldNode node = m_nodeFactory.createNewNode();
            X_initialiseNode(node);
            if (name != null)
            {
                node.setName(name);
            }

            node.setMetaType(metaType);

            node.setSchemaName(m_schema.getName());

            // link the node's assocDef to the schema definition
            Definition d = m_schema.getDefinitions().getChild("xml.Element");
            if (d != null)
            {
                node.setAssocDef(d.getChildByMetaInfo(metaType));
            }

            if (m_setValue)
            {
                node.setValue(contents, NativeTypes.STRING.getInstance());
            }
            node.setIsNull((contents == null));
            node.setExpression(contents, NativeTypes.STRING.getInstance());
            return node;
        }

        /**
         * Element nodes carry MESSAGE type with a null value and expression. Their assocDef is the
         * xml.Element child of the schema's xml.Element definition.
         */
        private MessageFieldNode X_createElementNode(String name)
        {
            MessageFieldNode node = m_nodeFactory.createNewNode();
            X_initialiseNode(node);
            node.setName(name);
            node.setMetaType("xml.Element");

            node.setSchemaName(m_schema.getName());

            if (m_setValue)
            {
                node.setValue(null, NativeTypes.MESSAGE.getInstance());
            }
            node.setExpression(null, NativeTypes.MESSAGE.getInstance());

            // link the node's assocDef to the schema definition
            Definition d = m_schema.getDefinitions().getChild("xml.Element");
            if (d != null)
            {
                node.setAssocDef(d.getChild("xml.Element"));
            }

            return node;
        }

        private void X_createElementNode(String name, Attributes attributes)
        {
            MessageFieldNode node = X_createElementNode(name);

            // if the node on top of the stack is a doc type, take it off
            // the stack and make it the first child of this node

            if (m_elementStack.empty() == false)
            {
                MessageFieldNode tmpNode = m_elementStack.peek();
                if (tmpNode.getMetaType() != null && tmpNode.getMetaType().equals("xml.Doc Type"))
                {
                    tmpNode = m_elementStack.pop();
                    node.addChild(tmpNode, 0);
                }
            }

            boolean addedPreserveMode = false;
            Map<String, MessageFieldNode> instanceDeclarations = new HashMap<>();
            Set<String> instancePrefixUses = new HashSet<>();

            String nilPrefix = null;

            int attributeCount = attributes.getLength();
            for (int i = 0; i < attributeCount; i++)
            {
                String attributeValue = attributes.getValue(i);
                String attributeQName = attributes.getQName(i);

                // An explicit xml:space sets this element's own flag. Any value other than
                // "preserve", such as "default", pushes false.
                if ("xml:space".equals(attributeQName))
                {
                    m_preserveSpaceStack.push("preserve".equals(attributeValue));
                    addedPreserveMode = true;
                }
                else if (X_isXsiNil(attributes, i))
                {
                    nilPrefix = X_getAttributePrefix(attributeQName);
                    m_sendNull[0] = true;
                    continue;
                }
                else if (X_isInXsiNamespace(attributes, i))
                {
                    // Any other xsi-namespace attribute records its prefix, which keeps the
                    // declaration for that prefix.
                    instancePrefixUses.add(X_getAttributePrefix(attributeQName));
                }

                MessageFieldNode attrNode = X_createAttributeNode(attributeQName, attributeValue);
                if(attrNode != null)
                {
                    if (attributeQName.startsWith("xmlns") && XML_SCHEMA_INSTANCE.equals(attributeValue))
                    {
                        // Keys line up with X_getAttributePrefix: "xmlns:xsi" gives "xsi", and a
                        // bare "xmlns" gives "".
                        String prefix = X_getDeclarationPrefix(attributeQName);
                        instanceDeclarations.put(prefix, attrNode);
                    }
                    else if (X_isXsiType(attributes, i))
                    {
                        // xsi:type values are typed as QName so they are read as qualified names
                        // rather than plain strings.
                        attrNode.setType(NativeTypes.QNAME.getInstance());
                        attrNode.setAssocDef("#QName");
                    }

                    node.addChild(attrNode);
                }
            }
            // A nil element gets a single null text node. The xsi declaration is then removed only
            // when no other attribute uses that prefix. Example: <a xmlns:xsi="…instance"
            // xsi:nil="true"/> keeps no xsi declaration, but adding xsi:type="t" keeps it.
            if (nilPrefix != null)
            {
                X_createTextNode(null, node);
                if (instancePrefixUses.contains(nilPrefix) == false)
                {
                    for (Map.Entry<String, MessageFieldNode> prefix : instanceDeclarations.entrySet())
                    {
                        if (nilPrefix.equals(prefix.getKey()))
                        {
                            MessageFieldNode value = prefix.getValue();
                            value.remove();
                            break;
                        }
                    }
                }
            }

            // Without xml:space, the element inherits its parent's flag. The outermost element
            // takes the configured default.
            if (addedPreserveMode == false)
            {
                if (m_preserveSpaceStack.size() == 0)
                {
                    m_preserveSpaceStack.push(m_preserveXMLSpace);
                }
                else
                {
                    m_preserveSpaceStack.push(m_preserveSpaceStack.peek());
                }
            }

            if (!m_elementStack.isEmpty())
            {
                // Attached to its parent before being pushed, so the parent is the element opened
                // just before it that is still open.
                m_elementStack.peek().addChild(node);
            }
            m_elementStack.push(node);
        }

        /**
         * Example: "xmlns:ns" gives "ns", and "xmlns" gives "".
         */
        private String X_getDeclarationPrefix(String attributeQName)
        {
            int colonIndex = attributeQName.indexOf(':');
            if (colonIndex != -1)
            {
                return attributeQName.substring(colonIndex + 1);
            }
            return "";
        }

        /**
         * Example: "xsi:nil" gives "xsi", and an unprefixed "nil" gives "".
         */
        private String X_getAttributePrefix(String attributeQName)
        {
            int indexOf = attributeQName.indexOf(':');
            if (indexOf != -1)
            {
                return attributeQName.substring(0, indexOf);
            }
            return "";
        }

        private boolean X_isXsiNil(Attributes attributes, int i)
        {
            if ("nil".equals(attributes.getLocalName(i)) &&
                            X_isInXsiNamespace(attributes, i) &&
                            "true".equals(attributes.getValue(i)))
            {
                return true;
            }
            return false;
        }

        private boolean X_isXsiType(Attributes attributes, int i)
        {
            if (X_isInXsiNamespace(attributes, i) && "type".equals(attributes.getLocalName(i)))
            {
                return true;
            }
            return false;
        }

        private boolean X_isInXsiNamespace(Attributes attributes, int i)
        {
            return XML_SCHEMA_INSTANCE.equals(attributes.getURI(i));
        }

        /**
         * Called before any node that could follow pending text in child order. The stack is
         * peeked only for text that is not ignorable.
         */
        private void X_flushTextNode()
        {
            if (!isIgnoreable(m_textBuffer))
            {
                MessageFieldNode obj = m_elementStack.peek();
                X_createTextNode(m_textBuffer.toString(), obj);
            }
            // by now the current buffer of text has been dealt with
            // and so we can clear it and start reading any further text
            // into it
            clearBuffer(m_textBuffer);
        }

        private void clearBuffer(StringBuilder buf)
        {
            buf.delete(0, buf.length());
        }

        /**
         * Empty or whitespace-only text is ignorable unless the current element has seen an
         * entity. Example: indentation "\n  " is dropped, but a newline written as &#10; is kept.
         */
        private boolean isIgnoreable(StringBuilder stringBuilder)
        {
            if (stringBuilder.length() == 0)
            {
                return true;
            }

            if ((stringBuilder.toString()).matches("\\s*"))
            {
                // if we're in an entity, then do not delete the newline
                if (!m_containsEntityStack.peek())
                {
                    return true;
                }
            }
            return false;
        }

        private void X_createTextNode(String contents, MessageFieldNode obj)
        {
            if (obj != null)
            {
                MessageFieldNode node = X_createLeafNode(null, contents, "xml.Text");
                obj.addChild(node);
            }
        }

        private void X_createCDataNode(String contents, MessageFieldNode obj)
        {
            if (obj != null)
            {
                MessageFieldNode node = X_createLeafNode(null, contents, "xml.CData");
                obj.addChild(node);
            }
        }

        private MessageFieldNode X_createAttributeNode(String name, String value)
        {
            return X_createLeafNode(name, value, "xml.Attribute");
        }

        private void X_createDocTypeNode(String name, String pubSysText)
        {
            if (name != null)
            {
                MessageFieldNode node = X_createLeafNode(name, pubSysText, "xml.Doc Type");
                m_elementStack.push(node);
            }
        }

        private void X_createCommentNode(String contents, MessageFieldNode obj)
        {
            if (obj != null)
            {
                MessageFieldNode node = X_createLeafNode(null, contents, "xml.Comment");
                obj.addChild(node);
            }
        }

        private void X_createProcessingInstructionNode(String target, String data, MessageFieldNode obj)
        {
            if (obj != null)
            {
                MessageFieldNode node = X_createLeafNode(target, data, "xml.Processing Instruction");
                obj.addChild(node);
            }
        }

        /**
         * Namespace-binding errors are recognised by their message text and swallowed. Together
         * with continue-after-fatal-error, the parse then goes on with the prefixed names as they
         * stand. Any other fatal error is rethrown and ends up in m_error through process().
         */
        @Override
        public void fatalError (SAXParseException e) throws SAXException
        {
            String message = e.getMessage();
            //Swallow prefix is not bound errors.
            if ((message.startsWith("The prefix ") && message.endsWith(" is not bound.")) ||
                            (message.endsWith("Prefixed namespace bindings may not be empty.")))
            {
                return;
            }
            //Standard processing when not swallowing exceptions.
            throw e;
        }
    }
}
