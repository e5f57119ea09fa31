/*
 * Keyed container of Scalar types with a shared prefix and delimiter. Lookups normalise the ID to
 * start with "#", so "int" and "#int" find the same entry. The inherited hooks attach each scalar
 * to this container's schema when it is inserted and detach it when it is removed. saveState
 * writes the "scalars" node, the non-empty settings and each scalar's own config, passing the
 * namespace lookup on.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;
import com.google.common.base.Function;

public class Scalars extends MapChildren<Scalar> {

    static final String SCALARS = "scalars";    //$NON-NLS-1$

    static final String SCALARS_PREFIX = "scalarsPrefix";                     //$NON-NLS-1$
    static final String SCALARS_DELIMITER = "scalarsDelimiter";                 //$NON-NLS-1$

    private final Schema schema;

    private String m_scalarsPrefix;
    private String m_scalarsDelimiter;

    Scalars(Schema schema) {
        this.schema = schema;
    }

    public String getScalarsDelimiter() {
        return m_scalarsDelimiter;
    }

    public void setScalarsDelimiter(String scalarsDelimiter) {
        m_scalarsDelimiter = scalarsDelimiter;
    }

    public String getScalarsPrefix() {
        return m_scalarsPrefix;
    }

    public void setScalarsPrefix(String scalarsPrefix) {
        m_scalarsPrefix = scalarsPrefix;
    }

    void saveState( Config config, Function<String,String> nslookup ) {
        config.setName( SCALARS );

        if (getScalarsDelimiter() != null && getScalarsDelimiter().length() > 0) {
            config.set( SCALARS_DELIMITER, getScalarsDelimiter() );
        }
        if (getScalarsPrefix() != null && getScalarsPrefix().length() > 0) {
            config.set( SCALARS_PREFIX, getScalarsPrefix() );
        }
        for (Scalar child : getChildrenRO()) {
            Config childConfig = config.createNew();
            child.saveState( childConfig, nslookup );
            config.addChild( childConfig );
        }
    }

    /**
     * The id must be non-null, and a missing hash is added before the key check.
     */
    public boolean containsScalar(String id) {
		if(!id.startsWith("#")) //$NON-NLS-1$
			return children().containsKey("#"+id);	//$NON-NLS-1$
		else
			return children().containsKey(id);
	}

    /**
     * A scalar is added only if getChild finds nothing under its hash-normalised ID, so the first
     * one registered wins.
     */
    public void addChild(Scalar child) {
        if ( X_validChild(child) ) {
        	String key = child.getID();
        	if(key != null && !key.startsWith("#")) //$NON-NLS-1$
        		key = "#"+key; //$NON-NLS-1$
        	if(getChild(key)==null)
        		children().put( key, child );
        }
    }

    @Override
    public Scalar getChild(String id) {
        // A null id returns null; otherwise an id such as "int" is looked up as "#int".
        if (id != null) {
        	if(!id.startsWith("#")) //$NON-NLS-1$
        		id = "#"+id; //$NON-NLS-1$

            return super.getChild(id);
        }

        return null;
    }

    /**
     * Null is skipped quietly, while a non-Scalar throws IllegalArgumentException naming its
     * class.
     */
    private boolean X_validChild(SchemaElement child) {
        if (child == null) {
            return false;
        }
        if ( !(child instanceof Scalar) ) {
            throw new IllegalArgumentException( "A Scalars may only have a Scalar children. Not a " //$NON-NLS-1$
                    + child.getClass().getCanonicalName());
        }
        return true;
    }

    @Override
    void link(Scalar def) {
        def.setSchema(schema);
    }

    @Override
    void unlink(Scalar def) {
        def.setSchema(null);
    }
}
