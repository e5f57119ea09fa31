/*
 * A named simple type in a schema, pairing its ID with a core type ID that defaults to "#String",
 * plus an optional namespace and free-form string properties. saveState writes the "scalar" node
 * with a namespace-relative ID and the core ID. It also writes the namespace, mapped through a
 * caller-supplied lookup, under "ns", and one "scalarProperty" child per property. asAssocDef
 * turns the scalar into a fixed-ID AssocDef that accepts any content, typed by the ID's text after
 * the hash.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.google.common.base.Function;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public class Scalar implements SchemaElement {

    static final String SCALAR = "scalar";    //$NON-NLS-1$
    static final String SCALAR_ID = "id";     //$NON-NLS-1$
    static final String CORE_ID = "coreId"; //$NON-NLS-1$
    static final String PROPERTY = "scalarProperty";
    static final String PROPERTY_KEY = "key";
    static final String PROPERTY_VALUE = "value";

    private static final String SCALAR_CORE_ID_DEFAULT = "#String";

    private String m_coreID = SCALAR_CORE_ID_DEFAULT;
    private String m_id;
    private Schema schema;
    private String namespace;
    /**
     * Created lazily by setProperty; null means there are no properties, and getProperties then
     * returns an empty map.
     */
    private Map<String,String> properties;

    Scalar( String id, String coreID ) {
        setID(id);
        setCoreID(coreID);
    }

    @Override
    public String getID() {
        return m_id;
    }

    @Override
    public void setID(String id) {
        m_id = id;
    }

    public String getCoreID() {
        return m_coreID;
    }

    /**
     * Null falls back to the default, so getCoreID never returns null.
     */
    private void setCoreID(String coreID) {
        if (coreID == null) { coreID = SCALAR_CORE_ID_DEFAULT; }
        m_coreID = coreID;
    }
    /**
     * Namespace is left out of the hash but included in equals, which stays consistent: scalars
     * that differ only by namespace simply share a hash.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((getCoreID() == null) ? 0 : getCoreID().hashCode());
        result = prime * result + ((getID() == null) ? 0 : getID().hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        Scalar other = (Scalar) obj;
        if (getCoreID() == null) {
            if (other.getCoreID() != null)
                return false;
        } else if (!getCoreID().equals(other.getCoreID()))
            return false;
        if (getID() == null) {
            if (other.getID() != null)
                return false;
        } else if (!getID().equals(other.getID()))
            return false;
        if (!Objects.equals(getNamespace(),other.getNamespace()))
        	return false;

        return true;
    }

    void saveState( Config config, Function<String,String> nslookup ) {
    	config.setName(SCALAR);

    	String id = getID();
		// With a namespace, the braced part up to "}" is dropped and a leading hash is kept; for
		// example, "#{urn:a}int" is saved as "#int".
		if(getNamespace()!=null) {
    		if(id.startsWith("#"))
    			id = "#"+id.substring(Math.max(1, id.indexOf("}")+1));
    		else
    			id = id.substring(id.indexOf("}")+1);
    	}

    	config.set( SCALAR_ID, id );
    	config.set( CORE_ID, getCoreID() );
        // The lookup receives the namespace even when it is null, and must cope with that case.
        config.set( "ns", nslookup.apply(getNamespace()));

		if(properties!=null) {
			// HashMap keys come out in no fixed order, so the order of saved properties can vary.
			for(String key : properties.keySet()) {
		        Config property = config.createNew( PROPERTY);
		        property.set(PROPERTY_KEY, key);
		        String value = properties.get(key);
		        if(value != null) {
		        	property.set(PROPERTY_VALUE, value);
		        }
		        config.addChild(property);
			}
		}
    }

    public AssocDef asAssocDef() {
        AssocDef ret = SchemaElementFactory.createAssocDef();

        String id = getID();
        ret.setID( id );
        ret.setIDFixed(true);
        ret.setAny( true );
    	ret.setNamespace(namespace);

    	// The meta type is the ID text after the first hash, so "#int" becomes "int"; an ID
    	// without a hash is used whole.
    	int index = id.indexOf("#"); //$NON-NLS-1$
    	if (index >= 0) {
    		id = id.substring(index + 1);
    	}
        ret.setMetaType(id);

        ret.setSchema( this.schema );
        return ret;
    }

    public void setNamespace(String namespace) {
    	// An empty namespace is stored as null, so it compares equal to having no namespace.
    	if("".equals(namespace)) {
    		namespace = null;
    	}
        this.namespace=namespace;
    }

    public String getNamespace() {
        return namespace;
    }

    /**
     * Returns the previous value for the key, or null if there was none.
     */
    public String setProperty(String key, String value) {
    	if(this.properties == null) {
    		this.properties = new HashMap<>();
    	}
    	return this.properties.put(key, value);
    }

    public Map<String,String> getProperties(){
    	if(this.properties!=null)
    		return Collections.unmodifiableMap(this.properties);
    	else
    		return Collections.emptyMap();
    }

    void setSchema(Schema schema) {
        this.schema = schema;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append("<Scalar"); //$NON-NLS-1$
        if( getID()!=null )
        	s.append(" id=\""+getID()+"\""); //$NON-NLS-1$ //$NON-NLS-2$
        if( getCoreID()!=null)
        	s.append( " core=\""+getCoreID()+"\"" ); //$NON-NLS-1$ //$NON-NLS-2$
        if( getNamespace()!=null)
            s.append( " namespace=\"" + getNamespace() + "\"" ); //$NON-NLS-1$
        s.append("/>"); //$NON-NLS-1$

        return s.toString();
    }

}
