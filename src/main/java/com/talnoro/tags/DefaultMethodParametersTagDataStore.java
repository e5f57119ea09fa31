/*
 * Fills in omitted trailing arguments with null and funnels each shorter overload into the fullest
 * one that subclasses implement. Those overloads are final so they cannot behave differently from
 * the full forms.
 */
package com.talnoro.tags;

import com.talnoro.fieldactions.FieldActionGroup;

/**
 * An abstract data store that delegates not-specified <code>non-error</code>
 * parameters for various methods of a {@link TagDataStore tag data store}  
 */
public abstract class DefaultMethodParametersTagDataStore implements TagDataStore {

    /**
     * {@inheritDoc}     
     */
    @Override
    final public Object getValue(String name) throws TagNotFoundException {
        return getValue(name, null, null, null);
    }    

    /**
     * {@inheritDoc}     
     */
    @Override
    final public String newUniqueValue(String name, String description, Object defaultValue) {
        return newUniqueValue(name, description, defaultValue, null);
    }    
    
    /**
     * {@inheritDoc}     
     */
    @Override
    final public void newValue(String name, String description, Object defaultValue) {
        newValue(name, description, defaultValue, null);
    }

    /**
     * {@inheritDoc}     
     */
    @Override
    final public void newValue(String name, String description, Object defaultValue, FieldActionGroup actionGroup) {
        newValue(name, description, defaultValue, actionGroup, null);
    }

    @Override
    public Tag getTag(String name) throws TagNotFoundException {
        // Builds a fresh tag from the name's factory, then copies in the action group, default
        // value, current value and description. Any of these lookups can throw
        // TagNotFoundException. The value comes through getValue(name, null, null, null), so a
        // subclass's action processing runs with null context.
        final TagFactory type = getFactory(name);        
        final Tag tag = type.createTag(name);
        tag.setActionGroup(getActionGroup(name));
        tag.setDefaultValue(getDefaultValue(name));
        tag.setValue(getValue(name));
        tag.setDescription(getDescription(name));
        return tag;
    }    
}
