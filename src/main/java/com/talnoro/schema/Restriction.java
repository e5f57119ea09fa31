/*
 * Immutable pair of a constraining facet and its value text, forming one constraint on a schema
 * definition. saveState writes the value and the facet's toString under "value" and "facet".
 * restoreState reads them back through ConstrainingFacet.from, so the two must stay inverse for a
 * save and load to round-trip. equals and hashCode cover both fields, so restrictions behave
 * consistently in lists and hashed collections.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

public class Restriction {

    static final String RESTRICTION = "restriction";
    static final String VALUE = "value";
    static final String FACET = "facet";

    private final ConstrainingFacet m_facet;
    private final String m_value;

    Restriction( ConstrainingFacet facet, String value ) {
        m_value = value;
        m_facet = facet;
    }

    public ConstrainingFacet getConstrainingFacet() {
        return m_facet;
    }

    public String getValue() {
        return m_value;
    }

    String toHTMLString() {
        StringBuilder s = new StringBuilder();
        s.append( "<i>" + String.valueOf( getConstrainingFacet() ) + "</i> = \"" + getValue() + '"');
        return s.toString();
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append( String.valueOf( getConstrainingFacet() ) + " = \"" + getValue() + '"');
        return s.toString();
    }

    void saveState( Config config ) {
        config.set( VALUE, getValue() );
        if (getConstrainingFacet() != null) {
            config.set( FACET, getConstrainingFacet().toString() );
        } else { // Clear the value
            config.set( FACET, (String)null );
        }
    }

    static Restriction restoreState( Config config ) {
    	String facet = config.getString(FACET);
        return new Restriction( ConstrainingFacet.from(facet), config.getString(VALUE ) );
    }

    /**
     * Both fields are final and shared, so the copy is equal to this one but is a different
     * object.
     */
    @Override
    public Restriction clone()
    {
        return new Restriction( this.m_facet, this.m_value );
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((m_facet == null) ? 0 : m_facet.hashCode());
        result = prime * result + ((m_value == null) ? 0 : m_value.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (!(obj instanceof Restriction))
            return false;
        Restriction other = (Restriction) obj;
        // Facets are compared by reference rather than with equals, matching the == lookups in
        // Restrictions.
        if (this.m_facet != other.m_facet)
            return false;
        if (this.m_value == null)
        {
            if (other.m_value != null)
                return false;
        }
        else if (!this.m_value.equals(other.m_value))
            return false;
        return true;
    }
}
