/*
 * Ordered list of Restriction objects for one definition, with duplicates allowed. Lookups scan
 * the list and match the facet by reference, returning either every match or only the first.
 * saveState appends one "restriction" child config per entry, in list order. The text forms print
 * a localized heading followed by each entry, or nothing when the list is empty, and equals
 * compares entry by entry, so order matters.
 */
package com.talnoro.schema;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.schema.spi.xsd.internal.xsdnode.ConstrainingFacet;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This is the representation for any constraints placed on a Def in a schema.
 * It is just a collection of Restriction objects.
 */
public class Restrictions  {


	static final String RESTRICTIONS = "restrictions";

    private final List<Restriction> m_children = new ArrayList<Restriction>();

    Restrictions() {

    }

    private List<Restriction> children() {
        return this.m_children;
    }

    /**
     * Returns a new list that callers may change without affecting this object; it is empty when
     * nothing matches.
     */
    public List<Restriction> getRestrictionsOfFacetType( ConstrainingFacet facet ) {
        List<Restriction> restrictionsOfType = new ArrayList<Restriction>();
        for ( Restriction child : children() ) {
            if ( child.getConstrainingFacet() == facet ) {
                restrictionsOfType.add( child );
            }
        }
        return restrictionsOfType;
    }

    /**
     * When several restrictions share a facet, the one added earliest wins.
     */
    public Restriction getRestrictionOfFacetType( ConstrainingFacet facet ) {
        for ( Restriction child : children() ) {
            if ( child.getConstrainingFacet() == facet ) {
                return child;
            }
        }

        return null;
    }

    void saveState( Config config ) {
        for (Restriction child : children()) {
            Config resChildConfig = config.createNew( Restriction.RESTRICTION );
            child.saveState( resChildConfig );
            config.addChild( resChildConfig );
        }
    }

    public String toHTMLString() {
        StringBuilder s = new StringBuilder();
        if (getChildrenRO().size() != 0) {
            s.append( GHMessages.Restrictions_restriction1 );
            for ( Restriction child : children() ) {
                s.append( child.toHTMLString() + "<br>" );
            }
        }
        return s.toString();
    }

    @Override
    public String toString() {
        if (getChildrenRO().size() > 0) {
            StringBuilder s = new StringBuilder();
            s.append( GHMessages.Restrictions_restriction2 );
            for ( Restriction child : children() ) {
                s.append( child.toString() + "\n" );
            }
            return s.toString();
        }
        return "";
    }

    @Override
    public boolean equals(Object obj) {
        // Object.equals is an identity check here, a shortcut for comparing an instance with
        // itself.
        if (super.equals(obj))
            return true;

        if (obj instanceof Restrictions) {
            Restrictions that = (Restrictions) obj;

            if (getChildrenRO().size() != that.getChildrenRO().size())
                return false;

            // The sizes already match, so that.getChild never reaches its null fallback inside
            // this loop.
            for (int i = 0; i < getChildrenRO().size(); i++) {
                if (!getChild(i).equals( that.getChild(i) ) )
                    return false;
            }

            return true;
        }

        return false;
    }

    /**
     * A read-only view rather than a copy, so it shows later addChild and removeChild calls.
     */
    public List<Restriction> getChildrenRO() {
        return Collections.unmodifiableList(children());
    }

    public void addChild(Restriction child) {
    	if (child != null)
    		children().add(child);
    }

    /**
     * Removes only the first entry equal to the argument, since List.remove drops a single
     * occurrence.
     */
    public void removeChild(Restriction child) {
        if (child != null)
            children().remove(child);
    }

    /**
     * An index outside 0 to size-1 returns null instead of throwing; for example, getChild(3) on a
     * two-entry list gives null.
     */
    public Restriction getChild(int index) {
    	try {
    		return children().get(index);
    	}
    	catch (IndexOutOfBoundsException ioobe) {
    		return null;
    	}
    }
}
