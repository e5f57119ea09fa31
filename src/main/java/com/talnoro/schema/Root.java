/*
 * A named entry point of a schema, identified by a mandatory non-null ID, with an optional name,
 * title and properties. It resolves its definition through DefinitionReferencers and turns it into
 * an AssocDef stamped with its own ID and schema. saveState writes a "root" config node with id,
 * name and title only when they are non-empty, plus one "property" child per property. The owning
 * Roots sets the schema field when the root is added and clears it when the root is replaced or
 * removed.
 */
package com.talnoro.schema;

import com.talnoro.config.Config;

/**
 *
 * A root determines what Types can be at the start of an instance structure of this model.
 *
 */
public class Root implements DefinitionReferencer, SchemaElement {

    static final String DISPLAY = "title";
    static final String PROPERTY = "property";
    static final String ROOT = "root";
    static final String ID = "id";
    static final String NAME = "name";

    /**
     * Null defaults mean unset fields are simply left out of the saved config.
     */
    static final String ID_DEFAULT = null;
    static final String NAME_DEFAULT = null;

    private String m_id = ID_DEFAULT;
    private String m_name = NAME_DEFAULT;
    private SchemaProperties m_properties;
    private String m_title;
    private Schema schema;

    Root( String id ) {
        if (id == null)
            throw new IllegalArgumentException( "A Root must have a non null ID." ); //$NON-NLS-1$

        m_id = id;
    }

    /**
     * Created on first access, so getProperties never returns null, and even saveState creates an
     * empty set for a root without properties.
     */
    public SchemaProperties getProperties() {
        if (this.m_properties == null)
            this.m_properties = new SchemaProperties();
        return this.m_properties;
    }

    public void addProperty(SchemaProperty property) {
        getProperties().add( property );
    }

    @Override
    public String getID() {
        return this.m_id;
    }

    @Override
    public void setID(String id) {
        if (id == null) {
            throw new IllegalArgumentException( "A Root must have a non null ID." ); //$NON-NLS-1$
        }
        m_id = id;
    }

    @Override
    public String toString() {
        return new StringBuilder("<Root id=").append( getID() )
                .append(" name=").append( getName() )
                .append(" title=").append( getTitle() )
                .append("/>").toString();
    }

    void saveState( Config config ) {

        config.setName( ROOT );

        if (getID() != null && getID().length() > 0) {
            config.set( ID, getID() );
        }
        if (getName() != null && getName().length() > 0) {
            config.set( NAME, getName() );
        }
        if (getTitle() != null && getTitle().length() > 0) {
            config.set( DISPLAY, getTitle() );
        }

        for (SchemaProperty prop : getProperties()) {
            Config childConfig = config.createNew();
        	childConfig.setName( PROPERTY );
            prop.saveState( childConfig );
            config.addChild( childConfig );
        }
    }

    public String getName() {
        return m_name;
    }

    public void setName(String name) {
        m_name = name;
    }

    public String getTitle() {
        return m_title;
    }

    public void setTitle(String display) {
        m_title = display;
    }

    @Override
    public AssocDef asAssocDef() {
		// Without a resolvable definition a blank AssocDef is used. In both cases the ID and
		// schema set below override whatever the definition carried.
		AssocDef ret = (getReferencedDefinition() == null) ? SchemaElementFactory.createAssocDef() : getReferencedDefinition().asAssocDef();
        ret.setID( getID() );
        ret.setSchema( getSchema() );
        return ret;
    }

    Schema getSchema() {
        return this.schema;
    }

    @Override
    public Definition getReferencedDefinition() {
    	return DefinitionReferencers.getReferencedDefinition( this );
    }

    /**
     * @param schema the schema to set
     */
    public void setSchema(Schema schema) {
        this.schema = schema;
    }
}
