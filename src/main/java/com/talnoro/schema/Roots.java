/*
 * Keyed container of Root entries plus settings shared by all of them: prefix, delimiter and
 * placeholder. Children are stored by root ID. The inherited map hooks set each root's schema to
 * this container's schema when the root goes in, and clear it when the root is displaced or
 * removed. saveState writes the "roots" node with each non-empty setting and one child config per
 * root, in insertion order.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

/**
 *
 * A Roots object is a container for Roots and some root level configuration that applies to all of the children.
 *
 */
public class Roots extends MapChildren<Root> {

    static final String ROOT_PREFIX = "rootsPrefix"; //$NON-NLS-1$
    static final String ROOT_DELIMITER = "rootsDelimiter"; //$NON-NLS-1$
	static final String ROOTS = "roots"; //$NON-NLS-1$
	static final String ROOT_PLACEHOLDER = "rootsPlaceholder"; //$NON-NLS-1$


    private String m_rootPrefix;
    private String m_rootDelimiter;
    private String m_placeholder;
    private final Schema schema;

    Roots(Schema schema) {
        this.schema = schema;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        s.append( "<Roots>" );
        for (Root child : getChildrenRO()) {
            s.append( "\n" + child );
        }
        s.append( "</Roots>" );
        return s.toString();
    }

    public String getRootDelimiter() {
        return m_rootDelimiter;
    }

    public void setRootDelimiter(String rootDelimiter) {
        m_rootDelimiter = rootDelimiter;
    }

    public String getRootPrefix() {
        return m_rootPrefix;
    }

    public void setRootPrefix(String rootPrefix) {
        m_rootPrefix = rootPrefix;
    }

    void saveState( Config config ) {
    	config.setName( ROOTS );

        if (getRootDelimiter() != null && getRootDelimiter().length() > 0) {
            config.set( ROOT_DELIMITER, getRootDelimiter() );
        }
        if (getRootPrefix() != null && getRootPrefix().length() > 0) {
            config.set( ROOT_PREFIX, getRootPrefix() );
        }
        if (getPlaceholder() != null && getPlaceholder().length() > 0) {
            config.set( ROOT_PLACEHOLDER, getPlaceholder() );
        }
        for (Root child : getChildrenRO()) {
            Config childConfig = config.createNew();
            child.saveState( childConfig );
            config.addChild( childConfig );
        }
    }

    /**
     * A root whose ID is already present replaces the earlier one, which has its schema cleared;
     * null is ignored.
     */
    public void addChild(Root child) {
    	if ( X_validChild(child) ) {
    		children().put(child.getID(), child);
    	}
    }

    /**
     * Behaves exactly like addChild, replacement included.
     */
    public void forceAddChild(Root child) {
        addChild(child);
    }

    /**
     * @deprecated use {@link #getChildrenRO()}
     */
    @Deprecated
    public Root getChild(int index) {
    	// Only index 0 is accepted, and it yields the first root added; on an empty container,
    	// next() throws NoSuchElementException.
    	if (index != 0) {
    		throw new IllegalArgumentException( "index: " + index );
    	}

        return getChildrenRO().iterator().next();
    }

    /**
     * Null is skipped quietly, while a non-Root throws IllegalArgumentException naming its class.
     */
    private boolean X_validChild(SchemaElement child) {
        if (child == null) {
            return false;
        }
        if ( ! (child instanceof Root) ) {
        	throw new IllegalArgumentException( "A Roots may only have a Root children. Not a " //$NON-NLS-1$
                    + child.getClass().getCanonicalName());
        }
        return true;
    }


	public String getPlaceholder() {
		return m_placeholder;
	}


	public void setPlaceholder(String placeholder) {
		m_placeholder = placeholder;
	}

    /**
     * AbstractMap.clear removes through the entry iterator, so every root is unlinked and loses
     * its schema.
     */
    public final void clearAllChildren() {
	    children().clear();
	}

    @Override
    void link(Root def) {
        def.setSchema(schema);
    }

    @Override
    void unlink(Root def) {
        def.setSchema(null);
    }
}
