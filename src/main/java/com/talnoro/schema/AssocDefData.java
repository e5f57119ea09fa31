/*
 * Holds every setting of one assoc definition as a value object: id, name, value, occurrence and
 * child bounds, fixed flags, meta info, namespace, annotation and a string property map. Changes
 * go through the change methods, which return this when nothing differs, or else a shallow clone
 * with one field altered, so a shared instance is never mutated. equals and hashCode cover the
 * fields, and saveState writes the non-default ones into a Config, passing the namespace through a
 * lookup function supplied by the caller.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Function;

import org.apache.commons.lang.StringUtils;

/**
 * Because the change methods return new objects instead of mutating, a caller that ignores the
 * return value loses the change; comparing the result with the receiver using == tells whether
 * anything changed.
 */
final class AssocDefData implements Cloneable {
	private String id = AssocDef.ID_DEFAULT;
	private String name = AssocDef.NAME_DEFAULT;
	private String value = AssocDef.VALUE_DEFAULT;
	/**
	 * -1 is the value saveState treats as unset and does not write.
	 */
	private int defaultOccurs = -1;
	private int minOccurs = 1;
	private int maxOccurs = 1;
	private int minChild = 1;
	private int maxChild = 1;
	private boolean isNameFixed = false;
	private boolean isValueFixed = false;
	private boolean isIDFixed = false;
	private String metaInfo = AssocDef.META_INFO_DEFAULT;
	private boolean isAny = false;
	private boolean isAnySimpleType = false;
	private boolean noEmptyNames = false;
	/**
	 * As with defaultOccurs, -1 is skipped by saveState.
	 */
	private int group = -1;
	/**
	 * Defaults to true, so saveState writes orChildren only when it is false.
	 */
	private boolean orChildren = true;
	private boolean isListType;
	/**
	 * May be null, which reads as empty. The map is replaced rather than edited in place, because
	 * clones share the reference with the original.
	 */
	private Map<String, String> properties;
	private String additionalInfo;
	private Annotation annotation;
	private String namespace;

	@Override
	public AssocDefData clone() {
		try {
			// This is a shallow copy: the properties map and annotation are shared with the
			// original, which is why setProperty copies the map before editing it. The class
			// implements Cloneable, so the catch cannot be reached.
			return (AssocDefData) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError();
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Every field except namespace is hashed; equal objects still get equal hashes because
		// equals checks namespace as well. 1231 and 1237 are the values Boolean.hashCode uses.
		result = prime * result + ( (additionalInfo == null) ? 0 : additionalInfo.hashCode() );
		result = prime * result + ( (annotation == null) ? 0 : annotation.hashCode() );
		result = prime * result + defaultOccurs;
		result = prime * result + group;
		result = prime * result + ( (id == null) ? 0 : id.hashCode() );
		result = prime * result + ( isAny ? 1231 : 1237 );
		result = prime * result + ( isAnySimpleType ? 1231 : 1237 );
		result = prime * result + ( isIDFixed ? 1231 : 1237 );
		result = prime * result + ( isListType ? 1231 : 1237 );
		result = prime * result + ( isNameFixed ? 1231 : 1237 );
		result = prime * result + ( isValueFixed ? 1231 : 1237 );
		result = prime * result + maxChild;
		result = prime * result + maxOccurs;
		result = prime * result + ( (metaInfo == null) ? 0 : metaInfo.hashCode() );
		result = prime * result + minChild;
		result = prime * result + minOccurs;
		result = prime * result + ( (name == null) ? 0 : name.hashCode() );
		result = prime * result + ( noEmptyNames ? 1231 : 1237 );
		result = prime * result + ( orChildren ? 1231 : 1237 );
		result = prime * result + ( (properties == null) ? 0 : properties.hashCode() );
		result = prime * result + ( (value == null) ? 0 : value.hashCode() );
		return result;
	}

	@Override
	public boolean equals( Object obj ) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The class is final, so this instanceof test cannot admit a subclass that would break
		// symmetry.
		if ( ! (obj instanceof AssocDefData) )
			return false;
		AssocDefData other = (AssocDefData) obj;
		if (additionalInfo == null) {
			if (other.additionalInfo != null)
				return false;
		} else if ( ! additionalInfo.equals( other.additionalInfo ) )
			return false;
		if (annotation == null) {
			if (other.annotation != null)
				return false;
		} else if ( ! annotation.equals( other.annotation ) )
			return false;
		if (defaultOccurs != other.defaultOccurs)
			return false;
		if (group != other.group)
			return false;
		if (id == null) {
			if (other.id != null)
				return false;
		} else if ( ! id.equals( other.id ) )
			return false;
		if (isAny != other.isAny)
			return false;
		if (isAnySimpleType != other.isAnySimpleType)
			return false;
		if (isIDFixed != other.isIDFixed)
			return false;
		if (isListType != other.isListType)
			return false;
		if (isNameFixed != other.isNameFixed)
			return false;
		if (isValueFixed != other.isValueFixed)
			return false;
		if (maxChild != other.maxChild)
			return false;
		if (maxOccurs != other.maxOccurs)
			return false;
		if (metaInfo == null) {
			if (other.metaInfo != null)
				return false;
		} else if ( ! metaInfo.equals( other.metaInfo ) )
			return false;
		if (minChild != other.minChild)
			return false;
		if (minOccurs != other.minOccurs)
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if ( ! name.equals( other.name ) )
			return false;
		if (namespace == null) {
			if (other.namespace != null)
				return false;
		} else if ( ! namespace.equals( other.namespace ) )
			return false;
		if (noEmptyNames != other.noEmptyNames)
			return false;
		if (orChildren != other.orChildren)
			return false;
		if (properties == null) {
			if (other.properties != null)
				return false;
		} else if ( ! properties.equals( other.properties ) )
			return false;
		if (value == null) {
			if (other.value != null)
				return false;
		} else if ( ! value.equals( other.value ) )
			return false;
		return true;
	}

	String getId() {
		return id;
	}

	String getName() {
		return name;
	}

	String getNamespace() {
		return namespace;
	}

	String getValue() {
		return value;
	}

	int getDefaultOccurs() {
		return defaultOccurs;
	}

	int getMinOccurs() {
		return minOccurs;
	}

	int getMaxOccurs() {
		return maxOccurs;
	}

	int getMinChild() {
		return minChild;
	}

	int getMaxChild() {
		return maxChild;
	}

	boolean isNameFixed() {
		return isNameFixed;
	}

	boolean isValueFixed() {
		return isValueFixed;
	}

	boolean isIDFixed() {
		return isIDFixed;
	}

	/**
	 * Returns the metaInfo field; saveState writes it under the key metaInfo.
	 */
	String getMetaType() {
		return metaInfo;
	}

	boolean isAny() {
		return isAny;
	}

	boolean isAnySimpleType() {
		return isAnySimpleType;
	}

	boolean isNoEmptyNames() {
		return noEmptyNames;
	}

	int getGroup() {
		return group;
	}

	boolean isOrChildren() {
		return orChildren;
	}

	boolean isListType() {
		return isListType;
	}

	String getAdditionalInfo() {
		return additionalInfo;
	}

	Annotation getAnnotation() {
		return annotation;
	}

	/**
	 * setProperty sets the map to null when its last entry is removed, but the isEmpty check also
	 * covers a non-null empty map.
	 */
	boolean hasProperties() {
		if (properties == null || properties.isEmpty()) {
			return false;
		}
		return true;
	}

	/**
	 * An absent key and an absent map both give null, so a missing property reads the same as no
	 * value.
	 */
	String getProperty(String property) {
		return properties == null ? null : properties.get(property);
	}

	/**
	 * Only called from changeProperty on a fresh clone, after checking that the stored value
	 * differs from value. So when value is null the key holds a non-null value and properties is
	 * non-null, and containsKey never sees a null map.
	 */
	private void setProperty( String property, String value ) {
		if(value == null) {
			if(properties.containsKey(property)) {
				// Removing the last entry drops the map entirely. For example, with {a=1},
				// setProperty("a", null) leaves properties null, so hasProperties becomes false.
				if(properties.size() > 1) {
					properties = new LinkedHashMap<>(properties);
					properties.remove(property);
				} else
					properties = null;
			}
		} else {
			// Copy first so the original object, which shares this map after clone, keeps its
			// entries.
			if(properties != null) {
				properties = new LinkedHashMap<>(properties);
			} else {
				properties = new HashMap<>(1);
			}
			properties.put(property, value);
		}
	}

	/**
	 * The read-only view stops callers from editing the map behind the copy-on-write rule.
	 */
	Map<String,String> getProperties() {
		return properties == null ? Collections.<String,String>emptyMap() : Collections.unmodifiableMap(properties);
	}

	/**
	 * Writes only values that differ from the field defaults, so missing keys stand for the
	 * defaults. A default instance produces just the ns key.
	 */
	void saveState( Function<? super String, String> nslookup, Config config ) {
		if (getGroup() != -1) {
			config.set("group", getGroup());
		}
		// The id goes under one of two keys, so the fixed flag travels with it. When the id equals
		// ID_DEFAULT, neither key is written, whatever the flag.
		if (getId() != null && !getId().equals(AssocDef.ID_DEFAULT)) {
			if (isIDFixed()) {
				config.set("fixedID", getId());
			} else {
				config.set("defaultID", getId());
			}
		}
		if (getMaxChild() != 1) {
			config.set("maxChild", getMaxChild());
		}
		if (getDefaultOccurs() != -1) {
			config.set("defaultOccurs", getDefaultOccurs());
		}
		if (getMaxOccurs() != 1) {
			config.set("maxOccurs", getMaxOccurs());
		}
		if (isAny()) {
			config.set("isAny", isAny());
		}
		if (isAnySimpleType()) {
			config.set("isAnySimple", isAnySimpleType());
		}
		if (isNoEmptyNames()) {
			config.set("noEmptyNames", isNoEmptyNames());
		}
		if (getMetaType() != null && !getMetaType().equals(AssocDef.META_INFO_DEFAULT)) {
			config.set("metaInfo", getMetaType());
		}
		if (getMinOccurs() != 1) {
			config.set("minOccurs", getMinOccurs());
		}
		// Same pattern as the id: fixedName or defaultName, and nothing when the name is the
		// default.
		if (getName() != null && !getName().equals(AssocDef.NAME_DEFAULT)) {
			if (isNameFixed()) {
				config.set("fixedName", getName());
			} else {
				config.set("defaultName", getName());
			}
		}
		// Always written, even for a null namespace; the lookup decides what each namespace,
		// including null, is saved as.
		config.set("ns", nslookup.apply( getNamespace() ));
		if (getValue() != null && !getValue().equals(AssocDef.VALUE_DEFAULT)) {
			if (isValueFixed()) {
				config.set("fixedValue", getValue());
			} else {
				config.set("defaultValue", getValue());
			}
		}
		if (getMinChild() != 1) {
			config.set("minChild", getMinChild());
		}
		// The annotation is saved into an unnamed child config created from this one.
		if (getAnnotation() != null) {
			Config annConfig = config.createNew();
			getAnnotation().saveState(annConfig);
			config.addChild(annConfig);
		}
		if (getAdditionalInfo() != null) {
			config.set("additionalInfo", getAdditionalInfo());
		}
		if(isListType()) {
			config.set("listType", isListType());
		}
		if(!isOrChildren()) {
			config.set("orChildren", isOrChildren());
		}
		// Properties become a props child holding one entry child per pair, each with name and
		// value keys, in the map's iteration order.
		if(hasProperties()) {
			Config propConfig = config.createNew("props");

			Map<String,String> properties = getProperties();
			for(Map.Entry<String, String> entry: properties.entrySet()) {
				Config entryC = propConfig.createNew("entry");
				entryC.set("name", entry.getKey());
				entryC.set("value", entry.getValue());
				propConfig.addChild(entryC);
			}
			config.addChild(propConfig);
		}
	}

	/**
	 * Returns this when the value is unchanged, with two nulls counting as equal under
	 * StringUtils.equals. Otherwise it returns a clone with only additionalInfo replaced. The
	 * other change methods follow the same pattern.
	 */
	public AssocDefData changeAdditionalInfo( String additionalInfo ) {
		if(! StringUtils.equals( this.additionalInfo, additionalInfo ) ) {
			AssocDefData clone = clone();
			clone.additionalInfo = additionalInfo;
			return clone;
		}
		return this;
	}

	public AssocDefData changeId( String id ) {
		if(! StringUtils.equals( this.id, id ) ) {
			AssocDefData clone = clone();
			clone.id = id;
			return clone;
		}
		return this;
	}

	public AssocDefData changeNameFixed(boolean isNameFixed) {
		if(this.isNameFixed != isNameFixed) {
			AssocDefData clone = clone();
			clone.isNameFixed = isNameFixed;
			return clone;
		}
		return this;
	}

	public AssocDefData changeMaxChild(int maxChild) {
		if(this.maxChild != maxChild) {
			AssocDefData clone = clone();
			clone.maxChild = maxChild;
			return clone;
		}
		return this;
	}

	public AssocDefData changeMetaInfo(String metaInfo) {
		if(! StringUtils.equals(this.metaInfo, metaInfo) ) {
			AssocDefData clone = clone();
			clone.metaInfo = metaInfo;
			return clone;
		}
		return this;
	}

	public AssocDefData changeMinChild( int minChild ) {
		if(this.minChild != minChild) {
			AssocDefData clone = clone();
			clone.minChild = minChild;
			return clone;
		}
		return this;
	}

	public AssocDefData changeName( String name ) {
		if(! StringUtils.equals(this.name, name) ) {
			AssocDefData clone = clone();
			clone.name = name;
			return clone;
		}
		return this;
	}

	public AssocDefData changeNamespace( String namespace ) {
		// The empty string is turned into null before comparing. So on an instance whose namespace
		// is null, changeNamespace("") returns this.
		if( "".equals(namespace) ) {
			namespace = null;
		}
		if(! StringUtils.equals(this.namespace, namespace) ) {
			AssocDefData clone = clone();
			clone.namespace = namespace;
			return clone;
		}
		return this;
	}

	public AssocDefData changeValue( String value ) {
		if(! StringUtils.equals(this.value, value) ) {
			AssocDefData clone = clone();
			clone.value = value;
			return clone;
		}
		return this;
	}

	public AssocDefData changeAnnotation( Annotation annotation ) {
		// Null-safe inequality test, matching the StringUtils.equals checks used for the string
		// fields.
		if(this.annotation == null ? annotation != null : !this.annotation.equals(annotation)) {
			AssocDefData clone = clone();
			clone.annotation = annotation;
			return clone;
		}
		return this;
	}

	public AssocDefData changeProperty( String property, String value ) {
		// Compares against the current value so that no clone is made when nothing changes. A null
		// value means removal, which reaches setProperty only when the property currently has a
		// value.
		if(!StringUtils.equals( getProperty(property), value )) {
			AssocDefData clone = clone();
			clone.setProperty(property, value);
			return clone;
		}
		return this;
	}

	public AssocDefData changeOrChildren( boolean orChildren ) {
		if(this.orChildren != orChildren) {
			AssocDefData clone = clone();
			clone.orChildren = orChildren;
			return clone;
		}
		return this;
	}

	public AssocDefData changeDefaultOccurs(int defaultOccurs) {
		if(this.defaultOccurs != defaultOccurs) {
			AssocDefData clone = clone();
			clone.defaultOccurs = defaultOccurs;
			return clone;
		}
		return this;
	}

	public AssocDefData changeListType( boolean listType ) {
		if(isListType != listType ) {
			AssocDefData clone = clone();
			clone.isListType = listType;
			return clone;
		}
		return this;
	}

	public AssocDefData changeAnySimpleType(boolean isAnySimpleType) {
		if(this.isAnySimpleType != isAnySimpleType) {
			AssocDefData clone = clone();
			clone.isAnySimpleType = isAnySimpleType;
			return clone;
		}
		return this;
	}

	public AssocDefData changeAny(boolean isAny) {
		if(this.isAny != isAny) {
			AssocDefData clone = clone();
			clone.isAny = isAny;
			return clone;
		}
		return this;
	}

	public AssocDefData changeNoEmptyNames( boolean noEmptyNames ) {
		if(this.noEmptyNames != noEmptyNames) {
			AssocDefData clone = clone();
			clone.noEmptyNames = noEmptyNames;
			return clone;
		}
		return this;
	}

	public AssocDefData changeGroup(int group) {
		if(this.group != group) {
			AssocDefData clone = clone();
			clone.group = group;
			return clone;
		}
		return this;
	}

	public AssocDefData changeMinOccurs( int minOccurs ) {
		// Negative counts are clamped: changeMinOccurs(-3) stores 0, or returns this if minOccurs
		// is already 0. No other bound, such as against maxOccurs, is checked here.
		if(minOccurs < 0) minOccurs = 0;
		if(this.minOccurs != minOccurs) {
			AssocDefData clone = clone();
			clone.minOccurs = minOccurs;
			return clone;
		}
		return this;
	}

	public AssocDefData changeMaxOccurs(int maxOccurs) {
		if(this.maxOccurs != maxOccurs) {
			AssocDefData clone = clone();
			clone.maxOccurs = maxOccurs;
			return clone;
		}
		return this;
	}

	public AssocDefData changeValueFixed(boolean isValueFixed) {
		if(this.isValueFixed != isValueFixed) {
			AssocDefData clone = clone();
			clone.isValueFixed = isValueFixed;
			return clone;
		}
		return this;
	}

	public AssocDefData changeIDFixed( boolean isIDFixed ) {
		if(this.isIDFixed != isIDFixed) {
			AssocDefData clone = clone();
			clone.isIDFixed = isIDFixed;
			return clone;
		}
		return this;
	}
}
