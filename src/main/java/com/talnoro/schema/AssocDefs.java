/*
 * Static helpers over trees of assoc definitions: a test for whether two fixed definitions are
 * equivalent, a walk up to the nearest enclosing definition, and a depth-first visit.
 */
package com.talnoro.schema;

import com.talnoro.lang.Visitor;

import org.apache.commons.lang.StringUtils;

public class AssocDefs {
	

	/**
	 * @return true if the given AssocDef objects both have fixed names and IDs
	 * and have the same ID, MetaType and Name.
	 */
	public static boolean areEquivalent( AssocDef assocDef1, AssocDef assocDef2 ) {
		// Null arguments and non-fixed names both give false before any value is compared.
		if (assocDef1 == null || assocDef2 == null || !(assocDef1.isNameFixed() && assocDef2.isNameFixed())) {
			return false;
		}
		if ( !( assocDef1.isIDFixed() && assocDef2.isIDFixed() ) ) {
			return false;
		}
		
		if ( !StringUtils.equals( assocDef1.getName(), assocDef2.getName() ) ) {
			return false;
		}
		if ( !StringUtils.equals( assocDef1.getID(), assocDef2.getID() ) ) {
			return false;
		}
		
		if ( !StringUtils.equals( assocDef1.getMetaType(), assocDef2.getMetaType() ) ) {
			return false;
		}
		return true;
	}
	
	/**
	 * Walks up through enclosing choice groups; the first enclosing AssocDef that is
	 * not a choice group yields its referenced definition.
	 *
	 * @param root The AssocDef for which the definition is required.
	 * @return the parent definition, or <code>null</code> if there is none.
	 */
	public static Definition getParentDefinition(AssocDef root) {
		if (root != null) {
			AssocDefParent parent = root.getParent();
			
			while (parent instanceof AssocDef) {
				AssocDef parentAssoc = (AssocDef) parent;
				// A parent that is not a choice group ends the walk, and its referenced definition
				// becomes the candidate. Choice-group parents are passed through by moving to
				// their own parent. If the chain ends at anything other than a Definition, the
				// method returns null.
				if (parentAssoc.asChoiceGroup() == null) { 
					parent = parentAssoc.getReferencedDefinition();
					break;
				}
				parent = parentAssoc.getParent();
			}
			if (parent instanceof Definition) {
				return (Definition) parent;
			}
		}
		return null;
	}

    /**
     * Visit an AssocDefParent and all of its children, depth-first.
     * 
     * @param visitor
     * @param assocDefContainer
     */
    public static void visit(Visitor<AssocDef> visitor, AssocDefParent assocDefContainer) {
        // Pre-order: a node is visited before its children. A container that is not itself an
        // AssocDef is not passed to the visitor; only its descendants are.
        if (assocDefContainer instanceof AssocDef) {
            visitor.visit((AssocDef) assocDefContainer);
        }

        for (AssocDef assocDef : assocDefContainer.getChildrenRO()) {
            visit(visitor, assocDef);
        }
    }

}
