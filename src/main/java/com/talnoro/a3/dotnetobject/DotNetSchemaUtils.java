/*
 * Static helpers around the .NET object schema sources registered with StaticSchemaProvider. They
 * test whether a field's collapsed type can hold a binary or XML serialized object, find sources
 * and schema roots, join assembly paths, and parse small values from XML attributes, type names
 * and documents. Every lookup reads the provider afresh.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Roots;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.io.StringReader;
import java.util.Collection;
import java.util.Iterator;

import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import nu.xom.Element;

public final class DotNetSchemaUtils {

	private DotNetSchemaUtils(){
		//static avoidance
	}

	/**
	 * Verifies that the message field node is compatible with a DotNetByteArray.
	 * @param messageFieldNode - message field node
	 * @return <code>true</code> if the message field node is compatible with a DotNetByteArray.
	 */
	public static boolean isBinaryObjectCompatible(MessageFieldNode messageFieldNode) {
		Type type = MessageFieldNodes.getCollapsedType(messageFieldNode);
		// A null collapsed type is incompatible; only the native byte array type passes.
		if (type != null && NativeTypes.BYTE_ARRAY.getInstance().equals(type)){
			return true;
		}
		return false;
	}

	public static boolean isXmlObjectCompatible(MessageFieldNode messageFieldNode) {
		Type type = MessageFieldNodes.getCollapsedType(messageFieldNode);
		// Only the native string or XML type passes; null does not.
		if (type != null
				&& (NativeTypes.STRING.getInstance().equals(type) || NativeTypes.XML.getInstance().equals(type))){
			return true;
		}
		return false;
	}

	/**
	 * Retrieves the {@link DotNetObjectSchemaSource} associated with <code>assemblyPath</code> if one exists.
	 * @param assemblyPath - assembly path used to match the relevant schema source.
	 * @return the {@link DotNetObjectSchemaSource} associated with <code>assemblyPath</code> or <code>null</code>.
	 */
	public static DotNetObjectSchemaSource getSchemaSource(String assemblyPath) {
		SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();
		// Returns the first source whose absolute path equals the argument exactly.
		for (DotNetObjectSchemaSource source : schemaProvider.getSources(DotNetObjectSchemaSource.class)){
			if (source.getAssemblyPath().equals(assemblyPath)){
				return source;
			}
		}
		return null;
	}

	public static Root getRoot(String rootName) {
		SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();
		for (DotNetObjectSchemaSource source : schemaProvider.getSources(DotNetObjectSchemaSource.class)){
			// Only the first schema ID of each source is searched, and the first matching root
			// wins.
			Collection<String> ids = schemaProvider.getSchemasBySource(source.getID());
			if (!ids.isEmpty()){
				Root root = findRoot(rootName, schemaProvider.getSchema(ids.iterator().next()));
				if (root != null){
					return root;
				}
			}
		}
		return null;
	}

	public static boolean getBooleanAttribute(Element e, String name){
		String attribute = e.getAttributeValue(name);
		if (attribute != null){
			// valueOf is true only for "true" in any letter case, so "TRUE" gives true while "yes"
			// or "1" give false; a missing attribute gives false too.
			Boolean b = Boolean.valueOf(attribute);
			if (b != null){
				return b.booleanValue();
			}
		}
		return false;
	}

	/**
	 * Joins all source paths with semicolons and no trailing separator, for example a.dll;b.dll
	 * for two sources; with no sources the result is an empty string.
	 */
	public static String buildAssemblyPaths(){
		StringBuilder buffer = new StringBuilder();
		SchemaProvider schemaProvider =StaticSchemaProvider.getSchemaProvider();
		Iterator<DotNetObjectSchemaSource> iterator = schemaProvider.getSources(DotNetObjectSchemaSource.class).iterator();
		while(iterator.hasNext()) {
			buffer.append(iterator.next().getAssemblyPath());
			if(iterator.hasNext()) {
				buffer.append(';');
			}
		}
		return buffer.toString();
	}

	private static Root findRoot(String rootName, Schema schema){
		// A null schema or null roots yield null; root names must match exactly.
		if (schema != null){
			Roots roots = schema.getRoots();
			if (roots != null){
				for (Root r : roots.getChildrenRO()){
					if (r.getName().equals(rootName)){
						return r;
					}
				}
			}
		}
		return null;
	}

	public static boolean isTypedCollection(ArrayDefinition definition) {
		// The array counts as typed when its first child definition has no children of its own.
		return definition.getChild(0).getChildrenRO().size() == 0;
	}

	public static String getClassName(String typeFullName) {
		// System.Collections.ArrayList gives ArrayList; with no dot, lastIndexOf returns -1 and
		// the whole name is returned.
		return typeFullName.substring(typeFullName.lastIndexOf('.') + 1);
	}

	public static String getRootElementName(String xml) {
		String ret = null;
		XMLStreamReader reader = null;
        try {
        	XMLInputFactory inputFactory = XMLInputFactory.newInstance();
        	// External entities are switched off before the reader is created, so the input cannot
        	// pull in outside content.
        	inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            reader = inputFactory.createXMLStreamReader( new StringReader( xml ) );
            // Only the first event after the document start counts, so a leading comment or DTD
            // gives null. The local name drops any prefix, so <ns:Order> gives Order.
            int event = reader.next();
            if (event == XMLStreamReader.START_ELEMENT) {
            	ret = reader.getLocalName();
            }
        } catch (XMLStreamException e) {
            //We dont really care if there is a parser exception
        } catch (FactoryConfigurationError e1){
        	//Dont care if there are factory issues
        }finally{
        	// Parse and factory errors leave the result null. The reader is still closed, and
        	// errors while closing are ignored.
        	if (reader != null){
        		try {
					reader.close();
				} catch (XMLStreamException e) {
					//Dont care
				}
        	}
        }
        return ret;
	}
}
