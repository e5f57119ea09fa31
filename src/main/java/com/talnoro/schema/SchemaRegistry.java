package com.talnoro.schema;

import com.talnoro.a3.a3utils.contentrecognition.api.IContentRecognition;
import com.talnoro.utils.ConcurrentHashReverseMap;
import com.talnoro.utils.ReverseMap;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class SchemaRegistry {

    private final PropertyChangeSupport schemaListener = new PropertyChangeSupport(this);

    private final ReverseMap<String, String> m_schemaNameToSourceId = new ConcurrentHashReverseMap<String, String>();    
    private final Map<String, Schema>       m_schemasByName  = new ConcurrentHashMap<String, Schema>();
    private final Map<String, SchemaSource> m_sourcesById    = new ConcurrentHashMap<String, SchemaSource>();
    private final Map<String, SchemaSource> m_recogizableSourcesById = new ConcurrentHashMap<String, SchemaSource>();

    private final ConcurrentMap<String, Object> m_readOnlySchemaName = new ConcurrentHashMap<String, Object>();
    
    /**
     * Registers a schema; a read-only schema keeps its current value.
     * @param sourceId
     * @param schema
     */
    void addSchema(String sourceId, Schema schema)
    {
        String schemaName;
        if(schema != null && (schemaName= schema.getName()) != null)
        {
            // A schema whose name equals its source id gets no reverse entry;
            // getSourceIdForSchemaName resolves such names directly through m_sourcesById.
            if (sourceId != null && !schemaName.equals(sourceId) && !isReadOnly(schemaName))
            {
                m_schemaNameToSourceId.put(schemaName, sourceId);
            }
             
            Schema existing  ;
            
            // A read-only name keeps its stored schema; the event then reports the stored value as
            // the old one even though the map is left unchanged.
            if(!isReadOnly(schemaName))
                existing  = m_schemasByName.put(schemaName, schema);
            else
                existing = m_schemasByName.get(schemaName);
            
            // PropertyChangeSupport fires only when old and new differ and are not both non-null
            // and equal, so re-adding the same instance, or adding under a read-only name when the
            // stored value equals the new one, notifies no listener.
            schemaListener.firePropertyChange(schemaName, existing, schema);
        }
    }
    
    boolean isReadOnly(final String schemaName)
    {
        return m_readOnlySchemaName.containsKey(schemaName);
    }
    
    void setReadOnly(String schemaName, Object owner, boolean state)
    {
        if (schemaName == null)
        {
            throw new NullPointerException("schemaName may not be null");
        }
        if (owner == null)
        {
            throw new NullPointerException("owner may not be null");
        }
        if (state)
        {
            // putIfAbsent keeps the first owner, so a second owner locking the same name neither
            // replaces it nor gains the right to unlock.
            m_readOnlySchemaName.putIfAbsent(schemaName, owner);
        }
        else
        {
            // The two-argument remove only unlocks when the caller is the owner that locked the
            // name; any other owner leaves the lock in place.
            m_readOnlySchemaName.remove(schemaName, owner);
        }
    }
    
    /**
     * @param schemaName
     * @return may return null
     */
    public Schema getSchema (final String schemaName)
    {
        return schemaName == null ? null : this.m_schemasByName.get(schemaName);
    }


    /**
     * @param schemaName
     * @return may return null
     */
    SchemaSource getSourceForSchemaName(String schemaName)
    {
        return getSource(getSourceIdForSchemaName(schemaName));
    }
    
    /**
     * Get associated schema names registered for a sourceId
     * @param sourceId - the source id to be checked for
     * @return a collection of schema names - this is never <code>null</code> but can be empty.
     */
    Collection<String> getSchemaNamesForSourceId(String sourceId)
    { 
        if (sourceId != null)
        {
            Set<String> others = m_schemaNameToSourceId.keySet(sourceId);
            // The size is one more than the reverse keys because the source id itself is listed
            // first, as a schema may be named after its source.
            List<String> names = new ArrayList<String>(others.size() + 1);
            
            names.add(sourceId);
            names.addAll(others);
            
            return names;
        }
        return Collections.emptyList();
    }

    /**
     * @param sourceId
     * @return may return null
     */
    SchemaSource getSource(String sourceId)
    {
        return (sourceId != null ? this.m_sourcesById.get(sourceId) : null);
    }
    
    /**
     * This is a live view of the concurrent map, so it reflects later additions and removals.
     */
    public Collection<SchemaSource> getSources(){
        return m_sourcesById.values();
    }
    
    public Collection<SchemaSource> getRecogizableSources(){
        return m_recogizableSourcesById.values();
    }
    
    /**
     * Get the sourceId associated with a schema name
     * @param schemaName - the schema name, which may itself be a source id
     * @return the sourceId associated with the schemaName or null if the sourceId was not registered for a schema name
     */
    public String getSourceIdForSchemaName(String schemaName)
    {//if the schema is actually a source id exit early
        if (schemaName == null)
        {
            return null;
        }
        
        // A registered source id is its own source, which takes priority over any reverse mapping
        // for the same string.
        if(m_sourcesById.containsKey(schemaName) )
        {
            return schemaName;
        }
        
        return m_schemaNameToSourceId.get(schemaName);
    }

    /**
     * @param schemaName
     * @return true if the schema is available
     */
    boolean isSchemaAvailable(String schemaName)
    {
        return schemaName == null ? false : this.m_schemasByName.containsKey(schemaName);
    }
    
    Schema removeSchema(String schemaName)
    {
        // A read-only schema is neither removed nor unlinked from its source, and null comes back
        // as if nothing was registered.
        if(schemaName == null || isReadOnly(schemaName))
        {
            return null;
        }
        
        m_schemaNameToSourceId.remove(schemaName);
        Schema old = m_schemasByName.remove(schemaName);
        schemaListener.firePropertyChange(schemaName, old, null);
        
        return old;
    }
    
    /**
     * remove the sources and all associated schemas
     * @param sourceId
     * @return the source that was removed -> may return null
     */
    SchemaSource removeSource(final String sourceId)
    {
        if(sourceId == null)
        {
            return null;
        }
        
        {//remove the associated schemas
            // Schemas are removed before the source itself, so read-only schemas survive with
            // their source mapping while the source entry is dropped.
            Collection<String> schemaNames = getSchemaNamesForSourceId(sourceId);
            for(String name : schemaNames)
            {
                removeSchema(name);
            }
        }
        
        this.m_recogizableSourcesById.remove(sourceId);
        return this.m_sourcesById.remove(sourceId);
    }
    
    void addSource(SchemaSource source)
    {
        this.m_sourcesById.put(source.getID(), source);
        
        // Only sources that also implement IContentRecognition are listed by
        // getRecogizableSources.
        if(source instanceof IContentRecognition)
        {
            this.m_recogizableSourcesById.put(source.getID(), source);
        }
    }
    
    /**
     * This neither clears read-only locks nor fires change events to listeners.
     */
    void clear()
    {
        m_schemasByName.clear();
        m_sourcesById.clear();
        this.m_recogizableSourcesById.clear();
        m_schemaNameToSourceId.clear();
    }
    
    void addSchemaChangeListener(PropertyChangeListener l)
    {
        schemaListener.addPropertyChangeListener(l);
    }
    
    void removeSchemaChangeListener(PropertyChangeListener l)
    {
        schemaListener.removePropertyChangeListener(l);
    }
}
