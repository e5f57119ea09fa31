/*
 * Holds one schema import, made of a prefix, a namespace and a location, and can save it to a
 * Config or print it as an XML-like tag. The prefix also serves as the ID, so setID replaces it
 * and changes the import's equality and hash.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

public class Import implements SchemaElement {
	static final String IMPORT = "import"; //$NON-NLS-1$
	static final String CONFIG_PREFIX = "prefix"; //$NON-NLS-1$
	static final String CONFIG_NAMESPACE = "namespace"; //$NON-NLS-1$
	static final String CONFIG_SCHEMA_LOCATION = "schemaLocation"; //$NON-NLS-1$

    private String m_prefix;
	private final String m_schemaLocation;
	private final String m_namespace;


	/**
	 * setID repeats the prefix assignment; it is final, so this call cannot run subclass code
	 * during construction.
	 */
	Import( final String prefix, final String namespace, final String schemaLocation ) {
        m_prefix = prefix;
		this.m_namespace = namespace;
        m_schemaLocation = schemaLocation;
        setID( prefix );
	}

    public String getPrefix() {
        return m_prefix;
    }

	public String getNamespace() {
		return m_namespace;
	}

	public String getSchemaLocation() {
		return m_schemaLocation;
	}

	/**
	 * Writes all three values under the "import" element name, the same key names that toString
	 * prints.
	 */
	void saveState( final Config config ) {
		config.setName( IMPORT );
        config.set( CONFIG_PREFIX, m_prefix );
		config.set( CONFIG_NAMESPACE, getNamespace() );
        config.set( CONFIG_SCHEMA_LOCATION, getSchemaLocation() );
	}

    @Override
	public String getID() {
        return getPrefix();
	}

    @Override
	public final void setID(final String id) {
        m_prefix = id;
	}

	@Override
	public String toString() {
		final StringBuilder b = new StringBuilder();

		b.append('<').append(IMPORT);
        // Values are neither quoted nor escaped: prefix p, namespace urn:a and location a.xsd give
        // <import prefix=p namespace=urn:a schemaLocation=a.xsd/>.
        b.append( new StringBuilder(" ").append(CONFIG_PREFIX).append("=").append( getPrefix() ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
		b.append( new StringBuilder(" ").append(CONFIG_NAMESPACE).append("=").append( getNamespace() ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
        b.append( new StringBuilder(" ").append(CONFIG_SCHEMA_LOCATION).append("=").append( getSchemaLocation() ).toString() ); //$NON-NLS-1$ //$NON-NLS-2$
		b.append("/>"); //$NON-NLS-1$

		return b.toString();
	}

	@Override
	public int hashCode() {
        // Sums the hashes of the same three fields that equals compares; all three must be
        // non-null.
        return m_prefix.hashCode() + getNamespace().hashCode() + m_schemaLocation.hashCode();
	}

	@Override
	public boolean equals( final Object obj ) {
		// Object.equals catches the same instance first; otherwise the prefix, namespace and
		// location must all match.
		if( super.equals( obj ) ) {
			return true;
		}
		if( !( obj instanceof Import) ) {
            return false;
        }
		final Import that = (Import)obj;
        if( !m_prefix.equals( that.getPrefix() ) ) {
            return false;
        }
		if( !getNamespace().equals( that.getNamespace() ) ) {
			return false;
		}
        if( !m_schemaLocation.equals( that.getSchemaLocation() ) ) {
			return false;
		}
		return true;
	}
}
