/*
 * Parses the intermediate XML text returned by the native bridge into a tree of message field
 * nodes. The root element's assembly path and type name set the root node's schema name and its
 * class name. processContainer then walks the child elements recursively. Each element becomes a
 * mapped leaf, a typed array or list, an untyped list, or a nested object. Typed collections split
 * further into base64 byte data, mappable primitives and objects. attachChild gives every child
 * its parent's schema name. setText always writes the expression and writes the value only on
 * request.
 */
package com.talnoro.a3.dotnetobject.expander;

import com.talnoro.a3.a3utils.DefaultMessageFieldNodeSettings;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.typemapping.DotNetTypeMapper;
import com.talnoro.a3.a3utils.typemapping.Mapping;
import com.talnoro.a3.dotnetobject.DotNetSchemaUtils;
import com.talnoro.fieldactions.value.nullvalue.NullValueAction;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.schema.mapping.MessageFieldNodeFactory;
import com.talnoro.type.NativeTypes;

import java.io.IOException;
import java.io.StringReader;
import java.util.Iterator;

import nu.xom.Attribute;
import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang.StringUtils;

final class IntermediateToNode {
	private IntermediateToNode() {}
	
	public static MessageFieldNode  process( MessageFieldNode a_node, String a_intermediate, boolean a_setValue ) 
		throws ValidityException, ParsingException, IOException 
	{
		Document document = new Builder().build( new StringReader( a_intermediate ) );
		// This counts all top-level nodes, not just elements. A comment before the root element
		// gives a count of 2, and then null is returned.
		if ( document.getChildCount() == 1 ) 
		{
			Element instanceE = document.getRootElement();
			String assemblyPath = instanceE.getAttributeValue( "assemblyPath" );
			String typeFullName = instanceE.getAttributeValue( "typeFullName" );
			// The incoming node serves only as a factory. The new root is returned unattached, and
			// the caller adds it.
			MessageFieldNode rootN = a_node.createNewNode();
			rootN.setExpression( null, NativeTypes.MESSAGE.getInstance() );
			rootN.setName( DotNetSchemaUtils.getClassName( typeFullName ) );
			SchemaSource source = DotNetSchemaUtils.getSchemaSource( assemblyPath );
			// The source ID becomes the schema name of the whole tree through attachChild.
			// locateArrayDefinition uses it to find the schema.
			rootN.setSchemaName( source.getID() );
			processContainer( instanceE, rootN, a_setValue );
			return rootN;				
		}		
		return null;
	}

	private static void processContainer( Element a_containerE, MessageFieldNode a_conN, boolean a_setValue ) 
	{
		Elements childElements = a_containerE.getChildElements();
		for ( int i = 0 ; i < childElements.size() ; ++i ) 
		{
			Element childE = childElements.get( i );
			String typeFullName = childE.getAttributeValue( "typeFullName" );
			// An element whose .NET type has a mapping becomes a leaf. Any other element becomes a
			// container of some kind.
			Mapping mapping = DotNetTypeMapper.getInstance().getMapping( typeFullName );
			if ( mapping != null ) 
			{
				MessageFieldNode leafN = processLeaf( a_conN, childE, a_setValue, mapping.getClassName() );
				// The name is set here rather than in processLeaf, because collection items
				// created by processLeaf stay unnamed.
				leafN.setName( childE.getLocalName() );
			} 
			else 
			{
				if( DotNetSchemaUtils.getBooleanAttribute( childE, "isArray" ) )
				{ // System Array, always typed
					// The definition is found by the element's local name in the parent's schema.
					// It is null if no array definition has that name.
					ArrayDefinition ad = locateArrayDefinition( a_conN, childE );
					MessageFieldNode arrayContainerNode = createContainerNode( a_conN, childE );
					attachChild( a_conN, arrayContainerNode );
					processTypedCollection( childE, arrayContainerNode, ad, a_setValue );
				} 
				else if( DotNetSchemaUtils.getBooleanAttribute( childE, "isList" ) ) 
				{ // System Collection IList, maybe generic
					ArrayDefinition ad = locateArrayDefinition( a_conN, childE );
					MessageFieldNode colConN = createContainerNode( a_conN, childE );
					attachChild( a_conN, colConN );
					// The list's definition decides whether its items are read as a typed
					// collection or one item at a time by their schema instance type.
					if ( DotNetSchemaUtils.isTypedCollection( ad ) ) 
					{
						processTypedCollection( childE, colConN, ad, a_setValue );
					} 
					else 
					{
						processUntypedList( childE, colConN, ad, a_setValue );
					}
				} 
				else 
				{
					MessageFieldNode childNode = createContainerNode( a_conN, childE );
					attachChild( a_conN, childNode );
					processContainer( childE, childNode, a_setValue );
				}
			}	
		}
	}
	
	private static MessageFieldNode processLeaf( 
		MessageFieldNode a_conN, Element a_childE, boolean a_setValue, String a_className ) 
	{
		MessageFieldNode childN = a_conN.createNewNode();
		attachChild( a_conN, childN );
		String value = a_childE.getValue();
		// A nil element is marked null and gets no text.
		if ( isXsiNil( a_childE ) ) 
		{
			childN.setIsNull( true );				
		} 
		else 
		{
			if ( StringUtils.isNotBlank( value ) && a_className.equals( "System.Char" ) ) 
			{
				// Chars arrive as a numeric code. For example, "65" becomes "A". A value that is
				// not numeric makes parseInt throw.
				int ascii = Integer.parseInt( value );
				value = Character.toString( ( char ) ascii );
			}
			setText( childN, value, a_setValue );
		}

		return childN;
	}
		
	private static void processTypedCollection( 
		Element a_colE, MessageFieldNode a_colN, ArrayDefinition a_definition, boolean a_setValue ) 
	{
		// The element type is the meta type of the definition's first child.
		String className = a_definition.getChild( 0 ).getMetaType();
		if ( "System.Byte".equals( className ) ) 
		{
			// Byte collections arrive as one base64 text value, not as child elements.
			processByteCollection( a_colE, a_colN, a_setValue );
		}
		else if( DotNetTypeMapper.getInstance().isMappable( className ) ) 
		{
			// The collection is a collection of mappable type, e.g. integer
			processPrimitiveCollection( a_colE, a_colN, className, a_setValue );
		}
		else
		{
			// The collection is a collection of non-mappable type, e.g. Person class
			processObjectCollection( a_colE, a_colN, a_definition, a_setValue );
		}
	}
	
	private static void processByteCollection( Element a_colE, MessageFieldNode a_colN, boolean a_setValue ) 
	{
		String value = a_colE.getValue();
		byte[] base64Bytes = value.getBytes();
		// Each decoded byte becomes an unnamed child holding its signed decimal text. For example,
		// the byte 0xFF becomes "-1".
		for ( byte b : Base64.decodeBase64( base64Bytes ) ) 
		{
			MessageFieldNode childN = a_colN.createNewNode();
			attachChild( a_colN, childN );
			setText( childN, Byte.toString( b ), a_setValue );
		}		
	}
	
	private static void processPrimitiveCollection( 
		Element a_colE, MessageFieldNode a_colN, String a_className, boolean a_setValue ) 
	{
		Elements childElements = a_colE.getChildElements();
		for ( int i = 0; i < childElements.size(); ++i )
		{
			// Items get no name of their own. Only their type drives how each one is converted.
			processLeaf( a_colN, childElements.get( i ), a_setValue, a_className );
		}
	}
		
	private static void processObjectCollection( 
		final Element a_colE, MessageFieldNode a_parent, ArrayDefinition a_definition, boolean a_setValue ) 
	{
		final Elements childElements = a_colE.getChildElements();
		for (int i = 0; i < childElements.size(); ++i ) 
		{
			final Element childE = childElements.get(i);
			if ( isXsiNil( childE ) ) 
			{
				// Whilst we shouldn't expect to get a null object here we can if the implementer 
				// of an IEnumerable returns null elements.
				final AssocDef ad = a_definition.getChild(0);
				final Schema schema = a_definition.getSchema();
				// addChild is used instead of attachChild because the schema name is overwritten
				// by the schema definition below and must be reset after stripping.
				MessageFieldNode child = a_parent.createNewNode();
				a_parent.addChild(child);
				// The null item is given the structure of the collection's element definition,
				// with every settings flag enabled.
				MessageFieldNodeFactory.applyAssocDefToNode(StaticSchemaProvider.getSchemaProvider(), child, schema, ad, new DefaultMessageFieldNodeSettings(true, true, true, true, true, true));
				child.setName("");
				child.setIsNull( true );
				// Last, the primary action is replaced by a null value action.
				child.getFieldActionGroup().replace( child.getPrimaryAction(), new NullValueAction() );
				
				// Nodes generated from the schema will have the schema name set to the
				// name of the schema definition, so we have to strip out these details from the node
				// to stop the A3 runtime from trying to check the schema during a run.
				stripSchemaInformation( child );
				child.setSchemaName( a_parent.getSchemaName() );
			} 
			else 
			{
				// If we are expanding the top level element of the collection and it is an IEnumerable of objects then the node names would be visible
				// to the user in the design of the stub and at runtime. However they serve no function in the implementation of the stub and 
				// as such should not be set to anything meaningful. Therefore by setting the children node names to be the empty string, 
				// the user will be discouraged from mapping onto these nodes and they won't be visible in the canonical form of messages processed 
				// by a stub at runtime.
				MessageFieldNode childN = createContainerNode(a_parent, childE);
				childN.setName( "" );
				attachChild(a_parent, childN);
				processContainer(childE, childN, a_setValue);
			}
		}
	}
		
	/**
	 * Every attached node inherits its parent's schema name, so the whole tree carries the root's
	 * schema ID.
	 */
	private static void attachChild( MessageFieldNode a_parent, MessageFieldNode a_child ) 
	{
		a_parent.addChild( a_child );
		a_child.setSchemaName( a_parent.getSchemaName() );
	}
	
	private static void processUntypedList( Element a_listConE, MessageFieldNode a_listConN, ArrayDefinition a_definition, boolean a_setValue ) 
	{
		Elements childElements = a_listConE.getChildElements();
		for ( int i = 0; i < childElements.size(); ++i ) 
		{
			Element childE = childElements.get( i );
			String xsdType = getXsdType( childE );
			// An item without a schema instance type attribute is skipped, so it never appears in
			// the list node.
			if ( xsdType != null ) 
			{
				Mapping mapping = DotNetTypeMapper.getInstance().getMappingForXsdType( xsdType );
				
				if ( mapping != null ) 
				{
					MessageFieldNode childN = processLeaf( a_listConN, childE, a_setValue, mapping.getClassName() );
					// The list definition's child matching the mapped class name supplies both the
					// assoc def and the meta type.
					AssocDef ad =  locateAssocDef( a_definition, mapping );
					childN.setAssocDef( ad );
					childN.setMetaType( ad.getMetaType() );
				} 
				else 
				{
					MessageFieldNode childN = createContainerNode( a_listConN, childE );
					childN.setName( "" );
					attachChild( a_listConN, childN );
					String typeFullName = childE.getAttributeValue("typeFullName");
					// A non-mappable item is matched by its .NET full type name instead of by its
					// class name.
					AssocDef ad =  locateAssocDef( a_definition, typeFullName );					
					childN.setAssocDef( ad );
					childN.setMetaType( ad.getMetaType() );
					processContainer( childE, childN, a_setValue);
				}
			}		
		}		
	}
		
	private static MessageFieldNode createContainerNode( 
			final MessageFieldNode a_factoryN, final Element a_containerE ) 
	{
		// The node is typed as a message and named after the element, but it is not attached.
		// Callers attach it.
		MessageFieldNode ret = a_factoryN.createNewNode();
		ret.setExpression(null, NativeTypes.MESSAGE.getInstance());
		ret.setName(a_containerE.getLocalName());
		return ret;
	}
	
	private static void stripSchemaInformation( MessageFieldNode n ) 
	{
		// Schema details are cleared recursively through the whole subtree, not only on the top
		// node.
		n.setSchemaName( null );
		n.setAssocDef((String)null);
		for ( MessageFieldNode childNode : n.getChildren() )
		{
			stripSchemaInformation( childNode );
		}
	}
	
	private static String getXsdType( Element a_childE ) 
	{
		// Retrieve the schema instance type attribute
		Attribute attribute = a_childE.getAttribute( "type", 
				"http://www.w3.org/2001/XMLSchema-instance" );	
		return attribute != null ? attribute.getValue() : null;
	}
		
	private static boolean isXsiNil( Element a_childE ) 
	{
		Attribute attribute = a_childE.getAttribute( "nil", 
			"http://www.w3.org/2001/XMLSchema-instance" );
		// Only "true", in any letter case, counts as nil. A value such as "1" parses as false.
		if ( attribute != null && Boolean.parseBoolean( attribute.getValue() ) ) 
		{
			return true;
		}		
		return false;
	}
	
	private static AssocDef locateAssocDef( ArrayDefinition a_d, Mapping a_mapping ) 
	{ // Locate by A3 class name
		// This is a linear scan of the element definition's children. The first one whose meta
		// type equals the mapped class name wins, and null is returned when none match.
		final Iterator iterator = a_d.getChild( 0 ).getChildrenRO().iterator();
		while ( iterator.hasNext() )
		{
			AssocDef ad = ( AssocDef ) iterator.next();
			if ( a_mapping.getClassName().equals( ad.getMetaType() ) )
			{
				return ad;
			}
		}
		return null;
	}
	
	private static AssocDef locateAssocDef( ArrayDefinition a_d, String a_typeFullName ) 
	{ // Locate by dotnet object type
		// The scan is the same, but compares the meta type with the .NET full type name.
		final Iterator iterator = a_d.getChild(0).getChildrenRO().iterator();
		while ( iterator.hasNext() )
		{
			AssocDef ad = ( AssocDef ) iterator.next();
			if ( ad.getMetaType().equals( a_typeFullName ) )
			{
				return ad;
			}
		}
		return null;
	}
	
	private static ArrayDefinition locateArrayDefinition(MessageFieldNode n, Element e) 
	{
		// The schema is resolved from the node's schema name through the static provider. The
		// method returns null when that schema is missing or has no array definition with the
		// element's name.
		Schema s = StaticSchemaProvider.getSchemaProvider().getSchema( n.getSchemaName() );
		if ( s != null ) 
		{
			String name = e.getLocalName();
			Iterator iterator = s.getDefinitions().getChildrenRO().iterator();
			while (iterator.hasNext())
			{
				Definition d = ( Definition ) iterator.next();
				if (d instanceof ArrayDefinition)
				{
					String defName = d.getName();
					if (defName.equals(name))
					{
						return ( ArrayDefinition ) d;
					}
				}
			}	
		}
		return null;
	}	
	
	
	private static void setText( MessageFieldNode a_n, String a_value, boolean a_setValue ) 
	{
		if ( a_setValue )
		{
			// The value is set only when the caller asks for it. The expression below is always
			// set, using the node's current type.
			a_n.setValue( a_value, a_n.getType() );				
		}
		a_n.setExpression( a_value, a_n.getType() );			
	}

}
