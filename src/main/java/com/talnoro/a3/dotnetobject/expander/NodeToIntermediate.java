/*
 * Converts a tree of MessageFieldNode values into an XML string rooted at an "instance" element,
 * which the native bridge reads as the intermediate form of a .NET object. process resolves the
 * root's schema source, maps the root to its schema when no association definition is set yet, and
 * stamps the root type and assembly path before walking the tree. X_processContainer recurses
 * through members, writing one element per non-null child. Leaves become text, and collection
 * containers are handed to a dispatcher that picks an encoding from the collection kind and the
 * element type. Entries inside string and object collections that are marked null become xsi:nil
 * elements, while null plain members are left out.
 */
package com.talnoro.a3.dotnetobject.expander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.typemapping.DotNetMapping;
import com.talnoro.a3.a3utils.typemapping.DotNetTypeMapper;
import com.talnoro.a3.a3utils.typemapping.LanguageTypeMapper;
import com.talnoro.a3.dotnetobject.DotNetSchemaUtils;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaProvider;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.utils.xml.XMLUtils;
import com.talnoro.xml.Namespace;

import java.io.File;
import java.io.IOException;
import java.util.List;

import nu.xom.Attribute;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

/**
 * Traverses through the node structure of a .NET object and converts it to the
 * intermediate text representation used by the native bridge. The text format
 * is a valid xml version of the object to be serialized.
 */
final class NodeToIntermediate {

	/**
	 * Shared type mapper used to pick element names, xsd types and default values for .NET
	 * primitive types.
	 */
	private static final DotNetTypeMapper MAPPER = DotNetTypeMapper.getInstance();

	private NodeToIntermediate() {
	}
	
	/**
	 * The getValue flag is passed down unchanged to every getExpression call, so one flag controls
	 * which expression the whole tree emits.
	 */
	public static String process(MessageFieldNode rootN, boolean getValue) throws ValidityException, ParsingException, IOException {
		Element rootE = new Element("instance");
		
		// add XML attributes from schema if required
		SchemaProvider provider = StaticSchemaProvider.getSchemaProvider();
		SchemaSource source = provider.getSourceBySchema(rootN.getSchemaName());		
		if(rootN.getAssocDef() == null){
			//This function has a side effect of setting the 
			//assocDefID,schemaName,and assocDef on the MessageFieldNode
			MessageSchemaMapper.mapToSchema(StaticSchemaProvider.getSchemaProvider(), rootN);
		}
		
		// This must run after the mapping step above, because an unmapped root would still have no
		// association definition here; the null namespace URI leaves the attribute unqualified.
		rootE.addAttribute(new Attribute("typeFullName", null, rootN.getAssocDef().getMetaType()));
		rootE.addAttribute(new Attribute("assemblyPath", null, new File(source.getURI()).getAbsolutePath()));
		// Declared once on the root so the xsi:nil and xsi:type attributes added deeper in the
		// tree resolve against these prefixes.
		rootE.addNamespaceDeclaration("xsi", "http://www.w3.org/2001/XMLSchema-instance");
		rootE.addNamespaceDeclaration("xsd", "http://www.w3.org/2001/XMLSchema");
		
		X_processContainer(rootN, rootE, getValue);
		
		return new String(XMLUtils.serializeDocument(new Document(rootE), 3));
	}

	private static void X_processContainer(MessageFieldNode containerN, Element containerE, boolean getValue) {
		
		// The collection check comes first, so a collection's entries never get memberType or
		// typeFullName attributes from this loop; the collection routines build them instead.
		if (!X_isCollectionContainer(containerN)) {		
			// process the container's children
			for (MessageFieldNode childN : containerN.getChildren()) {
				// Null members are left out entirely rather than written as nil.
				if (X_isNull(childN)) {
					continue;
				}
				
				Element childE = new Element(X_getName(childN));
				
				containerE.appendChild(childE);
				
				Attribute memberTypeAtt = new Attribute("memberType", childN.getAssocDef().getAdditionalInfo());
				Attribute typeAtt = new Attribute("typeFullName", childN.getAssocDef().getMetaType());
				
				childE.addAttribute(memberTypeAtt);
				childE.addAttribute(typeAtt);
				
				// Message nodes are nested objects and recurse, while all other nodes are written
				// as text leaves.
				if (childN.isMessage()) {
					// continue recursively
					X_processContainer(childN, childE, getValue);
				}
				else { //leaf
					//process leaf
					X_processLeaf(childN, childE, getValue);
				}
			}
		} 
		else { //collection container 
			X_processCollection(containerN, containerE, getValue);
		}
	}
	
	private static void X_processLeaf(MessageFieldNode leafN, Element leafE, boolean getValue) {
		String value = leafN.getExpression(getValue);

		// A one-character System.Char is sent as its numeric code, for example "A" becomes "65";
		// values of any other length pass through unchanged.
		if (value != null && value.length() == 1 && "System.Char".equals(leafN.getMetaType())) {
			value = Integer.toString((int) value.charAt(0));
		}

		// A fixed value in the schema is reported as not writable.
		leafE.addAttribute(new Attribute("canWrite", Boolean.toString(!leafN.getAssocDef().isValueFixed())));

		leafE.appendChild(value);
	}
	
	private static Element X_processCollection(MessageFieldNode colN, Element colE, boolean getValue) {
		// The cast is valid because this is only reached when X_isCollectionContainer found an
		// ArrayDefinition.
		ArrayDefinition ad = (ArrayDefinition) colN.getAssocDef().getReferencedDefinition();
		String collectionType = ad.getAdditionalInfo(); // Arrays, Lists

		// Any kind other than Array or List adds no attributes and no children.
		if ("Array".equals(collectionType)) {
			// arraySize comes from the element definition's maxOccurs, not from the number of
			// child nodes present.
			String size = Integer.toString(ad.getChild(0).getMaxOccurs());

			Attribute arraySizeAtt = new Attribute("arraySize", size);
			Attribute isArrayAtt = new Attribute("isArray", "true");

			colE.addAttribute(arraySizeAtt);
			colE.addAttribute(isArrayAtt);
			X_processTypedCollection(colN, colE, getValue, ad);
		} else if ("List".equals(collectionType)) {
			colE.addAttribute(new Attribute("isList", "true"));
			if(DotNetSchemaUtils.isTypedCollection(ad)) {
				String className = ad.getChild(0).getMetaType();

				Attribute eleTypeAtt = new Attribute("elementType", className);
				Attribute isGenericAtt = new Attribute("isGeneric", "true");
				colE.addAttribute(eleTypeAtt);
				colE.addAttribute(isGenericAtt);
				X_processTypedCollection(colN, colE, getValue, ad);
			} 
			else {
				colE.addAttribute(new Attribute("isGeneric", "false"));
				X_processUntypedList(colN, colE, getValue, ad);
			}
		}
		return colE;
	}

	private static void X_processTypedCollection(MessageFieldNode colN, Element colE, boolean getValue, ArrayDefinition ad) {
		// An empty collection keeps the attributes already added but gets no content.
		if (colN.getChildCount() != 0) {
			String className = ad.getChild(0).getMetaType();
			
			// Byte, Char and String are checked before the general mappable branch so that they
			// get their special encodings.
			if("System.Byte".equals(className)) {
				X_processByteCollection(colN, colE, getValue);
			}
			else if("System.Char".equals(className)) {
				X_processCharCollection(colN, colE, className, getValue);					
			} else if ("System.String".equals(className)) {
				X_processStringCollection(colN, colE, className, getValue);					
			} else if(MAPPER.isMappable(className)) {
				X_processDataTypeCollection(colN, colE, className, getValue);
			} else {
				X_processObjectCollection(colN, colE, getValue, className);						 
			}
		}
	}

	//		Byte is treated as a special case: all the bytes of the collection are
	//		written as a single Base64 encoded string rather than one element per byte.
	//		Values that cannot be parsed as a byte are written as 0.
	private static void X_processByteCollection(MessageFieldNode colN, Element colE, boolean getValue) {
		List<MessageFieldNode> byteNodes = colN.getChildren();				

		byte[] bytes = new byte[byteNodes.size()];

		for(int i = 0; i < byteNodes.size(); i++){
			try{
				int value = Integer.parseInt(byteNodes.get(i).getExpression(getValue));
				// Values from -128 to 255 are kept, so 200 casts to the byte -56 (0xC8) and 300
				// becomes 0; a null or non-numeric expression fails parseInt and also becomes 0.
				bytes[i] = (value >= Byte.MIN_VALUE && value <= 255) ? (byte) value : 0;
			}
			catch(NumberFormatException e){
				bytes[i] = 0;
			}
		}

		colE.appendChild(new String(Base64.encodeBase64(bytes)));			
	}

	private static void X_processCharCollection(MessageFieldNode colN, Element colE, String className, boolean getValue) {
		String primativeName = MAPPER.getMapping(className).getPrimitiveString();
		for (MessageFieldNode childN : colN.getChildren()) {
			Element childE = new Element(primativeName);
			
			String textValue = childN.getExpression(getValue);
			
			// Only a single character is converted to its code; a null, empty or longer value
			// falls back to the type's default.
			if (textValue != null && textValue.length() == 1){
				textValue = Integer.toString((int)textValue.charAt(0));
			}
			else{
				textValue = MAPPER.getMapping(className).getPrimitiveDefaultValue().toString();
			}
			childE.appendChild(textValue);
			colE.appendChild(childE);
		}	
	}

	private static void X_processStringCollection(MessageFieldNode colN, Element colE, String className, boolean getValue) {
		LanguageTypeMapper mapper = MAPPER;
		String primativeName = mapper.getMapping(className).getPrimitiveString();
		for (MessageFieldNode childN : colN.getChildren()) {
			Element childE = new Element(primativeName);

			// Null entries are kept as nil elements so the positions of the other entries do not
			// shift.
			if(X_isNull(childN))
			{
				childE.addAttribute(new Attribute("xsi:nil","http://www.w3.org/2001/XMLSchema-instance","true"));
			}
			else
			{
				String textValue = childN.getExpression(getValue);

				// isBlank treats null, empty and whitespace-only text alike, so a string of spaces
				// is replaced with the default value.
				if(StringUtils.isBlank(textValue)){
					textValue = mapper.getMapping(className).getPrimitiveDefaultValue().toString();
				}
				childE.appendChild(textValue);
			}
			colE.appendChild(childE);
		}				
	}

	private static void X_processDataTypeCollection(MessageFieldNode colN, Element colE, String className, boolean getValue) {
		for (MessageFieldNode childN : colN.getChildren()) {			
			// Each entry element is named after the primitive name that the mapping gives for the
			// element type.
			String primativeName = MAPPER.getMapping(className).getPrimitiveString();
			Element childElement = new Element(primativeName);

			String textValue = childN.getExpression(getValue);

			if(StringUtils.isBlank(textValue)){
				textValue = MAPPER.getMapping(className).getPrimitiveDefaultValue().toString();
			}
			childElement.appendChild(textValue);

			colE.appendChild(childElement);      		
		}							
	}

	private static void X_processObjectCollection(MessageFieldNode colN, Element colE, boolean getValue, String className) {
		for (MessageFieldNode childN : colN.getChildren()) {
			// Unnamed entries take the class name derived from their meta type through X_getName.
			Element childE = new Element(X_getName(childN));
			colE.appendChild(childE);

			// A nil entry gets no typeFullName and no content.
			if(X_isNull(childN)) {
				childE.addAttribute(new Attribute("xsi:nil","http://www.w3.org/2001/XMLSchema-instance","true"));
			}
			else{
				childE.addAttribute(new Attribute("typeFullName", className));
				X_processContainer(childN, childE, getValue);
			}		
		}		
	}

	private static void X_processUntypedList(MessageFieldNode listConN, Element listConE, boolean getValue, ArrayDefinition ad) {
		for (MessageFieldNode child : listConN.getChildren()) {
			Element childE = new Element("anyType");
			listConE.appendChild(childE);

			// Untyped lists carry no element type, so each entry's own meta type decides how it is
			// written.
			String className = child.getMetaType();
			String type = null;

			// mappable data types are written as leaves with their xsd type,
			// anything else is written as a nested object
			if(MAPPER.isMappable(className)) { 
				DotNetMapping mapping = MAPPER.getMapping(className);						

				type = mapping.getXsdType();

				// Declares any extra namespaces the mapping needs, so the prefix inside the
				// xsi:type value resolves.
				for (Namespace ns : mapping.getXsdAdditionalNamespaces()) {
					childE.addNamespaceDeclaration(ns.getPrefix(), ns.getUri());											
				}
				X_processLeaf(child, childE, getValue);							
			}
			else{
				childE.addAttribute(new Attribute("typeFullName", className));
				// For object entries the xsi:type value is the same name that X_getName would give
				// the element.
				type = X_getName(child);
				X_processContainer(child, childE, getValue);
			}
			childE.addAttribute(new Attribute("xsi:type","http://www.w3.org/2001/XMLSchema-instance", type));
		}
	}
	
	/**
	 * True only for an unnamed node whose parent is a collection container, which is how entries
	 * of a collection are recognised.
	 */
	private static boolean X_isCollectionElement(MessageFieldNode n) {
		if (!StringUtils.isBlank(n.getName())) {
			return false;
		}

		if (X_isCollectionContainer(n.getParent())) {
			return true;
		}

		return false;
	}	
	
	/**
	 * When no association definition is attached yet, falls back to looking up the definition by
	 * schema name and ID; it returns false if either is missing or the schema is not found.
	 */
	private static boolean X_isCollectionContainer(MessageFieldNode n) {		
		AssocDef ad = n.getAssocDef();
		if(ad != null){
			return ad.getReferencedDefinition() instanceof ArrayDefinition;
		}
		
		if(n.getSchemaName() != null && n.getAssocDefID() != null){
			Schema s = StaticSchemaProvider.getSchemaProvider().getSchema(n.getSchemaName());
			if(s != null){
				return s.getDefinitions().getChild(n.getAssocDefID()) instanceof ArrayDefinition;
			}
		}
		
		return false;
	}
	
	/**
	 * True when the node is null itself or when its primary action marks it as null.
	 */
	private static boolean X_isNull(MessageFieldNode n) {
		// action type 5 marks the field as null
		if (n.isNull() || n.getPrimaryAction().getActionType() == 5) {
			return true;
		}
		
		return false;
	}

	/**
	 * Collection entries have no member name, so their element is named after the class part of
	 * their meta type; other nodes use their own name.
	 */
	private static String X_getName(MessageFieldNode n) {
		if (X_isCollectionElement(n)) {
			return DotNetSchemaUtils.getClassName(n.getAssocDef().getMetaType());
		}
		return n.getName();
	}
}
