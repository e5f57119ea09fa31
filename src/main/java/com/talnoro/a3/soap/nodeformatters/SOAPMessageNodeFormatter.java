package com.talnoro.a3.soap.nodeformatters;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.NameExtractor;
import com.talnoro.a3.a3utils.nodeformatters.ApplyFormatterSchemaAndRoot;
import com.talnoro.a3.a3utils.nodeprocessing.NodeDecompileContext;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorSession;
import com.talnoro.a3.a3utils.nodeprocessing.api.AbstractNodeProcessor;
import com.talnoro.a3.a3utils.nodeprocessing.api.INodeProcessorConfiguration;
import com.talnoro.a3.a3utils.wsplugins.WSPluginManager;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityExtension;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.soap.SOAPPluginManager;
import com.talnoro.config.Config;
import com.talnoro.identity.AuthenticationManager;
import com.talnoro.identity.IdentityStoreResource;
import com.talnoro.lang.ThrowingFunction;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.context.TagReplacingProcessingContext;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.throwable.GHException;
import com.talnoro.utils.xml.XMLUtils;
import com.talnoro.wsSecurity.KeyStoreType;
import com.talnoro.wsSecurity.KeyStoreUtil;
import com.talnoro.wsSecurity.KeystoreURLTransformer;
import com.talnoro.wsSecurity.SecurityInfo;
import com.talnoro.wsSecurity.WSSecurityActionProcessor;
import com.talnoro.wsSecurity.action.CryptoSecurityAction;
import com.talnoro.wsSecurity.action.DecryptAction;
import com.talnoro.wsSecurity.action.SecurityAction;
import com.talnoro.wsSecurity.action.ValidateSignatureAction;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;
import com.ibm.icu.text.MessageFormat;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.soap.MessageFactory;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPException;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPFault;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import org.apache.wss4j.common.crypto.Crypto;
import org.apache.wss4j.common.ext.WSPasswordCallback;
import org.apache.wss4j.common.ext.WSSecurityException;
import org.apache.wss4j.common.util.KeyUtils;
import org.apache.xml.serialize.OutputFormat;
import org.apache.xml.serialize.XMLSerializer;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Holds the configuration whose extensions drive both directions, plus a template fault element
 * that compilePayload copies the name and namespace from.
 */
public abstract class SOAPMessageNodeFormatter extends AbstractNodeProcessor {
    /**
     * Sorts extensions so "soap.headers" always comes first and the rest follow in ascending
     * WSExtension priority; for example priorities 5 and 2 put the priority-2 extension first.
     * Equal IDs compare as equal, and each comparison creates fresh plugin instances just to read
     * their priorities.
     */
    private static final Comparator<NodeProcessorExtension> SOAP_NODE_PROCESSOR_EXTENSION_COMPARATOR = new Comparator<NodeProcessorExtension>(){

        @Override
        public int compare(NodeProcessorExtension o1, NodeProcessorExtension o2) {
			if (o1.getID().equals(o2.getID())) {
				return 0;
			}

            // The header extension is decided on before any plugin instance is created, so it is
            // never asked for a priority.
            if ("soap.headers".equals(o1.getID())) {
                return -1;
            } else if ("soap.headers".equals(o2.getID())) {
                return 1;
            }

            com.talnoro.a3.a3utils.wsplugins.WSExtension extension1 = WSPluginManager.getInstance().createInstance(o1);
            com.talnoro.a3.a3utils.wsplugins.WSExtension extension2 = WSPluginManager.getInstance().createInstance(o2);
            
            // Returning 1 when o1 has the higher priority places higher-priority extensions later
            // in the sorted list.
            if (extension1.getPriority() > extension2.getPriority()) {
				return 1;
			}

            if (extension1.getPriority() < extension2.getPriority()) {
				return -1;
			}

			return 0;
        }
    };

	private static final String SERIALISATION_CHARACTER_ENCODING = "utf-8";
    
	protected final INodeProcessorConfiguration m_configuration;
    /**
     * Created from a throwaway default message, and only its namespace URI and node name are read
     * later. If message creation throws, this stays null.
     */
    private SOAPFault m_fault = null;
    
	public SOAPMessageNodeFormatter(final INodeProcessorConfiguration configuration) {
		m_configuration = configuration;
		try {
        	SOAPMessage message = MessageFactory.newInstance().createMessage();
            SOAPBody body = message.getSOAPBody();
            m_fault = body.addFault();
		} catch (SOAPException e) {
		}
	}

	public INodeProcessorConfiguration getConfiguration() {
		return m_configuration;
	}

	@Override
	public String compileNodeContents(String contents, MessageFieldNode node, NodeProcessorSession session, Collection<String> errorList)  {
        // A null payload becomes the empty string, which fails to parse and so takes the
        // raw-payload path in X_compileNodeContents.
        if (contents == null) {
            contents = "";
        }
        // Escaped input (starting with "&lt;") is unescaped for processing and the result is
        // escaped again, so the caller gets back the same form it passed in.
        boolean WASUNESCAPED = false;
        if (contents.startsWith("&lt;")) {
            contents = XMLUtils.unescapeXML(contents);
            WASUNESCAPED = true;
        }

        contents = X_compileNodeContents(contents, node, session, errorList);
        
        if (WASUNESCAPED) {
            contents = XMLUtils.escapeXML(contents, false);
        }
        return contents;
    }
	
	/**
	 * Builds the SOAP message for one payload and returns its serialised text. Any configuration
	 * or structural problem adds a message to errorList and returns null rather than throwing.
	 */
	private String X_compileNodeContents(String contents, MessageFieldNode node, NodeProcessorSession session, Collection<String> errorList)  {
		
		// Checked on the original text so that the output message writes an XML declaration only
		// when the input had one.
		boolean containsXMLDeclaration = contents.startsWith("<?xml");

		Element soapBodyContainer = null;
        String exceptionMessage = null;

        //hold on to the raw contents if we fail to parse the XML
        String nonXMLContents = null;
        
        Document document = null;
        // A parse failure is not fatal here: the parser's message and the raw text are kept, and
        // an empty envelope is still built so the raw text can be spliced in later.
        try {
        	document = createNamespaceAwareDocument(contents);
			soapBodyContainer = document.getDocumentElement();
            // With doc-literal unwrapping, the first child element of the root becomes the
            // container, so only that element's attributes and children reach the body. A root
            // with no element child stays the container.
            if (session.isUnwrapDocLit()) {
            	soapBodyContainer = unwrapElement(soapBodyContainer);
            }
        } catch (ParserConfigurationException e) {
            exceptionMessage = e.getMessage();
            nonXMLContents = contents;
        } catch (SAXException e) {
            exceptionMessage = e.getMessage();
            nonXMLContents = contents;
        } catch (IOException e) {
            exceptionMessage = e.getMessage();
            nonXMLContents = contents;
        }

        try {
            // The "soap.message" extension supplies soapVersion and the optional namespacePrefix;
            // without it, or without soapVersion, no message can be built.
            NodeProcessorExtension extension = m_configuration.getExtension("soap.message");

            if (extension == null) {
                errorList.add(GHMessages.SOAPMessageNodeFormatter_msgNotConfigForSoap);
                return null;
            }
            

            if (!extension.saveState().getParameters_containsKey("soapVersion")) {
                errorList.add(GHMessages.SOAPMessageNodeFormatter_unknownSoapProtocol);
                return null;
            }

            // The version strategy supplies the factory, the empty message and the envelope
            // namespace used to find the Body below.
            SOAPVersion soapVersion = SOAPVersion.getStrategyInstance(extension.saveState().getString("soapVersion"));
            SOAPFactory factory = soapVersion.getFactory();
            javax.xml.soap.SOAPMessage message = soapVersion.createMessage();

            if (containsXMLDeclaration) {
				message.setProperty(javax.xml.soap.SOAPMessage.WRITE_XML_DECLARATION, "true");
			}
            
            SOAPBody body = message.getSOAPBody();
            

            // The attributes (namespace declarations) of the parsed payload
            // container are copied onto the SOAP body, so that they are kept
            // with the SOAP body rather than with the payload itself.
            if (nonXMLContents == null) {
                addNamespacesToSOAPBody(soapBodyContainer, body);
            }
            
        	// Honour the SOAP protocol of the chosen node
            
            Element documentElement = message.getSOAPPart().getDocumentElement();
        	
            String namespaceURI = soapVersion.getSOAPNamespace();
            // Body elements are matched in the version's namespace at any depth; only exactly one
            // is accepted, and none or several is reported as no body created.
            NodeList bodyElements = getBodyElements(namespaceURI, documentElement);
            
            String bodyLocalName = null;
            String bodyPrefix = null;
            if (bodyElements != null && bodyElements.getLength() == 1) {
				Node domBody = bodyElements.item(0);
				if (nonXMLContents == null) {
                    // The hook runs before the children are moved, so a subclass can still change
                    // the container.
                    preCompilePayload(soapBodyContainer, soapVersion);
                    compilePayload(document, soapBodyContainer, domBody, message, m_fault);
				} else {
				    // A non-XML payload is not put into the body directly. The body's local name
				    // and prefix are kept so that the raw payload can be spliced into the
				    // serialised message under the same qualified name.
				    bodyLocalName = domBody.getLocalName();
				    bodyPrefix = domBody.getPrefix();
				}
			} else {
				errorList.add(GHMessages.SOAPMessageNodeFormatter_noSoapBodyCreated);
				return null; 
			}

            // Example: with prefix "soapenv", the envelope's old prefix declaration is removed and
            // "soapenv" is bound to the same URI and set on Envelope, Body and Header. bodyPrefix
            // is updated so the raw splice below searches for "soapenv:Body".
            if (extension.saveState().getParameters_containsKey("namespacePrefix")){
            	String namespacePrefix = extension.saveState().getString("namespacePrefix");
            	if(!StringUtils.isBlankOrNull(namespacePrefix)){
            		SOAPPart soapPart = message.getSOAPPart();
		            SOAPEnvelope envelope = soapPart.getEnvelope();
		            SOAPBody bodyHere = message.getSOAPBody();
		            SOAPHeader header = message.getSOAPHeader();
		            String nsuri = envelope.getNamespaceURI();
		            
		            envelope.removeNamespaceDeclaration(envelope.getPrefix());
		            envelope.addNamespaceDeclaration(namespacePrefix, nsuri);
		            envelope.setPrefix(namespacePrefix);
		            bodyHere.setPrefix(namespacePrefix);
		            bodyPrefix = namespacePrefix;
		            header.setPrefix(namespacePrefix);
            	}
            }
			
            // Extensions run only after the body content and prefixes are final, so whatever they
            // add or compute sees the finished body.
            compileSOAPHeader(factory, message, session, node);

            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // The charset is read from the payload's own bytes, so the message is serialised in
            // the payload's encoding, and the same name decodes the stream back into a string.
            String encoding = XMLUtils.getEncoding(contents.getBytes());
            message.setProperty(javax.xml.soap.SOAPMessage.CHARACTER_SET_ENCODING, encoding);
            
            message.writeTo(stream);
            contents = stream.toString(encoding);
            
            if (nonXMLContents == null) {
                return contents;
            } else {
                // We have received a payload which cannot be parsed
                // and so we need to pack it into the soap request
                // without it going through the normal steps

                boolean throwError = false;
                
                // If we have a local name getting more specific info becomes worth our time
                if (bodyLocalName != null) {
                    // We now get the QName so that we know how to recreate it in the XML for replacing tags
                    // if one has a prefix 
                    String bodyQName = null;

                    // Example: prefix "soapenv" with local name "Body" gives "soapenv:Body"; an
                    // empty or null prefix gives just "Body".
                    if (bodyPrefix != null && bodyPrefix.length() != 0) {
                        bodyQName = bodyPrefix + ":" + bodyLocalName;
                    } else {
                        bodyQName = bodyLocalName;
                    }
                    
                    // The empty body serialises as a self-closing tag. The first occurrence of the
                    // qualified name is located, then the next "/>" after it, and that is replaced
                    // by ">" + raw text + closing tag. For example "<s:Body/>" with raw text "abc"
                    // becomes "<s:Body>abc</s:Body>".
                    int bodyIndex = contents.indexOf(bodyQName);
                    
                    if (bodyIndex == -1) {
                        throwError = true;
                    } else {
                        int bodyEnd = contents.indexOf("/>", bodyIndex);
                        
                        if (bodyEnd == -1) {
                            throwError = true;
                        } else {
                            contents =  contents.substring(0, bodyEnd) + ">"
                                        + nonXMLContents 
                                        + "</" + bodyQName +">"
                                        + contents.substring(bodyEnd + 2, contents.length());
                        }
                    }
                } else {
                    throwError = true;
                }
                
                // If we fail to find place to put the contents, report an error.
                if (throwError) {
                    // The parser's message from the failed parse is appended so the error says why
                    // the payload was not XML.
                    errorList.add(GHMessages.SOAPMessageNodeFormatter_ErrorWhileCompilSoapMsg1 + exceptionMessage);
                    return null; 
                }
                
                return contents; 
            }
            
        } catch (Error e) {
            errorList.add(GHMessages.SOAPMessageNodeFormatter_ErrorWhileCompilSoapMsg2 + e.getMessage());
            return null;
        } catch (Exception e) {
        	e.printStackTrace();
        	
            errorList.add(GHMessages.SOAPMessageNodeFormatter_ErrorWhileCompilSoapMsg3 + e.getMessage());
            return null;
        } 
    }

	
	/**
	 * Parses from a character reader, so any encoding named in the declaration is not used to
	 * decode the text. Namespace awareness is needed so that local names and namespace URIs are
	 * filled in for the lookups above.
	 */
	private static Document createNamespaceAwareDocument(String xml) throws ParserConfigurationException, SAXException, IOException {
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		disableExternalEntities(dbf);
		DocumentBuilder db = dbf.newDocumentBuilder();
		InputSource is = new InputSource(new StringReader(xml));
		return db.parse(is);
	}

	// Stops the parser from resolving external entities and DTDs
	private static void disableExternalEntities(DocumentBuilderFactory dbf) {
		// The features are set in order, so if one is unsupported the ones after it are not
		// attempted.
		try {
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (ParserConfigurationException e) {
			// the parser does not support these features; keep its defaults
		}
	}
	
	/**
	 * Returns the first child that is an element, skipping text, whitespace and comments; for
	 * "<wrap> <op/></wrap>" it returns the op element, and for a root with no element child it
	 * returns the root itself.
	 */
	private static Element unwrapElement(Element container) {
		NodeList childNodes = container.getChildNodes();
		for (int i=0; i<childNodes.getLength(); i++) {
			Node childNode = childNodes.item(i);
			if (childNode instanceof Element) {
				return (Element)childNode;
			}
		}
		return container;
	}

	/**
	 * Hook called with the payload container and protocol version just before compilePayload; this
	 * implementation does nothing.
	 */
	protected void preCompilePayload(Element preCompilePayload, SOAPVersion soapVersion)  {
		// allow overriding of this method
	}

	/**
	 * Each attribute is copied by its qualified name and value, so a declaration such as xmlns:p
	 * on the container reappears under the same name on the SOAP body.
	 */
	public void addNamespacesToSOAPBody(Element soapBodyContainer,
			SOAPBody body) {
		NamedNodeMap attributes = soapBodyContainer.getAttributes();

		if (attributes != null) {
		    for (int i=0; i<attributes.getLength(); i++) {
		    	Node item = attributes.item(i);
		    	body.setAttribute(item.getNodeName(), item.getNodeValue());
		    }
		}
	}
    

	/**
	 * Moves every child of the container into the body. Each child is deep-imported into the SOAP
	 * part and then into the body's owner document before being appended.
	 */
	protected void compilePayload(Document doc, Element soapBodyContainer, 
			Node domBody, SOAPMessage message, SOAPFault soapFault) {
        NodeList items = soapBodyContainer.getChildNodes();
        for (int i=0; items!=null && i<items.getLength(); i++) {
            Node item = items.item(i);
            // Node type 1 is an element. When the container's local name contains "__FAULT__",
            // each element child is turned into a new fault element holding that child's own
            // element children. For example, a child x holding faultcode and faultstring yields a
            // Fault with those two elements, and any text directly inside x is dropped.
            if( item.getNodeType() == 1 && soapBodyContainer.getLocalName().contains("__FAULT__")) {
            	Element fault = message.getSOAPPart().createElementNS(soapFault.getNamespaceURI(), soapFault.getNodeName());
            	NodeList faultItems = item.getChildNodes();
                for (int o=0; faultItems!=null && o<faultItems.getLength(); o++) {
                    Node faultItem = faultItems.item(o);
                    if( faultItem.getNodeType() == 1 ) {
                     	Node firstDocImportedNode = message.getSOAPPart().importNode(faultItem, true);
                     	Node importedNode = fault.getOwnerDocument().importNode(firstDocImportedNode, true);
                     	fault.appendChild(importedNode);
                    }
                }
                Node importedFaultNode = domBody.getOwnerDocument().importNode(fault, true);
             	domBody.appendChild(importedFaultNode);
            } else {
	            Node firstDocImportedNode = message.getSOAPPart().importNode(item, true);
	            Node importedNode = domBody.getOwnerDocument().importNode(firstDocImportedNode, true);
	            domBody.appendChild(importedNode);
            }
        }
        
	}
	
    /**
     * Because the list is sorted first, header entries are added before any WS plugin runs. Each
     * extension gets its saved config, and only the header plugin also gets the body node;
     * exceptions propagate to the caller, which reports them.
     */
    protected void compileSOAPHeader( SOAPFactory factory, SOAPMessage message, NodeProcessorSession session, MessageFieldNode bodyNode)
    throws Exception {
        List<NodeProcessorExtension> enabledExtensions = com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorUtils.getEnabledExtensions(getConfiguration());
        Collections.sort(enabledExtensions, SOAP_NODE_PROCESSOR_EXTENSION_COMPARATOR);
        for(NodeProcessorExtension nodeProcessorExtension : enabledExtensions){
            if ("soap.headers".equals(nodeProcessorExtension.getID())){
                com.talnoro.a3.soap.soapheader.SOAPHeader nodeProcessor = SOAPPluginManager.getInstance().createInstance(nodeProcessorExtension.getID());
                nodeProcessor.compileSOAPMessage(factory, message, session, nodeProcessorExtension.saveState(), bodyNode);
            }else{
                com.talnoro.a3.a3utils.wsplugins.WSExtension nodeProcessor = WSPluginManager.getInstance().createInstance(nodeProcessorExtension);
                nodeProcessor.compileSOAPMessage(factory, message, session, nodeProcessorExtension.saveState());
            }
        }
    }
	

    /**
     * The charset is taken from the string's own declaration, falling back to utf-8, so the string
     * is encoded into the bytes the parser expects to read.
     */
    public static Element getSOAPEnvelope(String xmlString) throws ParserConfigurationException, SAXException, IOException {
    	
    	DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setNamespaceAware(true);
		disableExternalEntities(dbf);
		DocumentBuilder db = dbf.newDocumentBuilder();
    	String encoding = XMLUtils.getEncoding(xmlString);
		if (encoding == null) {
			encoding = SERIALISATION_CHARACTER_ENCODING;
		}
		
		return getSOAPEnvelope(db, encoding, xmlString);
		
    }

	/**
	 * Encodes the string with the given charset and parses the bytes, so the charset should match
	 * any declaration in the text. An unknown charset name throws UnsupportedEncodingException,
	 * which is an IOException.
	 */
	public static Element getSOAPEnvelope(DocumentBuilder newDocumentBuilder, String encoding, String xmlString) throws ParserConfigurationException, SAXException, IOException {
		InputStream soapStream = new ByteArrayInputStream(xmlString.getBytes(encoding));
		Document soap = newDocumentBuilder.parse(soapStream);
		
		return soap.getDocumentElement();
		
	}
	
	@Override
	public String decompileNodeContents(String compiledContents, NodeDecompileContext decompileContext, MessageFieldNode expected,
			                              Collection<String> errors, TagDataStore tda)  {

		if (compiledContents == null) {
			errors.add(GHMessages.SOAPMessageNodeFormatter_noSoapMsgFound);
			return null;
		}

		boolean WASUNESCAPED = false;
	    if (compiledContents.startsWith("&lt;")) {
	    	compiledContents = XMLUtils.unescapeXML(compiledContents);
	    	WASUNESCAPED = true;
	    }
		
		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			dbf.setNamespaceAware(true);
			disableExternalEntities(dbf);
			DocumentBuilder db = dbf.newDocumentBuilder();
			String encoding = XMLUtils.getEncoding(compiledContents);
			if (encoding == null) {
				encoding = SERIALISATION_CHARACTER_ENCODING;
			}
			Element soapEnvelope = getSOAPEnvelope(db, encoding, compiledContents);
			// Decryption and signature validation run first and change the parsed document in
			// place, so the body content copied below is already decrypted.
			decryptContents(soapEnvelope, errors, tda);
			
			String namespaceURI = soapEnvelope.getNamespaceURI();
			if (soapEnvelope.getLocalName() == null || !soapEnvelope.getLocalName().equals("Envelope")) {
				errors.add(GHMessages.SOAPMessageNodeFormatter_notRecogSoapMsg1);
				return null;
			} 
			
			// Only the SOAP 1.1 and SOAP 1.2 envelope namespaces are accepted.
			if (namespaceURI == null || !(namespaceURI.equals("http://schemas.xmlsoap.org/soap/envelope/") || namespaceURI.equals("http://www.w3.org/2003/05/soap-envelope"))) {
				errors.add(GHMessages.SOAPMessageNodeFormatter_invalidSoapNamespace);
				return null;
			}
			
			preProcessSOAPEnvelope(namespaceURI, soapEnvelope);

			Document newDoc = db.newDocument();
			// The root is created without a namespace and takes the name that NameExtractor
			// derives from the expected node.
			Element docRoot = newDoc.createElement(new NameExtractor(expected).extractName());
			newDoc.appendChild(docRoot);
			
			NodeList soapElementsByTagNameNS = getBodyElements(namespaceURI, soapEnvelope);
		    
            // Prefixed namespace declarations on the envelope are copied to the new root so that
            // prefixes used in the body still resolve. The SOAP envelope namespaces are skipped;
            // for example xmlns:ns1="urn:a" is copied, while xmlns:soapenv for the SOAP 1.1
            // namespace is not.
            NamedNodeMap soapEnvelopeAttributes = soapEnvelope.getAttributes();
            if (soapEnvelopeAttributes != null) {
                for (int i=0; i<soapEnvelopeAttributes.getLength(); i++) {
                	Node item = soapEnvelopeAttributes.item(i);
                	
                	String prefix = item.getPrefix();
                	if (org.apache.commons.lang.StringUtils.equals(prefix, "xmlns")) {
                		String content = item.getTextContent();
                		if (content == null || !(content.equals("http://schemas.xmlsoap.org/soap/envelope/") || content.equals("http://www.w3.org/2003/05/soap-envelope"))) {
                			addNamespaceToDecompiledBody(docRoot, item);
                		}
                	}
                }
            }
			
			if (soapElementsByTagNameNS != null) {
				for(int i=0; i<soapElementsByTagNameNS.getLength(); i++) {
					
					Node bodyNode = soapElementsByTagNameNS.item(i);

					// Unlike the envelope's attributes, every attribute of each Body is copied
					// without filtering.
					NamedNodeMap bodyNodeAttributes = bodyNode.getAttributes();
					if (bodyNodeAttributes != null) {
						for(int j=0; j<bodyNodeAttributes.getLength(); j++) {
							Node item = bodyNodeAttributes.item(j);
							addNamespaceToDecompiledBody(docRoot, item);
						}
					}
					
					NodeList childNodes = bodyNode.getChildNodes(); 
					if (childNodes != null) {
						decompilePayload(childNodes, newDoc, docRoot);
					}
				}
			}
		
			// Hook called on the finished output document just before it is serialised.
			postProcessOutputDocument(newDoc);
	
			ByteArrayOutputStream stream = new ByteArrayOutputStream();
			// The output is serialised and decoded with the same charset name that was used for
			// parsing, so the returned string keeps the input's encoding.
			OutputFormat outputFormat = new OutputFormat(newDoc);
			outputFormat.setEncoding(encoding);
	        XMLSerializer serialiser = new XMLSerializer(stream, outputFormat);
	        serialiser.asDOMSerializer();
	        serialiser.serialize(newDoc);
	        compiledContents = stream.toString(encoding);
	        
		} catch (java.lang.Error e) {
			errors.add(e.getMessage());
			return null;
		} catch (SAXException e) {
			errors.add(GHMessages.SOAPMessageNodeFormatter_notRecogSoapMsg2 + e.getMessage());
		} catch (Exception e) {
			errors.add(e.getMessage());
			return null;
		} 
		
        if (WASUNESCAPED) {
        	compiledContents = XMLUtils.escapeXML(compiledContents, false);
        }
        
		return compiledContents;
	}

    /**
     * Reads the "ws.security" configuration and takes the first decrypt action and the first
     * signature-validation action from it. It then builds their keystores and a password callback
     * and runs validation and decryption on the envelope's document. A WSSecurityException is
     * reported in errors and not thrown.
     */
    private void decryptContents(Element soapEnvelope, Collection<String> errors, TagDataStore tda) throws GHException {
        NodeProcessorExtension extension = m_configuration.getExtension("ws.security");
        Config securityConfig = extension.saveState();
        
        List<SecurityAction> actions = WSSecurityExtension.getSecurityActionsFromConfig(securityConfig, tda);
        
        // Decryption and signature validation apply only when the extension is enabled.
        DecryptAction dec = extension.isEnabled()?getActionOfType(DecryptAction.class, actions):null;
        ValidateSignatureAction sig = extension.isEnabled()?getActionOfType(ValidateSignatureAction.class, actions):null;
        
        try {
            final TagReplacingProcessingContext processingContext = new TagReplacingProcessingContext(tda);

            Crypto decCrypt = getCrypto(dec, processingContext);
            Crypto sigCrypto = null;
            
            // The signature action's actor takes precedence over the decryption action's actor.
            String actor = null;
            if (sig != null) {
				actor = sig.getActor();
			} else if (dec != null) {
				actor = dec.getActor();
			}

            CallbackHandler callbackHandler;
            // With a symmetric key on the signature action, the key bytes are registered under the
            // Base64 MIME text of their KeyUtils digest, and the handler also carries the
            // decryption password if one is set. No signature keystore is loaded on this path, so
            // sigCrypto stays null.
            if (sig != null && !org.apache.commons.lang.StringUtils.isBlank(sig.getSymmetricKey()) && !org.apache.commons.lang.StringUtils.isEmpty(sig.getSymmetricKey())) {
            	
            	byte[] keyData = sig.getSymmetricKey().getBytes();
            	callbackHandler = new SecretKeyCallbackHandler(dec != null ? dec.getPassword() : null);
            	
				byte[] encodedBytes = KeyUtils.generateDigest(keyData);
				String identifier = Base64.getMimeEncoder().encodeToString(encodedBytes);
            	
            	((SecretKeyCallbackHandler)callbackHandler).addSecretKey(identifier, keyData);
            	
            } else {
	            // Otherwise each password request is answered from the first callback with the
	            // decryption action's password, and the signature keystore is loaded.
	            callbackHandler = new CallbackHandler() {
	    			@Override
	    			public void handle(Callback[] callbacks) throws IOException, UnsupportedCallbackException {
	    				WSPasswordCallback callback = (WSPasswordCallback)callbacks[0];
	    				callback.setPassword(dec.getPassword());
	    			}
	        	};
	
	            sigCrypto = getCrypto(sig, processingContext);
            }
            	            
            // Keystore URLs given to the processor are passed through tag replacement with the
            // current tag data before use.
            if (sig != null || dec != null) {
                WSSecurityActionProcessor processor = new WSSecurityActionProcessor(new KeystoreURLTransformer() {
                    @Override
                    public String transformURL(String url) {
                        return processingContext.getTagReplacedString(url);
                    }
                }, soapEnvelope.getOwnerDocument());

                processor.validateAndDecrypt(actor, callbackHandler, decCrypt, sigCrypto);
            }
        } catch (WSSecurityException ex) {
            errors.add(ex.getLocalizedMessage());
        }
    }
    
    /**
     * Finds the identity store that backs an action's keystore. It returns null for a missing
     * action or a blank keystore name, loads the first matching store as JKS, and throws
     * GHException when no store matches.
     */
    private Crypto getCrypto(CryptoSecurityAction action, final TagReplacingProcessingContext processingContext) throws GHException, WSSecurityException {
        if (action == null) {
			return null;
		}
        
        final String keyStoreName = action.getKeyStoreName();
        if (org.apache.commons.lang.StringUtils.isBlank(keyStoreName)) {
			return null;
		}
        
        ThrowingFunction<Crypto, PrivateKey, Exception> forcePrivateKey = null;

        // If we have the info to force a private key, then do so
        if (action instanceof DecryptAction) {
            final String alias = ((DecryptAction)action).getCertificateAlias();
            final String password = ((DecryptAction)action).getPassword();
            
            if (alias != null) {
                forcePrivateKey = new ThrowingFunction<Crypto, PrivateKey, Exception>() {
                    @Override
                    public PrivateKey apply(Crypto arg0) throws Exception {
                        return arg0.getPrivateKey(alias, password);
                    }
                };
            }
        }
        
        Iterator<IdentityStoreResource> it = AuthenticationManager.getInstance().getIdentityStores();
        while (it.hasNext()){
            IdentityStoreResource next = it.next();
            
            String taggedUrl = next.getTaggedURL();
            
            String name = next.getName();
            String password = next.getPassword();

            // A store matches when its tagged URL equals the keystore name; the keystore file is
            // then the tag-replaced form of that URL.
            if (Objects.equals(keyStoreName, taggedUrl)) {
                File location = new File(processingContext.getTagReplacedString(taggedUrl));
                return KeyStoreUtil.getMerlin(new SecurityInfo(name, location, KeyStoreType.JKS, password), forcePrivateKey);
            }
            
            // Failing that, a store also matches when its name, read as a file path, equals the
            // keystore name as a file path, and that path is used directly.
            File f = new File(keyStoreName);
            
            if (f.equals(new File(name))) {
                return KeyStoreUtil.getMerlin(new SecurityInfo(name, f, KeyStoreType.JKS, password), forcePrivateKey);
            }

        }

        throw new GHException(MessageFormat.format("No Identity Store found with name matching: {0}", keyStoreName));
    }

    /**
     * Compares exact classes, so subclasses of klass do not match; the first matching action wins
     * and null is returned when none match.
     */
    private<T extends CryptoSecurityAction> T getActionOfType(Class<T> klass, Collection<SecurityAction> actions) {
        for(SecurityAction action : actions) {
            if (action.getClass().equals(klass)) {
				return klass.cast(action);
			}
        }
        
        return null;
    }

    protected void postProcessOutputDocument(Document newDoc) {
        // allow overriding
    }

    /**
     * Hook called after the envelope's name and namespace pass their checks and before any body
     * content is copied.
     */
    protected void preProcessSOAPEnvelope(String namespaceURI,
            Element soapEnvelope) {
        // Allow implementors to override this method further
    }

    /**
     * Appends every payload node to the root, text and comment nodes included, each deep-imported
     * into the output document.
     */
    protected void decompilePayload(NodeList payloadNodes, Document doc, Element docRoot) {
        for (int j=0; j <payloadNodes.getLength(); j++) {
            Node child = payloadNodes.item(j);
            Node firstDocImportedNode = doc.importNode(child, true);
            Node importedNode = docRoot.getOwnerDocument().importNode(firstDocImportedNode, true);
            docRoot.appendChild(importedNode);
        }
    }

    /**
     * Sets the attribute by its qualified name, so an xmlns:p declaration is carried over under
     * the same name.
     */
    protected void addNamespaceToDecompiledBody(Element docRoot, Node item) {
        docRoot.setAttribute(item.getNodeName(), item.getNodeValue());
    }
	
	/**
	 * Matches Body elements in the given namespace at any depth below the envelope, not only its
	 * direct children.
	 */
	protected NodeList getBodyElements(String soapNamespace, Element soapEnvelope) {
		return soapEnvelope.getElementsByTagNameNS(soapNamespace, "Body");
	}
	
	@Override
	public Set<String> getTags() {
		Set<String> ret = new HashSet<>();
		
		List<NodeProcessorExtension> enabledExtensions = com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorUtils.getEnabledExtensions(getConfiguration());
        for(NodeProcessorExtension nodeProcessorExtension : enabledExtensions){
            if ("soap.headers".equals(nodeProcessorExtension.getID())){
                ret.addAll(com.talnoro.a3.soap.soapheader.SOAPHeader.getTags(nodeProcessorExtension.saveState()));
            }else{
                com.talnoro.a3.a3utils.wsplugins.WSExtension nodeProcessor = WSPluginManager.getInstance().createInstance(nodeProcessorExtension);
                ret.addAll(nodeProcessor.getTags(nodeProcessorExtension.saveState()));
            }
        }
        return ret;
	}
	
    /**
     * Returns the first Header element in the envelope's own namespace. It returns null for null
     * input, for an envelope without a header, or after a parse failure, which is logged.
     */
    public static Element getSOAPHeader(String fromMessageFormatter) {
        try {
	        if (fromMessageFormatter != null) {
	            Element soapEnvelope = getSOAPEnvelope(fromMessageFormatter);
				NodeList header = soapEnvelope.getElementsByTagNameNS(soapEnvelope.getNamespaceURI(), "Header");
	            return (Element)header.item(0);
	        }
        } catch (ParserConfigurationException e) {
            LoggerFactory.getLogger(ApplyFormatterSchemaAndRoot.class.getName()).log(Level.ERROR, e, null, new Object[0]);
        } catch (SAXException e) {
            LoggerFactory.getLogger(ApplyFormatterSchemaAndRoot.class.getName()).log(Level.ERROR, e, null, new Object[0]);
        } catch (IOException e) {
            LoggerFactory.getLogger(ApplyFormatterSchemaAndRoot.class.getName()).log(Level.ERROR, e, null, new Object[0]);
        }
        return null;
    }
    
}
