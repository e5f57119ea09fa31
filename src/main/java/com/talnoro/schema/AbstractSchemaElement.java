/*
 * Supplies shared behaviour for schema elements on top of getChildrenRO: counting children,
 * finding one by ID, and walking all descendants through a CompositeIterator. Elements carry no ID
 * by default, since getID returns null and setID stores nothing.
 */
package com.talnoro.schema;

import java.util.Iterator;

public abstract class AbstractSchemaElement<C extends SchemaElement<?, ?>, P extends SchemaElement<?, ?>> implements SchemaElement<C, P> {

    public static final String ADDITIONAL_INFO = "additionalInfo";

    @Override
	public String getID(){
    	return null;
    }

    @Override
	public void setID(final String id) {
    }

    protected boolean validChildIndex(final int index) {
        // For three children, the valid indexes are 0 to 2.
        return (index >= 0 && index < getChildCount());
    }

    @Override
	public C getChild(final String id) {
    	if (id != null) {
    	    for (final C child : getChildrenRO()) {
    	        // A child whose ID is null is skipped, since equals is called on the given
    	        // ID.
    	        if (id.equals(child.getID())) {
    	            return child;
    	        }
    	    }
    	}
    	return null;
    }
    
    @Override
    public final boolean containsDescendant(final SchemaElement<?, ?> element) {
        // Descendants are compared with equals, not identity, and the walk stops at the first
        // match.
        for (final SchemaElement<?, ?> descendant : createDescendantIterable()) {
            if (descendant.equals(element)) {
                return true;
            }
        }
        return false;
    }

    @Override
	public final Iterable<SchemaElement<?, ?>> createDescendantIterable() {
        // The iterable builds a fresh iterator each time, so it can be looped over more than once.
        final Iterable<SchemaElement<?, ?>> it = new Iterable<SchemaElement<?,?>>() {
            @Override
			public Iterator<SchemaElement<?, ?>> iterator() {
                return createDescendantIterator();
            }
        };
        return it;
    }

    @Override
    public final int getChildCount() {
    	// getChildrenRO is called on each use, so the count reflects the current children.
    	return getChildrenRO().size();
    }

    public Iterator<SchemaElement<?, ?>> createDescendantIterator() {
        return new CompositeIterator(getChildrenRO().iterator());
    }
}
