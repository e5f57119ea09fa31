/*
 * Holds the children of an association-definition node: a lazily created list of AssocDef children
 * and one Restrictions child. addChild routes each incoming element by its type. It links AssocDef
 * children to this node, but merges a Restrictions argument's entries into the node's own
 * Restrictions object instead of keeping the argument. getChildrenRO presents both kinds as one
 * read-only list, with the restrictions last and only when they hold entries.
 */
package com.talnoro.schema;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

abstract class AbstractAssocDef extends HasParent<AssocDefLinked<?, ?>, AssocDefLinked<?, ?>>
{
    private List<AssocDef> m_assocDefChildren = null;
    private Restrictions m_restrictionsChild;

    AbstractAssocDef(final Restrictions restrictions)
    {
        // This may be null; restrictions() creates one on first use.
        m_restrictionsChild = restrictions;
    }

    protected boolean hasAssocDefs()
    {
        // A list that was created but later emptied counts the same as no list.
        if (m_assocDefChildren == null || m_assocDefChildren.isEmpty())
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    /**
     * Synchronized so that concurrent first calls share a single list.
     */
    protected synchronized List<AssocDef> assocDefs()
    {
        if (m_assocDefChildren == null)
        {
            m_assocDefChildren = new ArrayList<AssocDef>();
        }
        return m_assocDefChildren;
    }

    public boolean hasAssocDefParent()
    {
        if ( getParent() != null && ((AssocDefLinked) getParent()).getType() == SchemaElementType.ASSOCDEF)
        {
            return true;
        }

        return false;
    }

    /**
     * returns a read only list of AssocDef objects; this is an <b>unmodifiable list</b>
     */
    public List<AssocDef> getAssocDefChildrenRO()
    {
        // Neither branch lets callers change the children, and an unused node gets the shared
        // empty list without creating its own.
        return hasAssocDefs() ? Collections.unmodifiableList(assocDefs()) : Collections.<AssocDef>emptyList();
    }
    
    @Override
    public List<AssocDefLinked<?, ?>> getChildrenRO() {
        final List<AssocDefLinked<?, ?>> ret = new ArrayList<AssocDefLinked<?,?>>();
        ret.addAll(getAssocDefChildrenRO());
        if (hasRestrictions()) {
            ret.add(restrictions());
        }
        return Collections.unmodifiableList(ret);
    }

   
    @Override
    public AssocDefLinked<?, ?> getChild(String id) {
        // Lookup by ID is not offered for these nodes; every call throws.
        throw new UnsupportedOperationException();
    }
    
    @Override
    public void addChild(AssocDefLinked<?, ?> child) {
        if (validChild(child)) {
            if (child.getType() == SchemaElementType.RESTRICTIONS) {
                replaceRestrictions((Restrictions) child);
            } else {
                ((AssocDefLinked) child).setParent(this);
                // Nothing checks for duplicates, so adding the same AssocDef twice lists it twice.
                assocDefs().add((AssocDef) child);
            }
        }        
    }

    private boolean validChild(final SchemaElement<?, ?> child) {
        
       // A null child is ignored silently, while a child of any other type is an error.
       if (child == null) {
           return false;
       } else if (child.getType() != SchemaElementType.RESTRICTIONS && 
                child.getType() != SchemaElementType.ASSOCDEF ) {
           throw new IllegalArgumentException("An Assocdef may only have an AssocDef" +
                                               " or Restrictions children. Not a " + 
                                               child.getClass().getCanonicalName());
       }
       
       return true;
    }    
    
    
    @Override
    public void clearAllChildren() {
        if (hasAssocDefs()) {
            final Iterator<AssocDef> i = assocDefs().iterator();
            while(i.hasNext()) {
                final AssocDef d = i.next();
                // Removing through the iterator avoids a ConcurrentModificationException. The
                // parent link is cleared afterwards, so the detached child no longer points here.
                i.remove();
                d.setParent(null);
            }            
        }
        
        if (hasRestrictions()) {
            // The Restrictions object is emptied but kept, so hasRestrictions turns false while
            // the field stays set.
            restrictions().clearAllChildren();
        }
    }

    public synchronized boolean hasRestrictions()
    {
        if (m_restrictionsChild == null || m_restrictionsChild.getChildCount() <= 0)
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    protected synchronized Restrictions restrictions()
    {
        if (m_restrictionsChild == null)
        {
            m_restrictionsChild = new Restrictions();
            m_restrictionsChild.setParent((AssocDef)this);
        }
        return m_restrictionsChild;
    }

    protected void replaceRestrictions(Restrictions rest)
    {
        if (hasRestrictions()) {
            restrictions().clearAllChildren();
        }
        
        // For example, a node with two restrictions given an argument holding three ends up with
        // those three; an empty argument leaves it with none.
        if (rest.getChildCount() > 0)
        {
            final Restrictions restrictions = restrictions();
            for ( Restriction r : rest.getChildrenRO() )
            {
                restrictions.addChild(r);
            }
        }
    }
}
