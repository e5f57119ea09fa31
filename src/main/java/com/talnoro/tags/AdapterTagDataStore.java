/*
 * Default answers for the tag data store contract, for stores that support only part of it.
 * Unsupported operations throw UnsupportedOperationException naming the concrete class. Every tag
 * reports as immutable, removal does nothing, and a tag's default value is its current value.
 * Subclasses override whatever they actually support.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.tags.system.SystemVariable;

/**
 * A convenience adapter class implementing a <code>TagDataStore</code>, allowing
 * concrete implementations to only implement a subset of the interface and
 * still have the implemented instance be useful.
 *
 */
public abstract class AdapterTagDataStore
extends AbstractTagDataStore
{
    @Override
    public void add( Tag tag )
    {
        throw new UnsupportedOperationException( getClass().getName() );
    }

    /**
     * Helper for subclasses to reject unknown names before doing any work.
     */
    protected void assertContains( String name ) throws TagNotFoundException
    {
        if ( contains(name) == false )
        {
            throw new TagNotFoundException(name);
        }
    }

    @Override
    public Object getDefaultValue( String name ) throws TagNotFoundException
    {
        // Delegates to the single-argument getValue, so a store without separate defaults reports
        // the current value as the default.
        return getValue(name);
    }

    @Override
    public SystemVariable getSystemVariable( String name ) throws TagNotFoundException
    {
        throw new UnsupportedOperationException( getClass().getName() );
    }

    @Override
    public Object getValue( String name, FieldActionProcessingContext context, ActionResultCollection resultCollection, FieldActionObject ctx )
            throws TagNotFoundException
    {
        throw new UnsupportedOperationException( getClass().getName() );
    }

    @Override
    public boolean isMutable( String name ) throws TagNotFoundException
    {
        // Every name reports false, including unknown names, and no TagNotFoundException is thrown
        // here.
        return false;
    }

    @Override
    public void newValue( String name, String description, Object defaultValue, FieldActionGroup actionGroup, TagProperties properties )
    {
        throw new UnsupportedOperationException( getClass().getName() );
    }

    /**
     * Removal is a no-op, so removing any name, known or unknown, leaves the store unchanged and
     * fires no event.
     */
    @Override
    public void remove( String tagName )
    {
       // empty implementation
    }

    @Override
    public void resetValue( String name ) throws TagNotFoundException
    {
        throw new UnsupportedOperationException( getClass().getName() );
    }

    @Override
    public void setValue( String name, Object value ) throws TagNotFoundException
    {
        // A known name gives UnsupportedOperationException and an unknown one gives
        // TagNotFoundException, so callers can tell a read-only store from a missing tag.
        if (contains(name) == true)
        {
            // this tag does not support the ability to set values
            throw new UnsupportedOperationException( getClass().getName() );
        }
        throw new TagNotFoundException(name);
    }
}
