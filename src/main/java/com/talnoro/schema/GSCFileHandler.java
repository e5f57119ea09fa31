/*
 * Builds a Schema from SAX events. startElement sends each tag to a creator that reads its
 * attributes and either writes straight into the lazily created Schema or pushes a new item onto
 * one of three stacks. endElement pops those items and attaches each one to the item now beneath
 * it, or to the Schema when the stack has emptied. Definitions, association definitions,
 * restrictions and annotation parts share the element stack. Roots and their properties use the
 * root stack, and imports use the import stack. Every end tag except props, entry and schemaProp
 * pops one item from each non-empty stack, so pushing tags must nest so that each end tag finds
 * its own item on top.
 */
package com.talnoro.schema;

import com.talnoro.schema.xsd.xsdnode.ConstrainingFacet;
import com.talnoro.utils.xml.XMLUtils;

import java.util.Stack;

import org.eclipse.core.runtime.IProgressMonitor;
import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Implements a SAX handler which constructs a Schema object from an XML source
 */
class GSCFileHandler extends DefaultHandler {

	/**
	 * Holds a Root at the bottom with SchemaProperty items above it; a property is attached to the
	 * Root when it is popped, and the Root goes to the schema when the stack empties.
	 */
	private final Stack< Object > m_rootStack = new Stack< Object >();
	/**
	 * Holds imports until the next end tag, which moves the top one into the schema's imports
	 * container.
	 */
	private final Stack< Import > m_importStack = new Stack< Import >();
	/**
	 * Shared by definitions, association definitions, restrictions and annotation parts; the item
	 * left on top after a pop is treated as the popped item's parent.
	 */
	private final Stack<Object> m_elementStack = new Stack< Object >();
	/**
	 * Advanced by one unit per start tag, whatever the tag is.
	 */
	private final IProgressMonitor m_monitor;

	/**
	 * Created on first use by getSchema, so handlers can write to it before any schema tag has
	 * been seen.
	 */
	private Schema m_schema;

	public GSCFileHandler( IProgressMonitor monitor ) {
		m_monitor = monitor;
	}

	@Override
	public void startElement( String uri, String localName, String qName, Attributes attributes ) {
		// Tags not listed here, including unknown ones, create nothing but still count toward
		// progress.
		if ( qName.equals( "warning" ) ) {
			X_addWarning( attributes );
		}
		else if ( qName.equals( "schema" ) ) {
			X_createSchema( attributes );
		}
		else if ( qName.equals( "schemaProp" ) ) {
			X_createSchemaProperties( attributes );
		}
		else if ( qName.equals( "definitions" ) ) {
			X_createDefinitions( attributes );
		}
		else if ( qName.equals( "definition" ) ) {
			X_createDefinition( attributes, false );
		}
		else if ( qName.equals( "arrayDefinition" ) ) {
			X_createDefinition( attributes, true );
		}
		else if ( qName.equals( "assocDef" ) ) {
			X_createAssocDef( attributes );
		}
		else if ( qName.equals("props")) {
			// only a container for the entry elements
		}
		else if ( qName.equals("entry")) {
			X_addPropertyToAssocDef(attributes);
		}
		else if ( qName.equals( "annotation" ) ) {
			X_createAnnotation( attributes );
		}
		else if ( qName.equals( "documentation" ) ) {
			X_createDocumentation( attributes );
		}
		else if ( qName.equals( "appinfo" ) ) {
			X_createAppInfo( attributes );
		}
		else if ( qName.equals( "restrictions" ) ) {
			X_createRestrictions( attributes );
		}
		else if ( qName.equals( "restriction" ) ) {
			X_createRestriction( attributes );
		}
		else if ( qName.equals( "roots" ) ) {
			X_createRoots( attributes );
		}
		else if ( qName.equals( "root" ) ) {
			X_createRoot( attributes );
		}
		else if ( qName.equals( "scalars" ) ) {
			X_createScalars( attributes );
		}
		else if ( qName.equals( "scalar" ) ) {
			X_createScalar( attributes );
		}
		else if ( qName.equals( "property" ) ) {
			X_createProperty( attributes );
		}
		else if ( qName.equals( "import" ) ) {
			X_createImport( attributes );
		}

		m_monitor.worked( 1 );
	}

	@Override
	public void endElement( String uri, String localName, String qName ) {
		// not all of these tags will have been pushed onto the stack
		if (qName != null && (qName.equals("props") || qName.equals("entry") || qName.equals("schemaProp"))) {
			// Returning early keeps the enclosing assocDef or definition on the stack for its own
			// end tag.
			return;
		}
		// Each of the three stacks is popped independently, in this order, on the same end tag.
		if ( !m_elementStack.isEmpty() ) {
			Object child = m_elementStack.pop();
			// An emptied stack means the popped item was top-level: a top-level annotation goes to
			// the schema, a definition goes into the definitions container, and any other
			// top-level item is discarded.
			if ( m_elementStack.isEmpty() ) {
				if ( child instanceof Annotation.Builder ) {
					X_endAnnotation(((Annotation.Builder)child), null);
				}
				else if (child instanceof Definition) {
					X_endDefinition((Definition) child);
				}
			}
			else {
				if ( child instanceof AssocDef ) {
					X_endAssocDef( (AssocDef) child, m_elementStack.peek() );
				}
				else if ( child instanceof Restrictions ) {
					X_endRestrictions( (Restrictions) child, m_elementStack.peek() );
				}
				else if ( child instanceof Restriction ) {
					X_endRestriction( (Restriction) child, m_elementStack.peek() );
				}
				else if (child instanceof Annotation.Builder) {
					X_endAnnotation((Annotation.Builder)child, m_elementStack.peek());
				}
				else if (child instanceof Documentation) {
					// Documentation and appinfo must sit directly inside an annotation, or this
					// cast throws ClassCastException.
					X_endDocumentation((Documentation)child, ((Annotation.Builder)m_elementStack.peek()));
				}
				else if (child instanceof AppInfo) {
					X_endAppInfo((AppInfo)child, ((Annotation.Builder)m_elementStack.peek()));
				}
			}
		}
		if ( !m_rootStack.isEmpty() ) {
			Object child = m_rootStack.pop();
			// The Root is the bottom item, so it is complete once the stack empties.
			if ( m_rootStack.isEmpty() ) {
				if ( child instanceof Root ) {
					X_endRoot( (Root) child );
				}
			}
			else {
				if ( child instanceof SchemaProperty ) {
					X_endProperty( (SchemaProperty)child, m_rootStack.peek() );
				}
			}
		}
		// An import is popped by whatever end tag comes next, normally its own.
		if ( !m_importStack.isEmpty() ) {
			getSchema().getImportsChild().addChild(m_importStack.pop());
		}
	}

	/**
	 * Because the instance is assigned once and never reset, every caller gets the same schema,
	 * whether it is a tag handler or a caller reading the result after parsing.
	 */
	public Schema getSchema() {
		if ( m_schema == null ) {
			m_schema = SchemaElementFactory.createSchema();
		}
		return m_schema;
	}

	private void X_addWarning( Attributes attributes ) {
		String warning = attributes.getValue( "warning" );
		// A warning tag without a warning attribute is ignored.
		if ( warning != null ) {
			getSchema().getWarnings().add( warning );
		}
	}

	private void X_createAnnotation(Attributes attributes)
	{
		// Documentation and appinfo collect into this builder; the Annotation itself is only built
		// when its end tag pops the builder.
		m_elementStack.push(new Annotation.Builder());
	}

	private void X_createAppInfo(Attributes attributes)
	{
		String source = attributes.getValue("source");
		String content = attributes.getValue("content");
		// Content arrives XML-escaped inside an attribute and is unescaped once here; null content
		// is passed on as null.
		if (content != null) {
			content = XMLUtils.unescapeXML(content);
		}
		AppInfo app = new AppInfo(source, content);
		m_elementStack.push(app);
	}

	private void X_createDocumentation(Attributes attributes)
	{
		String source = attributes.getValue("source");
		String lang = attributes.getValue("lang");
		String content = attributes.getValue("content");
		if (content != null) {
			content = XMLUtils.unescapeXML(content);
		}
		m_elementStack.push(new Documentation(source, lang, content));
	}

	private void X_endAppInfo(AppInfo info, Annotation.Builder parent)
	{
		if (parent == null) {
			return;
		}
		parent.appInfo(info);
	}

	private void X_endDocumentation(Documentation documentation, Annotation.Builder parent)
	{
		if (parent == null) {
			return;
		}
		parent.documentation(documentation);
	}

	private void X_endAnnotation(Annotation.Builder annotation, Object parent)
	{
		// Null means top-level, so the annotation belongs to the schema; a parent of any other
		// type, such as Restrictions, receives nothing.
		if (parent == null) {
			parent = getSchema();
		}
		if ( parent instanceof Schema ) {
			((Schema)parent).setAnnotation( annotation.build() );
		}
		else if ( parent instanceof AssocDef ) {
			((AssocDef)parent).setAnnotation( annotation.build() );
		}
		else if (parent instanceof Definition) {
			((Definition)parent).setAnnotation(annotation.build());
		}
	}

	private void X_createSchema( Attributes attributes ) {
		String name = attributes.getValue( "name" );
		// An absent name or metaInfo falls back to the Schema defaults.
		if ( name == null ) {
			getSchema().setName( Schema.NAME_DEFAULT );
		}
		else {
			getSchema().setName( name );
		}

		String metaInfo = attributes.getValue( "metaInfo" );
		if ( metaInfo == null ) {
			getSchema().setMetaInfo( Schema.META_INFO_DEFAULT );
		}
		else {
			getSchema().setMetaInfo( metaInfo );
		}

		String maintainOrder = attributes.getValue( "maintainOrder" );
		// Only the exact string true enables ordering; TRUE or yes leave it false.
		if ( maintainOrder != null && maintainOrder.equals( "true" ) ) {
			getSchema().setMaintainOrder( true );
		}
		else {
			getSchema().setMaintainOrder( false );
		}

		// The namespace is read from sourceTargetNamespace and is set even when that attribute is
		// absent, giving null.
		String targetNamespace = attributes.getValue( "sourceTargetNamespace" );
		getSchema().setTargetNamespace( targetNamespace );
	}

	private void X_addPropertyToAssocDef(Attributes attributes)
	{
		// Throws EmptyStackException if an entry appears while nothing is pushed; entries under
		// any item other than an AssocDef are ignored.
		Object parent = m_elementStack.peek();
		if (parent instanceof AssocDef) {
			String name = attributes.getValue("name");
			String value = attributes.getValue("value");
			((AssocDef)parent).setProperty(name, value);
		}
	}

	private void X_createAssocDef( Attributes attributes ) {
		// The AssocDef is filled from the attributes, pushed, and attached to its parent
		// Definition or AssocDef when its end tag pops it.
		AssocDef aD = SchemaElementFactory.createAssocDef( null );

		String isListType = attributes.getValue( "listType" );
		if ( isListType != null ) {
			// parseBoolean ignores case, so TRUE gives true and any other text gives false.
			aD.setListType(Boolean.parseBoolean(isListType));
		}

		/*
		 * If fixedID is not specified then the ID is taken from defaultID or the default value.
		 * If and only if no "fixedID" value is given then the ID is regarded as mutable
		 */
		String fixedID = attributes.getValue( "fixedID" );
		// A fixed value wins over a default and marks the ID fixed: fixedID a with defaultID b
		// gives ID a, fixed true; defaultID b alone gives b, not fixed.
		if ( fixedID != null ) {
			aD.setID( fixedID );
			aD.setIDFixed( true );
		}
		else {
			String defaultID = attributes.getValue( "defaultID" );
			if ( defaultID != null ) {
				aD.setID( defaultID );
			}
			else {
				aD.setID( AssocDef.ID_DEFAULT );
			}
			aD.setIDFixed( false );
		}

		/*
		 * If fixedName is not specified then the name is taken from defaultName or the default value.
		 * If and only if no "fixedName" value is given then the name is regarded as mutable
		 */

		String fixedName = attributes.getValue( "fixedName" );
		if ( fixedName != null ) {
			aD.setName( fixedName );
			aD.setNameFixed( true );
		}
		else {
			String defaultName = attributes.getValue( "defaultName" );
			if ( defaultName != null ) {
				aD.setName( defaultName );
			}
			else {
				aD.setName( AssocDef.NAME_DEFAULT );
			}
			aD.setNameFixed( false );
		}


		/*
		 * If fixedValue is not specified then the value is taken from defaultValue or the default value.
		 * If and only if no "fixedValue" value is given then the value is regarded as mutable
		 */
		String fixedValue = attributes.getValue( "fixedValue" );
		if ( fixedValue != null ) {
			aD.setValue( fixedValue );
			aD.setValueFixed( true );
		}
		else {
			String defaultValue = attributes.getValue( "defaultValue" );
			if ( defaultValue != null ) {
				aD.setValue( defaultValue );
			}
			else {
				aD.setValue( AssocDef.VALUE_DEFAULT );
			}
			aD.setValueFixed( false );
		}


		// Each count falls back to its default both when absent and when unparsable: minChild abc
		// gives 1.
		String minChild = attributes.getValue( "minChild" );
		if ( minChild == null ) {
			aD.setMinChild( 1 );
		}
		else {
			try {
				aD.setMinChild( Integer.parseInt( minChild ) );
			}
			catch ( NumberFormatException e ) {
				aD.setMinChild( 1 );
			}
		}

		String maxChild = attributes.getValue( "maxChild" );
		if ( maxChild == null ) {
			aD.setMaxChild( 1 );
		}
		else {
			try {
				aD.setMaxChild( Integer.parseInt( maxChild ) );
			}
			catch ( NumberFormatException e ) {
				aD.setMaxChild( 1 );
			}
		}

		// defaultOccurs and group use -1 instead of 1 when absent or unparsable.
		String defaultOccurs = attributes.getValue( "defaultOccurs" );
		if ( defaultOccurs == null ) {
			aD.setDefaultOccurs( -1 );
		}
		else {
			try {
				aD.setDefaultOccurs( Integer.parseInt( defaultOccurs ) );
			}
			catch ( NumberFormatException e ) {
				aD.setDefaultOccurs( -1 );
			}
		}

		String minOccurs = attributes.getValue( "minOccurs" );
		if ( minOccurs == null ) {
			aD.setMinOccurs( 1 );
		}
		else {
			try {
				aD.setMinOccurs( Integer.parseInt( minOccurs ) );
			}
			catch ( NumberFormatException e ) {
				aD.setMinOccurs( 1 );
			}
		}

		String maxOccurs = attributes.getValue( "maxOccurs" );
		if ( maxOccurs == null ) {
			aD.setMaxOccurs( 1 );
		}
		else {
			try {
				aD.setMaxOccurs( Integer.parseInt( maxOccurs ) );
			}
			catch ( NumberFormatException e ) {
				aD.setMaxOccurs( 1 );
			}
		}

		String metaInfo = attributes.getValue( "metaInfo" );
		if ( metaInfo == null ) {
			aD.setMetaInfo( AssocDef.META_INFO_DEFAULT );
		}
		else {
			aD.setMetaInfo( metaInfo );
		}

		String group = attributes.getValue( "group" );
		if ( group == null ) {
			aD.setGroup( -1 );
		}
		else {
			try {
				aD.setGroup( Integer.parseInt( group ) );
			}
			catch ( NumberFormatException e ) {
				aD.setGroup( -1 );
			}
		}

		String any = attributes.getValue( "isAny" );
		if ( any == null ) {
			aD.setAny( false );
		}
		else {
			// Boolean.valueOf also ignores case; any text other than true gives false.
			aD.setAny( Boolean.valueOf( any ));
		}

		String anySimple = attributes.getValue( "isAnySimple" );
		boolean bAnySimple = anySimple == null ? false : Boolean.valueOf(anySimple).booleanValue();
		aD.setAnySimpleType(bAnySimple);

		String emptyNames = attributes.getValue( "noEmptyNames" );
		if ( emptyNames == null ) {
			aD.setNoEmptyNames( false );
		}
		else {
			aD.setNoEmptyNames( Boolean.valueOf( emptyNames ));
		}

		String orChildren = attributes.getValue( "orChildren" );
		if ( orChildren == null ) {
			// Unlike the other flags, orChildren defaults to true.
			aD.setOrChildren( true );
		}
		else {
			aD.setOrChildren( Boolean.valueOf( orChildren ));
		}

		// Without additionalInfo, this field is left unset here.
		if ( attributes.getValue("additionalInfo") != null ) {
			aD.setAdditionalInfo( attributes.getValue("additionalInfo") );
		}

		m_elementStack.push( aD );
	}

	private void X_createDefinition( Attributes attributes, boolean isArray) {
		Definition def = null;
		if (isArray) {
			ArrayDefinition arrayDef = SchemaElementFactory.createArrayDefinition();
			// displayType is copied even when absent, so it may be null.
			arrayDef.setOverridingTypeDisplayText(attributes.getValue("displayType"));
			def = arrayDef;
		}
		else {
			def = SchemaElementFactory.createDefinition();
		}

		String id = attributes.getValue( "id" );
		if ( id == null ) {
			def.setID( Definition.ID_DEFAULT );
		}
		else {
			def.setID( id );
		}

		// super is stored as given, possibly null; it is only resolved when the definition ends.
		def.setSuperTypeID(attributes.getValue("super"));

		String fixedName = attributes.getValue( "fixedName" );
		if ( fixedName != null ) {
			def.setName( fixedName );
			def.setNameFixed( true );
		}
		else {
			String defaultName = attributes.getValue( "defaultName" );
			if ( defaultName != null ) {
				def.setName( defaultName );
			}
			else {
				def.setName( Definition.NAME_DEFAULT );
			}
			def.setNameFixed( false );
		}

		// Same count fallback as for association definitions: missing or unparsable gives 1.
		String minChild = attributes.getValue( "minChild" );
		if ( minChild == null ) {
			def.setMinChild( 1 );
		}
		else {
			try {
				def.setMinChild( Integer.parseInt( minChild ) );
			}
			catch ( NumberFormatException e ) {
				def.setMinChild( 1 );
			}
		}

		String maxChild = attributes.getValue( "maxChild" );
		if ( maxChild == null ) {
			def.setMaxChild( 1 );
		}
		else {
			try {
				def.setMaxChild( Integer.parseInt( maxChild ) );
			}
			catch ( NumberFormatException e ) {
				def.setMaxChild( 1 );
			}
		}

		String metaInfo = attributes.getValue( "metaInfo" );
		if ( metaInfo == null ) {
			def.setMetaInfo( Definition.META_INFO_DEFAULT );
		}
		else {
			def.setMetaInfo( metaInfo );
		}

		if ( attributes.getValue("additionalInfo") != null ) {
			def.setAdditionalInfo( attributes.getValue("additionalInfo") );
		}

		m_elementStack.push( def );
	}

	private void X_createRestriction( Attributes attributes ) {
		String facet = attributes.getValue( "facet" );
		String value = attributes.getValue("value");
		// The facet name is converted through ConstrainingFacet.from; the value is kept as raw
		// text.
		m_elementStack.push( new Restriction( ConstrainingFacet.from(facet), value ) );
	}

	private void X_createRestrictions( Attributes attributes ) {
		m_elementStack.push( new Restrictions() );
	}

	private void X_endDefinition( Definition def ) {
		// The super type is looked up among definitions already added, so it must appear earlier
		// in the document than its dependents, or the AssertionError is thrown.
		if ( def.getSuperTypeID() != null ) {
			Definition sup = (Definition)getSchema().getDefinitionsChild().getChild( def.getSuperTypeID() );
			if ( sup == null ) {
				throw new AssertionError("super type must be in the schema before its dependents: " + def.getID() + " requires " + def.getSuperTypeID());
			}
			// Takes on the super type's association definitions before the definition joins the
			// container.
			def.addSuperTypeAssocDefs( sup );
		}

		getSchema().getDefinitionsChild().addChild( def );
	}

	private void X_endAssocDef( AssocDef aD, Object parent ) {
		if ( parent == null ) {
			return;
		}

		// A parent of type DEFINITION takes the child directly; any other parent is cast to
		// AssocDef, so nested assocDefs go into their enclosing assocDef.
		if (((SchemaElement< ?, ? >) parent).getType() == SchemaElementType.DEFINITION) {
			((Definition) parent).addChild(aD);
		}
		else {
			((AssocDef) parent).addChild(aD);
		}
	}

	/**
	 * Restrictions must sit directly in an assocDef, and a restriction directly in restrictions,
	 * or the casts below throw ClassCastException.
	 */
	private void X_endRestrictions( Restrictions res, Object parent ) {
		if ( parent == null ) {
			return;
		}

		( (AssocDef)parent ).addChild( res );
	}

	private void X_endRestriction( Restriction res, Object parent ) {
		if ( parent == null ) {
			return;
		}
		( (Restrictions)parent ).addChild( res );
	}

	private void X_createRoot( Attributes attributes ) {
		String id = attributes.getValue( "id" );
		// A missing id or name falls back to the Root defaults; title may be null.
		if ( id == null ) {
			id = Root.ID_DEFAULT;
		}

		Root root = SchemaElementFactory.createRoot( id );

		String name = attributes.getValue( "name" );
		if ( name == null ) {
			root.setName( Root.NAME_DEFAULT );
		}
		else {
			root.setName( name );
		}

		root.setTitle( attributes.getValue("title") );

		// Pushed on the root stack so that nested property tags can attach to it.
		m_rootStack.push( root );
	}
	
	private void X_createImport( Attributes attributes ) {
		String prefix = attributes.getValue( "prefix" );
		String namespace = attributes.getValue( "namespace" );
		String schemaLocation = attributes.getValue( "schemaLocation" );

		// Attributes may be null; the import is queued and moved to the schema at the next end
		// tag.
		Import imp = SchemaElementFactory.createImport(prefix, namespace, schemaLocation );
		m_importStack.push( imp );
	}

	private void X_endRoot( Root root ) {
		getSchema().getRootsChild().addChild( root );
	}

	private void X_createSchemaProperties( Attributes attributes ) {
		SchemaProperty property = X_createSchemaProperty( attributes );

		// A schemaProp goes to a Definition only when that definition itself is on top; inside an
		// assocDef or with an empty stack it goes to the schema, and it is never pushed.
		if ( !m_elementStack.isEmpty()) {
			final Object child = m_elementStack.peek();
			if ( child instanceof Definition ) {
				((Definition)child).addProperty( property );
				return;
			}
		}

		getSchema().addProperty( property );
	}

	private void X_createProperty( Attributes attributes ) {
		SchemaProperty property = X_createSchemaProperty( attributes );
		// Unlike schemaProp, a property is pushed and attached to the enclosing Root when its end
		// tag pops it.
		m_rootStack.push( property );
	}

	private SchemaProperty X_createSchemaProperty( Attributes attributes ) {
		SchemaProperty property = new SchemaProperty();
		String name = attributes.getValue("name");
		property.setName(name);
		String value = attributes.getValue("value");
		property.setValue(value);
		// The metaInfo attribute is stored as the property's source category.
		String sourceCategory = attributes.getValue( "metaInfo" );
		property.setSourceCategory( sourceCategory );

		return property;
	}

	/**
	 * The item below a property must be a Root, or the cast throws ClassCastException.
	 */
	private void X_endProperty( SchemaProperty property, Object parent ) {
		if ( parent == null ) {
			return;
		}

		( (Root)parent ).addProperty( property );
	}

	private void X_createDefinitions( Attributes attributes ) {
		// Writes into the schema's existing definitions container; a missing prefix or delimiter
		// sets null, overwriting any earlier value.
		Definitions definitions = getSchema().getDefinitionsChild();

		String defPrefix = attributes.getValue( "definitionsPrefix" );
		if ( defPrefix == null ) {
			definitions.setDefinitionsPrefix( null );
		}
		else {
			definitions.setDefinitionsPrefix( defPrefix );
		}

		String defDelimiter = attributes.getValue( "definitionsDelimiter" );
		if ( defDelimiter == null ) {
			definitions.setDefinitionsDelimiter( null );
		}
		else {
			definitions.setDefinitionsDelimiter( defDelimiter );
		}
	}

	/**
	 * As with definitions, an absent prefix or delimiter sets null; the placeholder is copied even
	 * when absent.
	 */
	private void X_createRoots( Attributes attributes ) {
		String rootPrefix = attributes.getValue( "rootsPrefix" );
		if ( rootPrefix == null ) {
			getSchema().getRootsChild().setRootPrefix( null );
		}
		else {
			getSchema().getRootsChild().setRootPrefix( rootPrefix );
		}

		String rootDelimiter = attributes.getValue( "rootsDelimiter" );
		if ( rootDelimiter == null ) {
			getSchema().getRootsChild().setRootDelimiter( null );
		}
		else {
			getSchema().getRootsChild().setRootDelimiter( rootDelimiter );
		}
		
		getSchema().getRootsChild().setPlaceholder( attributes.getValue( "rootsPlaceholder" ) );
	}

	private void X_createScalar( Attributes attributes ) {
		// A scalar is added at once and never pushed, since it has no nested content.
		Scalar scalar = SchemaElementFactory.createScalar( attributes.getValue("id"), attributes.getValue("coreId") );
		getSchema().getScalarsChild().addChild( scalar );
	}

	private void X_createScalars( Attributes attributes ) {
		// Uses the same null handling as the definitions and roots containers.
		Scalars scalars = getSchema().getScalarsChild();

		String scalarPrefix = attributes.getValue( "scalarsPrefix" );
		if ( scalarPrefix == null ) {
			scalars.setScalarsPrefix( null );
		}
		else {
			scalars.setScalarsPrefix( scalarPrefix );
		}

		String scalarDelimiter = attributes.getValue( "scalarsDelimiter" );
		if ( scalarDelimiter == null ) {
			scalars.setScalarsDelimiter( null );
		}
		else {
			scalars.setScalarsDelimiter( scalarDelimiter );
		}
	}

}
