/*
 * Decides for each message field node whether an empty text node may be added. It matches the node
 * to a schema association definition and checks whether that definition's type has a child of
 * metatype "xml.Text". Matching runs top down: a root goes through the optional hint and findRoot,
 * and any other node is matched among its parent's definition children. Successful matches stay in
 * m_map for the life of the instance; failures are not stored and are retried on the next call.
 */
package com.talnoro.a3.xml.fieldexpander;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Schema;
import com.talnoro.schema.mapping.ExpanderHint;
import com.talnoro.schema.mapping.MessageSchemaMapper;
import com.talnoro.type.Type;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Strategy using a schema to determine whether to include
 * empty textnodes or not
 *
 */
public class SchemaBasedEmptyTextNodeStrategy implements
        EmptyTextNodeStrategy {

    /** The plugin hint if supplied */
    private final ExpanderHint m_hint;
    /** The supplied schema, may be null */
    private final Schema m_schema;
    /** This map is used to keep track of which MFN relates to which Assoc. Definition */
    private final Map<MessageFieldNode, AssocDef> m_map = new HashMap<MessageFieldNode, AssocDef>();

    /**
     * Constructor which expects an optional ExpanderHint and Schema
     */
    public SchemaBasedEmptyTextNodeStrategy(ExpanderHint hint, Schema schema) {
        this.m_hint = hint;
        this.m_schema = schema;
    }

    @Override
    public boolean appendEmptyTextNode(MessageFieldNode node) {

        if (X_populateAssocDefMap(node)) {
            Definition def = m_map.get(node).getReferencedDefinition();
            if (def != null) {
                for (AssocDef ad : def.getChildrenRO()) {
                    String mi = ad.getMetaType();
                    /*
                     * If the metatype of the associated definition is set
                     * to contain a textnode, we allow for an empty textnode
                     */
                    if ("xml.Text".equals(mi)) {
                        return true;
                    }
                }
            }
        }

        // Reached when there is no match, no referenced definition or no direct "xml.Text" child,
        // so an unmatched node never gets an empty text node.
        return false;
    }

    /** Method used to match a supplied message field node to an assoc. def.
     * Either use the user-defined hint or use defaults to determine the
     * assoc def that will be used to determine whether to allow empty
     * textnodes
     *
     * @return false if no assocdef is to be found for this MFN, true otherwise
     */
    private boolean X_populateAssocDefMap(MessageFieldNode node) {
        boolean populated = false;
        if (MessageFieldNodes.isRoot(node)) {
            populated = X_populateRootNode(node);
        } else {
            populated = X_populateNonRootNode(node);
        }
        return populated;
    }

    private boolean X_populateRootNode(MessageFieldNode node) {
        /* Try using/setting the user-supplied hint */
        X_updateAssocDefID(node);

        // Runs after the hint has been applied, so any ID the hint supplies is already on the
        // node; if no root is found, nothing is cached.
        Root r = MessageSchemaMapper.findRoot(node, m_schema);
        if (r != null) {
            m_map.put(node, r.asAssocDef());
            return true;
        }

        return false;
    }

    private void X_updateAssocDefID(MessageFieldNode node) {
        /* Try using/setting the user-supplied hint */
        if (m_hint != null) {
            String id = m_hint.getAssocDefId(node);
            if (id != null) {
                // This changes the node itself, not just the cache; a null hint or null ID leaves
                // it as it was.
                node.setAssocDef(id);
            }
        }
    }

    private boolean X_populateNonRootNode(MessageFieldNode node) {
        /*
         * Match the node against the children of its parent's assoc. def.,
         * populating the parent first if it has not been matched yet.
         */

        MessageFieldNode parentNode = node.getParent();
        // An uncached parent is resolved recursively up to the root, so a first lookup costs time
        // in proportion to the node's depth.
        if (this.m_map.containsKey(parentNode)) {
            /* We have previously matched up the parent node and associated definition */
            AssocDef parentAD = m_map.get(parentNode);
            Definition parentDef = parentAD.getReferencedDefinition();
            if (parentDef != null) {
                AssocDef nodeAD = null;
                nodeAD = X_assignMatchingLeafAD(node, parentDef.getChildrenRO(), m_schema, nodeAD, node.getType());
                if (nodeAD != null) {
                    this.m_map.put(node, nodeAD);
                    return true;
                }
            }

        } else if (X_populateAssocDefMap(parentNode)) {
            AssocDef parentAD = m_map.get(parentNode);
            Definition parentDef = parentAD.getReferencedDefinition();
            if (parentDef != null) {
                AssocDef nodeAD = null;
              nodeAD = X_assignMatchingLeafAD(node, parentDef.getChildrenRO(), m_schema, nodeAD, node.getType());
                if (nodeAD != null) {
                this.m_map.put(node, nodeAD);
                return true;
                }
            }
        }

        // Also reached when the parent cannot be matched, so every node under an unmatched parent
        // gets false.
        return false;
    }

    /**
     * Locates the leaf AssocDef object that best matches the given node,
     * descending into definitions that have children. Matching is based on
     * the name of the field node, falling back to definitions without a fixed
     * name whose primitive type matches the type of the node.
     */
    private AssocDef X_assignMatchingLeafAD(MessageFieldNode node,
                                            List<AssocDef> assocDefs,
                                            Schema schema,
                                            AssocDef ad, Type nodeType) {
    	AssocDef outAD = ad;

         // These flags are local to each call, so a recursive call into nested children starts
         // with both cleared; once set, they stay set for the rest of this list.
         boolean metaTypeMatch = false;
	        boolean idMatch = false;
    	for (AssocDef candidate : assocDefs) {


    		boolean useCandidate = false;

	        if (!candidate.getChildrenRO().isEmpty()) {
	        	// A definition with children is not matched itself; its children are searched with
	        	// the current best passed in, and whatever comes back is then checked against the
	        	// flags below.
	        	outAD = X_assignMatchingLeafAD(node, candidate.getChildrenRO(), schema, outAD, nodeType);
    			useCandidate = true;
	        } else if (candidate.getID() != null) {
	            String nodeName = node.getName();
	            String fieldName = candidate.getName();
	            boolean nameMatch = (nodeName == null && fieldName == null) || (nodeName != null && nodeName.equals(fieldName));
	            // A name match replaces the current choice unless an earlier choice already
	            // matched both metatype and primitive type, so among several name matches the last
	            // one wins until both flags are set.
	            if (nameMatch && (!idMatch || !metaTypeMatch)) {
	            	outAD = candidate;
	            	useCandidate = true;
	            }else{
	            	// Fallback for names that are not fixed: the first such candidate is taken
	            	// outright, and a later one replaces it only if its primitive type name equals
	            	// the node's type name. For example, with unfixed c1 and c2 where only c2's
	            	// type matches, c1 is taken, idMatch stays false, and then c2 replaces it.
	            	if(!candidate.isNameFixed()) {
	            		if(outAD == null) {
	            			outAD = candidate;
		            		useCandidate = true;
		            	} else if (!idMatch || (node.getMetaType() != null && !metaTypeMatch)) {
		            		Type primitiveType = AssocDef.convertSchemaTypeToPrimitive(candidate.getID());
		    				if(primitiveType != null && nodeType != null && primitiveType.getName() != null && primitiveType.getName().equals(nodeType.getName())) {
		    					outAD = candidate;
		    					useCandidate = true;
		    				}
		            	}
	            	}
	            }
	        }

	        // The flags are judged against outAD, which after a recursive call may be a deeper
	        // definition rather than this candidate.
	        if(outAD != null && useCandidate) {
	        	if(!metaTypeMatch) {
	        		if((outAD.getMetaType() != null) && outAD.getMetaType().equals(node.getMetaType())) {
	        			metaTypeMatch = true;
	        		}
	        	}

	        	if(!idMatch) {
	        		Type primitiveType = AssocDef.convertSchemaTypeToPrimitive(outAD.getID());
	        		if(primitiveType != null && nodeType != null && primitiveType.getName() != null && primitiveType.getName().equals(nodeType.getName())) {
	        			idMatch = true;
	        		}
	        	}
	        }
    	}

    	// Returns the passed-in ad when no candidate is chosen; candidates with no children and a
    	// null ID are always skipped.
    	return outAD;
    }
}
