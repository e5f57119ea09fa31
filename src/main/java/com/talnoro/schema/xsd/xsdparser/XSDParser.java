package com.talnoro.schema.xsd.xsdparser;

import com.talnoro.schema.SchemaWarningHandler;
import com.talnoro.schema.xsd.xsdnode.SchemaXSDNode;
import com.talnoro.utils.GHException;
import com.talnoro.utils.xml.XMLUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;

public class XSDParser{
	
	private SchemaXSDNode m_schema;
	
	public void process( URI schemaLocationURI, URI sourceURI, SchemaWarningHandler warningHandler )
	throws GHException{
		try {
			// The stream is opened here and handed on; it is not closed in either method.
			process(schemaLocationURI.toURL().openStream());
		} catch (IOException ioe){
			// The warning handler is told of the connection failure before the error is rethrown.
			if ( warningHandler != null ) warningHandler.addURLConnectionFailure(schemaLocationURI, sourceURI);
			throw new GHException("Error opening stream on URI: "+schemaLocationURI.toString(), ioe);
		} catch (IllegalArgumentException iae) {
			// The rethrown exception keeps the message and adds the URI that caused it.
			throw new IllegalArgumentException(iae.getMessage()+" : "+schemaLocationURI.toString(), iae);
		}
	}
	
	public void process(InputStream schemaLocationStream)
	throws GHException{
		try {
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// Schemas never need external general entities; refuse them
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			        SAXParser parser = factory.newSAXParser();
			        
			XSDNodeHandler handler = new XSDNodeHandler();
			parser.parse(XMLUtils.createUnicodeInputSource(schemaLocationStream), handler);
			
			// Null if parsing ended without a closing xs:schema element at the outermost level.
			m_schema = handler.getRootXSDNode();
		} catch (IOException ioe){
			throw new GHException("Error executing XSD parser: "+ioe.toString(), ioe);
		} catch (ParserConfigurationException pce) {
			throw new GHException("Error configuring XSD parser: "+pce.toString(), pce);
		} catch (SAXException se){
			throw new GHException("Error executing XSD parser: "+se.toString(), se);
		}
	}
	
	public SchemaXSDNode getSchema(){
		return m_schema;
	}
}
