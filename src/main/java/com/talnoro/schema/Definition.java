package com.talnoro.schema;

import com.talnoro.config.Config;

import java.util.Iterator;
import java.util.Objects;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;

/**
 * Represents a schema definition.
 */
public class Definition extends ListChildren<AssocDef> implements AssocDefParent, SchemaElement, Annotatable, DefinitionReferencer {
	static final boolean DEFAULT = false;
	static final boolean FIXED = true;
	static final String DEFINITION = "definition";
	static final String ID = "id";
	static final String FIXED_NAME = "fixedName";
	static final String DEFAULT_NAME = "defaultName";
	static final String MIN_CHILD = "minChild";
	static final String MAX_CHILD = "maxChild";
	static final String META_INFO = "metaInfo";

	static final String ID_DEFAULT = null;
	static final String NAME_DEFAULT = null;
	static final int MIN_CHILD_DEFAULT = 1;
	static final int MAX_CHILD_DEFAULT = 1;
	static final String META_INFO_DEFAULT = null;
	static final String SUPER_TYPE = "super";

	private String m_id = ID_DEFAULT;
	private String m_name = NAME_DEFAULT;
	private int m_minChild = MIN_CHILD_DEFAULT;
	private int m_maxChild = MAX_CHILD_DEFAULT;
	private boolean m_isNameFixed = DEFAULT;
	private String m_metaInfo = META_INFO_DEFAULT;
	private SchemaProperties m_properties = null;
	private AssocDefContainerSupport m_assocContainerSupport;
	private String m_additionalInfo;
	private Annotation m_annotation;
	private String m_superTypeId;
	private Schema schema;
	private String namespace;

	Definition() { }

	/**
	 * Any additional information associated with the message definition.
	 *
	 * @return Any additional information associated with the message
	 *         definition.
	 */
	public String getAdditionalInfo() {
		return m_additionalInfo;
	}

	/**
	 * Set any additional information associated with the message definition.
	 *
	 * @param info
	 *            any additional information associated with the message
	 *            definition.
	 */
	public void setAdditionalInfo(String info)
	{
		m_additionalInfo = info;
	}

	/**
	 * Get the ID of the definition.
	 *
	 * @return the ID of the definition.
	 */
	@Override
	public String getID() {
		return m_id;
	}

	/**
	 * Sets the ID of the definition.
	 *
	 * @param id
	 *            the ID.
	 */
	@Override
	public void setID(String id) {
		m_id = id;
	}

	/**
	 * Gets the name property of the definition.
	 *
	 * @return the name.
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Sets the name property of the definition.
	 *
	 * @param name
	 *            the name.
	 */
	public void setName(String name) {
		m_name = name;
	}

	/**
	 * Gets the minChild property. This specifies the minimum number of
	 * occurences a given type may have.
	 *
	 * @return the min number of occurance.
	 */
	public int getMinChild() {
		return m_minChild;
	}

	/**
	 * Sets the minChild property.
	 *
	 * @param minChild
	 *            the min number of occurs.
	 */
	public void setMinChild(int minChild) {
		// Any value below -1 falls back to 1; -1 itself is kept and, by the checks below, is never
		// clamped against the other bound.
		if (minChild < -1) {
			m_minChild = 1;
		} else {
			m_minChild = minChild;
		}
		// Raising the minimum above a bounded maximum drags the maximum up with it, e.g. max 2
		// then setMinChild(5) leaves min 5 and max 5.
		if ((m_minChild != -1) && (getMaxChild() != -1)
				&& (m_minChild > getMaxChild())) {
			m_maxChild = m_minChild;
		}
	}

	/**
	 * Gets the maxChild property.
	 *
	 * @return the maxChild property
	 */
	public int getMaxChild() {
		return m_maxChild;
	}

	/**
	 * Sets the maxChild property.
	 *
	 * @param maxChild
	 *            the value to set.
	 */
	public void setMaxChild(int maxChild) {
		// Any value below -1 falls back to 1, while -1 is stored as given.
		if (maxChild < -1) {
			m_maxChild = 1;
		} else {
			m_maxChild = maxChild;
		}
		// A bounded maximum below the minimum is raised to the minimum, e.g. min 3 then
		// setMaxChild(1) leaves max 3. With min -1 any maximum of 0 or more is kept.
		if ((m_maxChild != -1) && (m_maxChild < getMinChild())) {
			m_maxChild = m_minChild;
		}
	}

	/**
	 * Return true if the name is fixed - i.e. cannot be editted by the client.
	 *
	 * @return true if the name is fixed
	 */
	public boolean isNameFixed() {
		return m_isNameFixed;
	}

	/**
	 * Sets the name is fixed property.
	 *
	 * @param b
	 *            the value of the name is fixed property.
	 */
	public void setNameFixed(boolean b) {
		m_isNameFixed = b;
	}

	/**
	 * Gets the meta info property.
	 *
	 * @return the meta info property.
	 */
	public String getMetaType() {
		return m_metaInfo;
	}

	/**
	 * Sets the meta info property.
	 *
	 * @param string
	 *            property.
	 */
	public void setMetaType(String string) {
		m_metaInfo = string;
	}

	@Override
	public String toString() {
		StringBuilder s = new StringBuilder();
		s.append("<Definition id=" + this.getID());
		s.append(" name=" + this.getName() + " isNameFixed="
				+ this.isNameFixed());
		s.append(" metaInfo=" + this.getMetaType());
		s.append(" minChild=" + this.getMinChild() + " maxChild="
				+ this.getMaxChild() + " >");
		for (AssocDef child : getChildrenRO()) {
			s.append("\n" + child.toString());
		}
		s.append("</Definition>");
		return s.toString();
	}

	protected String getSerialisationName() {
		return DEFINITION;
	}

	public void saveState(Function<? super String,String> nslookup, Config config)
	{
		saveState(nslookup, this, config);
	}

	public static void saveState(Function<? super String,String> nslookup, Definition definition, Config config)
	{
		config.setName(definition.getSerialisationName());
		// ID_DEFAULT is null, so the equals test adds nothing beyond the null check.
		if (definition.getID() != null && !definition.getID().equals(ID_DEFAULT))
		{
			String id = definition.getID();
			// With a namespace set, everything up to and including the first "}" is dropped, e.g.
			// "{urn:a}Order" is written as "Order". An ID without "}" is written whole, since
			// indexOf returns -1.
			if (definition.getNamespace() != null) {
				//remove the namespace from the ID
				id = id.substring(id.indexOf("}")+1);
			}
			config.set(ID, id);
		}
		if (definition.getSuperTypeID() != null)
			config.set(SUPER_TYPE, definition.getSuperTypeID());
		// minChild and maxChild are written only when they differ from 1, so a reader must take 1
		// for a missing value.
		if (definition.getMaxChild() != MAX_CHILD_DEFAULT)
			config.set(MAX_CHILD, definition.getMaxChild());
		if (definition.getMetaType() != null && !definition.getMetaType().equals(META_INFO_DEFAULT))
			config.set(META_INFO, definition.getMetaType());
		if (definition.getMinChild() != MIN_CHILD_DEFAULT)
			config.set(MIN_CHILD, definition.getMinChild());
		if (definition.getName() != null && !definition.getName().equals(NAME_DEFAULT))
		{
			// The name goes under one of two keys, and the key chosen records whether it is fixed.
			if (definition.isNameFixed())
				config.set(FIXED_NAME, definition.getName());
			else
				config.set(DEFAULT_NAME, definition.getName());
		}
		// Always written, even with no namespace; what is stored then depends on what nslookup
		// returns for null.
		config.set("ns", nslookup.apply(definition.getNamespace()));
		if (definition.getAdditionalInfo() != null)
			config.set("additionalInfo", definition.getAdditionalInfo());
		// save any annotation
		if (definition.getAnnotation() != null) {
			Config annConfig = config.createNew();
			definition.getAnnotation().saveState(annConfig);
			config.addChild(annConfig);
		}
		// save any properties
		if (definition.m_properties != null && !definition.m_properties.isEmpty()) {
			Config properties = config.createNew();
			properties.setName("schemaProperties");
			for (SchemaProperty property : definition.getProperties()) {
				Config prop = config.createNew();
				prop.setName("schemaProp");
				property.saveState(prop);
				properties.addChild(prop);
			}
			config.addChild(properties);
		}
		// save child nodes
		for (AssocDef ad : definition.getChildrenRO())
		{
			// Inherited children are skipped because they are rebuilt from the super type and not
			// stored.
			if (!ad.isInherited())
			{
				Config childConfig = config.createNew();
				ad.saveState(nslookup, childConfig);
				config.addChild(childConfig);
			}
		}
	}

	/**
	 * Children are deep cloned, but the annotation is shared with the source. Properties,
	 * additional info and super type ID are not copied.
	 */
	@Override
	public Definition clone() {
		Definition def = SchemaElementFactory.createDefinition();
		def.setID(this.getID());
		// Min is set before max, so the clamping in setMaxChild cannot change either value for a
		// pair that was already consistent.
		def.setMinChild(this.getMinChild());
		def.setMetaType(this.getMetaType());
		def.setMaxChild(this.getMaxChild());
		def.setName(this.getName());
		def.setNamespace(getNamespace());
		def.setNameFixed(this.isNameFixed());
		for (AssocDef aDef : getChildrenRO()){
			aDef = aDef.clone();
			def.addChild(aDef);
		}
		if (getAnnotation() != null){
			def.setAnnotation(getAnnotation());
		}
		return def;
	}

	@Override
	public int hashCode() {
		// Only the ID feeds the hash. Definitions equal by equals share an ID and so share a hash
		// code.
		int ret = 0;

		if (this.getID() != null) {
			ret += this.getID().hashCode();
		}

		return ret;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) return true;
		if (!(obj instanceof Definition)) return false;
		Definition that = (Definition) obj;

		if (!Objects.equals(this.getID(), that.getID())) return false;
		if (!Objects.equals(this.getName(), that.getName())) return false;
		if (!Objects.equals(this.getMetaType(), that.getMetaType())) return false;
		if (!Objects.equals(this.getNamespace(), that.getNamespace())) return false;
		if (this.getMaxChild() != that.getMaxChild()) return false;
		if (this.getMinChild() != that.getMinChild()) return false;
		if (this.isNameFixed() != that.isNameFixed()) return false;
		if (!Objects.equals(this.getAnnotation(), that.getAnnotation())) return false;
		// Child lists are compared in order.
		return (this.getChildrenRO().equals(that.getChildrenRO()));
	}

	@Override
	public SchemaProperties getProperties() {
		// Created lazily so definitions without properties carry no empty set.
		if (m_properties == null) {
			m_properties = new SchemaProperties();
		}
		return m_properties;
	}

	public void addProperty(SchemaProperty property) {
		getProperties().add(property);
	}

	@Override
	public AssocDef asAssocDef() {
		// The returned AssocDef resolves straight back to this definition rather than looking it
		// up by ID in a schema.
		AssocDef ad = new AssocDef() {
			@Override
			protected AssocDef asChoiceGroup() {
				return null;
			}

			@Override
			public Definition getReferencedDefinition() {
				return Definition.this;
			}
		};

		for(AssocDef childAD : getChildrenRO()) {
			// Children are cloned so the returned AssocDef never shares child nodes with this
			// definition.
			ad.addChild(childAD.clone());
		}
		ad.setID(getID());
		ad.setNamespace(getNamespace());
		ad.setMaxChild(getMaxChild());
		ad.setMetaType(getMetaType());
		ad.setMinChild(getMinChild());
		ad.setName(getName());
		ad.setNameFixed(isNameFixed());
		ad.setAdditionalInfo(getAdditionalInfo());
		if (getAnnotation() != null){
			ad.setAnnotation(getAnnotation());
		}
		ad.setSchema(getSchema());
		return ad;
	}

	@Override
	public void addChild(int index, AssocDef child) {
		// An out-of-range index or a null child is silently ignored. An index equal to the size
		// appends.
		if (index < 0 || index > getChildrenRO().size() || child == null) {
			return;
		}

		// A child that belongs to another schema is cloned, so the original is never moved out of
		// that schema.
		if (child.getSchema() != null && child.getSchema() != this.getSchema()) {
			child = child.clone();
		}

		super.addChild(index, child);
	}

	/**
	 * Convenience method for removing a child from this definition.
	 *
	 * @param name
	 *            of the child
	 */
	public void removeChildByName(String name) {
		// If no child has that name, removeChild receives null.
		removeChild(getChildByName(name));
	}

	/**
	 * Convenience method for retrieving a child AssocDef contained in this
	 * Definition via the name.
	 *
	 * @param name
	 *            of the child to retrieve
	 * @return the associated message definition, if it exists. Otherwise
	 *         returns null.
	 */
	public AssocDef getChildByName(String name) {
		if (name != null) {
			for (AssocDef child : getChildrenRO()) {
				// Returns the first match; names are not required to be unique.
				if (StringUtils.equals(child.getName(), name)) {
					return child;
				}
			}
		}

		return null;
	}

	public AssocDef getChildByMetaInfo(String metaInfo) {
		if (metaInfo != null) {
			for (AssocDef child : getChildrenRO()) {
				if (StringUtils.equals(child.getMetaType(), metaInfo)) {
					return child;
				}
			}
		}

		return null;
	}

	/**
	 * Convenience method for retrieving a Child at a specified index in a
	 * Message Definition.
	 *
	 * @param index
	 *            of the child.
	 *
	 * @return the child located at the specified index. If this is out of
	 *         bounds null is returned.
	 */
	public AssocDef getChild(int index) {
		if (index < 0 || index >= getChildrenRO().size()) {
			return null;
		}
		return getChildrenRO().get(index);
	}

	/**
	 * Convenience method for retrieving a child AssocDef contained in this
	 * defintion.
	 *
	 * @param id
	 *            of the child to retrieve.
	 * @return the associated message definition, if it exists. Otherwise
	 *         returns null.
	 */
	public AssocDef getChild(String id) {
		if (id != null) {
			for (AssocDef child : getChildrenRO()) {
				if (id.equals(child.getID())) {
					return child;
				}
			}
		}
		return null;
	}

	@Override
	public AssocDef getChildByMetaType(String metaType) {
		// The lazily built lookup support and the resets in link and unlink share this lock, so a
		// lookup never sees a half-reset cache.
		synchronized (this) {
			if (m_assocContainerSupport == null) {
				// With no children, null is returned without building the lookup support.
				if (!hasChildren()) {
					return null;
				}
				m_assocContainerSupport = new AssocDefContainerSupport();
			}
			return m_assocContainerSupport.getAssocDefByMetaType(metaType, getChildrenRO());
		}
	}

	@Override
	public Annotation getAnnotation() {
		return m_annotation;
	}

	@Override
	public void setAnnotation(Annotation annotation) {
		m_annotation = annotation;
	}

	public void setSuperTypeID(String superType){
		m_superTypeId = superType;
	}

	public String getSuperTypeID(){
		return m_superTypeId;
	}

	public void setSuperType(Definition superType){
		setSuperTypeID(superType.getID());
		addSuperTypeAssocDefs(superType);
	}

	void addSuperTypeAssocDefs(Definition superType) {
		for (AssocDef assocDef : superType.getChildrenRO()) {
			// Super type children that this definition already overrides are not added again. The
			// rest are cloned and marked inherited, so saveState leaves them out.
			if(!containsOverridingAssocDef(assocDef)) {
				AssocDef clone = assocDef.clone();
				clone.setInherited(true);
				addChild(clone);
			}
		}
	}

	private boolean containsOverridingAssocDef(AssocDef assocDef) {
		for(AssocDef overrideCandidate : getChildrenRO()) {
			if (AssocDefs.areEquivalent(overrideCandidate, assocDef)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Schema getSchema() {
		return schema;
	}

	@Override
	void link(AssocDef child) {
		child.setParent(this);
		// A child's schema reference is cleared when it is attached.
		child.setSchema(null);
		synchronized(this){
			// Any change to the children drops the cached meta type lookup, so the next call
			// rebuilds it.
			m_assocContainerSupport = null;
		}
	}

	@Override
	void unlink(AssocDef unlink) {
		unlink.setParent(null);
		synchronized(this){
			m_assocContainerSupport = null;
		}
	}

	void setSchema(Schema schema) {
		this.schema = schema;
	}

	public void setNamespace(String namespace) {
		// An empty namespace is stored as null, so saveState and equals treat "" and null alike.
		if ("".equals(namespace)){
			namespace = null;
		}
		this.namespace = namespace;
	}

	public String getNamespace() {
		return namespace;
	}

	@Override
	public Definition getReferencedDefinition() {
		return DefinitionReferencers.getReferencedDefinition(this);
	}
}
