/*
 * Turns the XML description of a loaded .NET assembly into a schema with one definition and one
 * root per usable type. The XML is read into Type and Member objects first, then each type is
 * checked, and only then is it either mapped into schema elements or reported through the
 * callback. Untyped list definitions are collected in rawTypeLists while types are processed, and
 * after all roots exist they are filled with a choice entry for every root. A parser instance
 * accumulates into one schema, so each parse call adds to what earlier calls built.
 */
package com.talnoro.a3.dotnetobject;

import com.talnoro.a3.a3utils.typemapping.DotNetTypeMapper;
import com.talnoro.a3.a3utils.typemapping.Mapping;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.schema.ArrayDefinition;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaElement;
import com.talnoro.schema.SchemaElementFactory;
import com.talnoro.schema.SchemaUtils;
import com.talnoro.type.NativeTypes;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import nu.xom.Builder;
import nu.xom.Document;
import nu.xom.Element;
import nu.xom.Elements;
import nu.xom.ParsingException;
import nu.xom.ValidityException;

final class AssemblyXmlParser {

	static final String LIST = "List";

	static final String ARRAY = "Array";

	static final String FIELD_TYPE_NAME = "Field";

	static final String PROPERTY_TYPE_NAME = "Property";

	static final String VALUE_ATTRIB = "value";
	static final String EXCEPTION_MESSAGE = "exceptionMessage";
	static final String EXCEPTION = "exception";
	static final String CLASS_LOADER_EXCEPTION = "classLoaderException";
	static final String NAMESPACE_ATTRIB = "namespace";
	static final String NAME_ATTRIB = "name";
	static final String HAS_DEFAULT_CONSTRUCTOR_ATTRIB = "hasDefaultConstructor";
	static final String IS_SERIALISABLE_ATTRIB = "isSerialisable";
	static final String IS_ABSTRACT_ATTRIB = "isAbstract";
	static final String IS_INTERFACE_ATTRIB = "isInterface";
	static final String IS_PROPERTY_ATTRIB = "Property";
	static final String IS_GENERIC_ATTRIB = "isGeneric";
	static final String ELEMENT_TYPE_ATTRIB = "elementType";
	static final String IS_LIST_ATTRIB = "isList";
	static final String IS_ARRAY_ATTRIB = "isArray";
	static final String CAN_WRITE_ATTRIB = "canWrite";
	static final String IS_PUBLIC_ATTRIB = "isPublic";
	static final String TYPE_ATTRIB = "type";

	/**
	 * Outcome of checkType. Every value except OK is turned into a skip warning by
	 * handleTypeWarning.
	 */
	public enum TypeCheckResult {

		IS_ABSTRACT, IS_INTERFACE, NON_SERIALISABLE, NO_NOARG_CONSTRUCTOR, INVALID_MEMBER, OK;
	}

	/**
	 * Holds every definition and root built by parse. It is created once per parser and never
	 * reset.
	 */
	private final Schema schema = SchemaElementFactory.createSchema();
	/**
	 * Untyped list definitions built during parse. Their choice groups are completed by
	 * updateRawTypeListDefinitions once all roots are known.
	 */
	private final List<ArrayDefinition> rawTypeLists = new ArrayList<ArrayDefinition>();
	/**
	 * Starts as a callback that discards every event, so setCallback must be called before parse
	 * for any load errors or skipped types to be seen.
	 */
	private AssembleyXmlParserCallback callback = new NullCallback();

	public Schema getSchema() {
		return this.schema;
	}

	/**
	 * Builds every type before checking any of them, because checkType needs the full map to judge
	 * member types that are declared later in the document.
	 */
	public void parse(String assemblyXML) throws ValidityException, ParsingException, IOException {
		Map<String, Type> types = buildTypes(assemblyXML);

		for (Type type : types.values()) {
			TypeCheckResult result = checkType(type, types);
			if (result == TypeCheckResult.OK) {
				// The definition ID is the type's qualified name, so member references resolved by
				// getType for unmapped types point straight at it.
				Definition definition = createDefinition(type.getQName());
				for (Member member : type.members) {
					AssocDef memberAssocDef = this.createMemberAssocDef(member);
					// A member the .NET side reports as not writable becomes a fixed value in the
					// schema.
					memberAssocDef.setValueFixed(!member.canWrite);

					//we set the group to preserve the order of the members (properties and fields)
					memberAssocDef.setGroup(type.members.indexOf(member) + 1);

					definition.addChild(memberAssocDef);
				}
				this.schema.getDefinitions().addChild(definition);

				//Add the root
				Root root = SchemaElementFactory.createRoot(definition.getID());
				root.setName(type.name);
				this.schema.getRoots().addChild(root);
			} else {
				this.handleTypeWarning(result, type);
			}
		}

		// Must run after the loop, because untyped lists offer every root as a choice and roots
		// are only complete at this point.
		this.updateRawTypeListDefinitions();
	}

	/**
	 * A null callback is rejected so the callback field always has a target.
	 */
	public void setCallback(AssembleyXmlParserCallback callback) {
		if (callback == null) {
			throw new IllegalArgumentException("@callback must be non null.");
		}
		this.callback = callback;
	}

	/**
	 * Array definition IDs combine member name and member type, for example
	 * "Items_System.Int32[]".
	 */
	private void addArrayDefinition(Member member, SchemaElement ret) {
		String arrayDefinitionID = member.name + "_" + member.type;
		String elementID = getType(member.elementType);

		//we default the max elements and the min elements to the number of values if not a list
		int capacity = member.values.isEmpty() ? -1 : member.values.size();
		// Three values give capacity 3 and minElements 3, a fixed-size array. No values give
		// capacity -1 (unbounded) and minElements 0.
		int minElements = capacity != -1 ? capacity : 0;
		ArrayDefinition addArrayDefinition = SchemaUtils.addArrayDefinition(schema, arrayDefinitionID, capacity, minElements, elementID, member.elementType);
		addArrayDefinition.setName(member.name);
		addArrayDefinition.setAdditionalInfo(ARRAY);
		ret.setID(arrayDefinitionID);
	}

	private void addListDefinition(Member member, SchemaElement ret) {
		String arrayDefinitionID = member.name + "_" + member.type;

		//generics are lists of known types i.e. List<Train>
		//but List without generics is List of anything
		//this is so the type is ambiguous/unconstrained
		//in the schema
		//so we don't set a type we set a choice element
		//and all non abstract types (abstract types apparently still appear in type listings)
		if (member.isGeneric) {
			// The element type is resolved through getType, so mapped .NET types become native
			// type IDs and other types refer to their own definitions.
			String elementID = getType(member.elementType);
			int maxCapacity = -1; //unbounded
			int size = 0;
			ArrayDefinition addArrayDefinition = SchemaUtils.addArrayDefinition(schema, arrayDefinitionID, maxCapacity, size, elementID, member.elementType);
			addArrayDefinition.setName(member.name);
			addArrayDefinition.setAdditionalInfo(LIST);
			ret.setID(arrayDefinitionID);
		} else {
			// Non-generic lists with the same member name and type share one definition. It is
			// added to rawTypeLists only when it is first created, so each one is filled with
			// roots only once.
			if (this.schema.getDefinitions().getChild(arrayDefinitionID) == null) {
				ArrayDefinition ad = buildUntypedList(member.name, arrayDefinitionID);
				this.rawTypeLists.add(ad);
				ad.setAdditionalInfo(LIST);
				this.schema.getDefinitions().addChild(ad);
			}

			ret.setID(arrayDefinitionID);
		}
	}

	private Map<String, Type> buildTypes(String assemblyXML) throws ParsingException, ValidityException, IOException {
		// Null is turned into empty text so it reaches the XML builder rather than failing in the
		// StringReader constructor.
		assemblyXML = (assemblyXML == null) ? "" : assemblyXML;
		Builder builder = new Builder();
		Document document = builder.build(new StringReader(assemblyXML));
		Element rootElement = document.getRootElement();
		Elements childElements = rootElement.getChildElements();

		//do we only have assembly loading exceptions (i.e. error loading the assembly)
		if (childElements.size() == 1) {
			// A lone classLoaderException child means the assembly itself failed to load. The load
			// errors are reported and no types are produced.
			Element element = childElements.get(0);
			if (element.getLocalName().equals(CLASS_LOADER_EXCEPTION)) {
				this.handleAssemblyLoadExceptions(element);
				return Collections.emptyMap();
			}
		}

		// LinkedHashMap keeps document order, so definitions and roots are added in the order
		// types appear. A repeated qualified name replaces the earlier Type but keeps its first
		// position.
		Map<String, Type> ret = new LinkedHashMap<String, Type>();
		for (int i = 0; i < childElements.size(); i++) {
			Element childElement = childElements.get(i);
			Type type = Type.createForElement(childElement);

			//check if there are any type loading errors
			Elements exceptionElements = childElement.getChildElements(EXCEPTION);
			// A type with any exception child is reported and left out of the map. It gets no
			// definition, and checkType does not examine it when other types use it as a member
			// type.
			if (exceptionElements.size() > 0) {
				this.handleTypeLoadException(type, exceptionElements);
			} else {
				this.parseMembers(type, childElement.getChildElements());
				ret.put(type.getQName(), type);
			}
		}

		return ret;
	}

	/**
	 * Arrays take priority over lists. Only scalar members carry a value, and their ID is the
	 * mapped native type or the .NET type name.
	 */
	private AssocDef createMemberAssocDef(Member member) {
		AssocDef ret = SchemaElementFactory.createAssocDef();
		if (member.isArray) {
			this.addArrayDefinition(member, ret);
		} else if (member.isList) {
			this.addListDefinition(member, ret);
		} else {
			ret.setID(getType(member.type));
			// parseMembers always adds exactly one entry for scalar members, so index 0 exists. It
			// may be null when the value attribute is absent.
			String value = member.values.get(0);
			//special case for char - we need to set a char value but we get back a number from dot net
			if (value != null && "System.Char".equals(member.type)) {
				// For example "65" becomes the one-character string "A". A non-numeric value
				// throws NumberFormatException out of parse.
				int ascii = Integer.parseInt(value);
				value = Character.toString((char) ascii);
			}
			ret.setValue(value);
		}

		// The additional info records whether the member came from a property or a field element.
		ret.setAdditionalInfo(member.isProperty ? PROPERTY_TYPE_NAME : FIELD_TYPE_NAME);
		ret.setIDFixed(true);
		ret.setName(member.name);
		ret.setNameFixed(true);
		ret.setMetaType(member.type);
		ret.setMinOccurs(0);
		return ret;
	}

	/**
	 * A classLoaderException with nested exception children reports each child's message. Without
	 * children, its own message attribute is reported once.
	 */
	private void handleAssemblyLoadExceptions(Element element) {
		Elements exceptionElements = element.getChildElements(EXCEPTION);
		if (exceptionElements.size() > 0) {
			for (int i = 0; i < exceptionElements.size(); i++) {
				Element exceptionElement = exceptionElements.get(i);
				this.callback.assemblyLoadException(exceptionElement.getAttributeValue(EXCEPTION_MESSAGE));
			}
		} else {
			this.callback.assemblyLoadException(element.getAttributeValue(EXCEPTION_MESSAGE));
		}
	}

	/**
	 * Only the first exception under a type is reported, even when there are several.
	 */
	private void handleTypeLoadException(Type type, Elements exceptionElements) {
		Element exceptionElement = exceptionElements.get(0);
		this.callback.typeLoadException(type, exceptionElement.getAttributeValue(EXCEPTION_MESSAGE));
	}

	private void handleTypeWarning(TypeCheckResult error, Type type) {
		String reason;
		switch (error) {
			case IS_ABSTRACT:
				reason = GHMessages.AssemblyXmlParser_isAbstractWarning;
				break;
			case IS_INTERFACE:
				reason = GHMessages.AssemblyXmlParser_isInterfaceWarning;
				break;
			case NON_SERIALISABLE:
				reason = GHMessages.AssemblyXmlParser_nonSerializableWarning;
				break;
			case NO_NOARG_CONSTRUCTOR:
				reason = GHMessages.AssemblyXmlParser_noNoargConstructorWarning;
				break;
			case INVALID_MEMBER:
				reason = GHMessages.AssemblyXmlParser_invalidMemberWarning;
				break;
			// OK reaches here and returns without notifying the callback.
			default:
				return;
		}
		this.callback.typeSkipped(type, reason);
	}

	private void parseMembers(Type type, Elements memberElements) {
		for (int i = 0; i < memberElements.size(); i++) {
			Element element = memberElements.get(i);
			Member member = Member.createForElement(element);
			// Scalars take the value attribute. Arrays and lists take the text of each child
			// element as one value, in order.
			if (!member.isArray && !member.isList) {
				member.values.add(element.getAttributeValue(VALUE_ATTRIB));
			} else {
				parseValues(member, element.getChildElements());
			}
			type.members.add(member);
		}
	}

	private void updateRawTypeListDefinitions() {
		Collection<Root> roots = this.schema.getRoots().getChildrenRO();
		for (Root r : roots) {
			AssocDef rootAd = createDefaultAssocDef();
			rootAd.setID(r.getID());
			rootAd.setMetaType(r.getID());
			for (ArrayDefinition ad : this.rawTypeLists) {
				// Child 0 is the choice AssocDef that buildUntypedList adds to every untyped list.
				// The same rootAd instance is added to every such list.
				AssocDef group = ad.getChild(0);
				group.addChild(rootAd);
			}
		}
	}

	/**
	 * The list is unbounded (min 0, max -1) and typed as a message. Its single child is a choice
	 * group that offers every class name known to DotNetTypeMapper, and roots are added to it
	 * later.
	 */
	private static ArrayDefinition buildUntypedList(String name, String id) {
		ArrayDefinition ret = SchemaElementFactory.createArrayDefinition();
		ret.setID(id);
		ret.setName(name);
		ret.setMinChild(0);
		ret.setMaxChild(-1);
		ret.setMetaType(NativeTypes.MESSAGE.getName());

		AssocDef choiceAd = SchemaElementFactory.createAssocDef();

		List<String> dataTypes = DotNetTypeMapper.getInstance().getClassNames();
		for (String dataType : dataTypes) {
			AssocDef ad = createDefaultAssocDef();
			ad.setID(getType(dataType));
			ad.setMetaType(dataType);
			choiceAd.addChild(ad);
		}

		ret.addChild(choiceAd);

		return ret;
	}

	/**
	 * The checks run in a fixed order, so a type that is both an interface and abstract is
	 * reported as an interface. A member only invalidates its owner when its type, or element type
	 * for lists and arrays, is itself in the map and fails the check recursively. Types outside
	 * the document, such as system types, pass.
	 */
	private static TypeCheckResult checkType(Type type, Map<String, Type> types) {
		if (type.isInterface) {
			//we don't support interfaces, if this type is an interface flag it
			return TypeCheckResult.IS_INTERFACE;
		}

		if (!type.isSerialisable) {
			//we don't support non serialisable types
			return TypeCheckResult.NON_SERIALISABLE;
		}

		if (!type.hasDefaultConstructor) {
			//we don't support types without a default constructor
			return TypeCheckResult.NO_NOARG_CONSTRUCTOR;
		}

		if (type.isAbstract) {
			//we don't support abstract types
			return TypeCheckResult.IS_ABSTRACT;
		}

		if (!type.members.isEmpty()) {
			for (Member member : type.members) {
				String memberType = member.type;
				if (member.isList || member.isArray) {
					memberType = member.elementType;
				}
				Type memberTypeType = types.get(memberType);
				if (memberTypeType != null) {
					TypeCheckResult memberTypeCheck = checkType(memberTypeType, types);
					if (memberTypeCheck != TypeCheckResult.OK) {
						return TypeCheckResult.INVALID_MEMBER;
					}
				}
			}
		}

		return TypeCheckResult.OK;
	}

	/**
	 * Template for a choice entry: it has no name, no children, and may occur any number of times,
	 * including zero.
	 */
	private static AssocDef createDefaultAssocDef() {
		AssocDef ad = SchemaElementFactory.createAssocDef();
		ad.setGroup(0);
		ad.setName("");
		ad.setNameFixed(true);
		ad.setIDFixed(true);
		ad.setMinChild(0);
		ad.setMaxChild(0);
		ad.setMinOccurs(0);
		ad.setMaxOccurs(-1);
		return ad;
	}

	/**
	 * Name, ID and meta type are all the qualified type name. Children are unbounded.
	 */
	private static Definition createDefinition(String name) {
		Definition ret = SchemaElementFactory.createDefinition();
		ret.setName(name);
		ret.setNameFixed(true);

		//We are enforcing uniqueness here by type name
		ret.setID(name);
		ret.setMinChild(0);
		ret.setMaxChild(-1);
		ret.setNameFixed(true);

		ret.setMetaType(name);

		return ret;
	}

	/**
	 * Mapped .NET types become "#" followed by the native type name. Anything else is returned
	 * unchanged, so it matches a definition ID built from the same qualified name.
	 */
	private static String getType(String dotnetType) {
		Mapping mapping = DotNetTypeMapper.getInstance().getMapping(dotnetType);
		if (mapping != null) {
			return "#" + mapping.getType().getName();
		} else {
			return dotnetType;
		}
	}

	private static void parseValues(Member member, Elements valueElements) {
		for (int i = 0; i < valueElements.size(); i++) {
			Element valueElement = valueElements.get(i);
			member.values.add(valueElement.getValue());
		}
	}

	/**
	 * Receives load errors and skipped types while parsing. Every method is called synchronously
	 * from inside parse.
	 */
	interface AssembleyXmlParserCallback {

		void assemblyLoadException(String exceptionMessage);

		void typeLoadException(AssemblyXmlParser.Type type, String exceptionMessage);

		void typeSkipped(AssemblyXmlParser.Type type, String reason);
	}

	/**
	 * One type element read from the XML. Its members list is filled by parseMembers after
	 * construction.
	 */
	static class Type {
		public final String name;
		public final String namespace;
		public final boolean isInterface;
		public final boolean isAbstract;
		public final boolean hasDefaultConstructor;
		public final boolean isSerialisable;
		public final List<Member> members;

		public Type(String name, String namespace, boolean isInterface, boolean isAbstract, boolean hasDefaultConstructor, boolean isSerialisable) {
			this.name = name;
			this.namespace = namespace;
			this.isInterface = isInterface;
			this.isAbstract = isAbstract;
			this.hasDefaultConstructor = hasDefaultConstructor;
			this.isSerialisable = isSerialisable;
			this.members = new ArrayList<Member>();
		}

		/**
		 * Joins namespace and name with a dot, for example "Shop" and "Train" give "Shop.Train".
		 * This key is used for the map, for the definition ID and for member type lookups.
		 */
		public String getQName() {
			return this.namespace + "." + this.name;
		}

		public static Type createForElement(Element element) {
			String name = element.getAttributeValue(NAME_ATTRIB);
			String namespace = element.getAttributeValue(NAMESPACE_ATTRIB);
			boolean isInterface = DotNetSchemaUtils.getBooleanAttribute(element, IS_INTERFACE_ATTRIB);
			boolean isAbstract = DotNetSchemaUtils.getBooleanAttribute(element, IS_ABSTRACT_ATTRIB);
			boolean hasDefaultConstructor = DotNetSchemaUtils.getBooleanAttribute(element, HAS_DEFAULT_CONSTRUCTOR_ATTRIB);
			boolean isSerialisable = DotNetSchemaUtils.getBooleanAttribute(element, IS_SERIALISABLE_ATTRIB);
			return new Type(name, namespace, isInterface, isAbstract, hasDefaultConstructor, isSerialisable);
		}
	}

	private static final class NullCallback implements AssembleyXmlParserCallback {
		@Override
		public void assemblyLoadException(String exceptionMessage) {}

		@Override
		public void typeLoadException(Type type, String exceptionMessage) {}

		@Override
		public void typeSkipped(Type type, String reason) {}
	}

	/**
	 * One field or property element. Its values list holds one entry for scalars, or one entry per
	 * child element for arrays and lists.
	 */
	static class Member {
		public String name;
		public String type;
		public boolean isPublic;
		public boolean canWrite;
		public boolean isArray;
		public boolean isList;
		public String elementType;
		public boolean isGeneric;
		public boolean isProperty;
		public List<String> values;

		public Member(String name, String type, boolean isPublic, boolean canWrite, boolean isArray, boolean isList, String elementType, boolean isGeneric, boolean isProperty) {
			this.name = name;
			this.type = type;
			this.isPublic = isPublic;
			this.canWrite = canWrite;
			this.isArray = isArray;
			this.isList = isList;
			this.elementType = elementType;
			this.isGeneric = isGeneric;
			this.isProperty = isProperty;
			this.values = new ArrayList<String>();
		}

		public static Member createForElement(Element element) {
			String name = element.getAttributeValue(NAME_ATTRIB);
			String type = element.getAttributeValue(TYPE_ATTRIB);
			boolean isPublic = DotNetSchemaUtils.getBooleanAttribute(element, IS_PUBLIC_ATTRIB);
			boolean canWrite = DotNetSchemaUtils.getBooleanAttribute(element, CAN_WRITE_ATTRIB);
			boolean isArray = DotNetSchemaUtils.getBooleanAttribute(element, IS_ARRAY_ATTRIB);
			boolean isList = DotNetSchemaUtils.getBooleanAttribute(element, IS_LIST_ATTRIB);
			String elementType = element.getAttributeValue(ELEMENT_TYPE_ATTRIB);
			boolean isGeneric = DotNetSchemaUtils.getBooleanAttribute(element, IS_GENERIC_ATTRIB);
			// isProperty is true when the member element's local name equals "Property". Any other
			// element name makes the member a field.
			boolean isProperty = element.getLocalName().equals(IS_PROPERTY_ATTRIB);
			return new Member(name, type, isPublic, canWrite, isArray, isList, elementType, isGeneric, isProperty);
		}
	}
}
