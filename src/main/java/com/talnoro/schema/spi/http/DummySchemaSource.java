/*
 * A placeholder SchemaSource that holds only an id. It returns meta types unchanged and empty
 * display and grouping strings. It returns null for type, location, URI, inline source, pre-edit
 * action and refreshed schema, and answers false to every capability check. HTTPSchemaProvider
 * creates and registers one for any source id its superclass does not know, so lookups by id
 * return a non-null source.
 */
package com.talnoro.schema.spi.http;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.node.INode;
import com.talnoro.schema.LocationType;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.SchemaType;
import com.talnoro.schema.SchemaWarningHandler;

import java.net.URI;

class DummySchemaSource implements SchemaSource {
    private final String m_id;

    DummySchemaSource(final String id) {
        m_id = id;
    }

    @Override
    public String getID() {
        return m_id;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String convertMetaType(final String metaInfo) {
        // Echoes the input as is, so null stays null and no XML or other mapping is applied.
        return metaInfo;
    }

    @Override
    public String getDisplayName() {
        return "";
    }

    @Override
    public String getGroupingPath() {
        return "";
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public FieldAction getPreEditFieldAction( final FieldAction currentFieldAction ) {
        return null;
    }

    @Override
    public LocationType getSourceType() {
        return null;
    }

    @Override
    public SchemaType getType() {
        return null;
    }

    @Override
    public URI getURI() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean isFieldActionSupported(final INode<?> node, final Class<?> fieldActionType) {
        return false;
    }

    @Override
    public boolean isStale() {
        // Always reports fresh, which matches setStale doing nothing: this source never asks to be
        // reloaded.
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Schema refresh(final SchemaWarningHandler warningHandler) throws Exception {
        // Loads nothing and throws nothing; callers get null rather than a schema.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setStale() {
        // do nothing
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public String getInlineSource() {
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean pushOnPerformanceTest() {
        return false;
    }
}
