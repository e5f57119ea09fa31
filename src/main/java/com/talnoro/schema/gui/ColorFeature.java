/*
 * Colours tree nodes for schema elements that are optional, meaning those whose minOccurs is 0.
 */
package com.talnoro.schema.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.AssocDef;

/**
 * Allows for tree items to have their colours changed to denote the feature
 */
public enum ColorFeature implements RenderFeature {
	/**
	 * Marks all the elements which have a minOccurs set of 0 as gray.
	 */
	GRAY_OPTIONALS {
		@Override
		public boolean apply(MessageFieldNode t) {
			// Returns true only for a non-root node that has an AssocDef with minOccurs 0. Root
			// nodes and nodes without an AssocDef are never grayed.
			AssocDef assocDef = t.getAssocDef();
			if (MessageFieldNodes.isRoot(t) || assocDef == null || assocDef.getMinOccurs() != 0) {
				return false;
			}
			return true;
		}
	}

}
