/*
 * Builds trees of message field nodes from schema definitions. Both public builders hand off to a
 * private Visitor, which walks a definition reference recursively. A reference that resolves to a
 * primitive type becomes a typed leaf; a complex definition becomes a message node whose sorted
 * children are expanded by occurrence counts and choice rules. A shared OptionalFieldCounter caps
 * how many optional fields are added. The settings object supplies the depth limit, overriding
 * counts and expressions, and is applied first to each message node and last to each created
 * child.
 */
package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3GUI.MessageFieldNodePath;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionGroup;
import com.talnoro.fieldactions.validate.message.MessageValidateAction;
import com.talnoro.lang.Provider;
import com.talnoro.lang.Providers;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.AssocDefComparator;
import com.talnoro.schema.Definition;
import com.talnoro.schema.DefinitionReferencer;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.commons.lang.StringUtils;

public final class MessageFieldNodeFactory {
    public enum Mode {
    	/**
    	 * Includes all groups and chosen members of any choice groups.
    	 */
		INCLUDE_GROUPS,
    	
    	/**
		 * Similar to INCLUDE_GROUPS but as few choice members as possible are
		 * chosen.
		 */
		MINIMAL
	}
	
	private MessageFieldNodeFactory() {
	}

	/**
	 * Copies node into dest and returns dest; if either is null nothing is copied and dest,
	 * possibly null, is returned.
	 */
	public static MessageFieldNode copyToFrom( MessageFieldNode dest, final MessageFieldNode node )
	{
		if( node != null && dest != null )
		{
			dest.copyOf( node );
		}
		return dest;
	}


	/**
	 * Creates a new node from factoryNode, tags it with the reference's AssocDef and expands it in
	 * the given mode. Null settings are rejected before anything is created. A null schema leaves
	 * the node with only its AssocDef. The counter is fresh for each call, so the limit applies
	 * per tree.
	 */
	public static MessageFieldNode createNodeFromRoot( MessageFieldNode factoryNode, Schema schema, DefinitionReferencer defReference, MessageFieldNodeSettings ncs, Mode mode)
	{
		if( ncs == null )
		{
			throw new IllegalArgumentException();
		}
		MessageFieldNode mfn = factoryNode.createNewNode();
		mfn.setAssocDef( defReference.asAssocDef() );

		OptionalFieldCounter ofc = new OptionalFieldCounter();
		visit(ncs, ofc, schema, defReference, mfn, mode);
		// The warning comes after the tree is built; the returned tree simply lacks the optional
		// fields skipped once the limit was reached.
		if( ofc.isMaxReached() )
		{
			JOptionPane.showMessageDialog( null, "The optional field limit was exceeded. Please refer to\nthe 'Maximum Optional Fields' setting under the 'Message'\ncategory in the Project Preferences.", "Optional Field Warning", JOptionPane.WARNING_MESSAGE );
		}
		
		return mfn;
	}

	/**
	 * Re-expands an existing node against ad in INCLUDE_GROUPS mode with its own counter, so no
	 * limit warning is ever shown from here.
	 */
	public static void applyAssocDefToNode(final MessageFieldNode node, Schema schema, final AssocDef ad, final MessageFieldNodeSettings ncs) {
		if( ncs == null )
		{
			throw new IllegalArgumentException();
		}
        if (node.getParent() == null) {
            throw new IllegalArgumentException ("The node MUST have a parent");
        }
        node.setAssocDef( ad );
        visit(ncs, new OptionalFieldCounter(), schema, ad, node, Mode.INCLUDE_GROUPS);
        // Apply these settings after all others.  
        ncs.applySettingsFinally(node);
        
    }
	
    private static void visit(final MessageFieldNodeSettings ncs, OptionalFieldCounter ofc, Schema schema, DefinitionReferencer defReference, final MessageFieldNode mfn, Mode mode) {
        if( schema == null )
        {
        	// Without a schema there is nothing to apply.
        	return;
        }
        // Depth starts at zero for the node passed in.
        new Visitor(ncs, schema, ofc, mode).visit(0, mfn, defReference);
    }

    /**
     * Settings, schema, counter and mode are fixed for one walk and read by every recursive step.
     */
    private static class Visitor {
    	private final Schema schema;
    	private final MessageFieldNodeSettings ncs;
		private final OptionalFieldCounter ofc;
		private final Mode mode;

		public Visitor(MessageFieldNodeSettings ncs, Schema schema, OptionalFieldCounter ofc, Mode mode) {
			this.ncs = ncs;
			this.ofc = ofc;
			this.mode = mode;
			this.schema = schema;
		}

		/**
		 * The reference's own name and meta type are applied after either branch when they are
		 * non-null, so they override what the branch set. For example, a definition named X
		 * reached through an AssocDef named Y yields a node named Y.
		 */
		public void visit(int depth, final MessageFieldNode mfn, DefinitionReferencer defReference )
	    {
	        if( defReference == null )
	        {
	            return;
	        }

	        Type pt = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked( schema, defReference.getID() );
	        if( pt != null )
	        {
	            visitScalar(mfn, pt);
	        }
	        else
	        {
	            Definition d = defReference.getReferencedDefinition();
	            if( d != null )
	            {
	                visitDefinition(depth, mfn, d);
	            }
	        }

	        AssocDef ad = defReference.asAssocDef();
	        
	        // Set Name, MetaType according to the definition reference
			if( ad.getName() != null ) {
				mfn.setName(ad.getName());
			}
			if( ad.getMetaType() != null ) {
				mfn.setMetaType(ad.getMetaType());
			}
	    }
		
	    private void visitDefinition(int depth, final MessageFieldNode mfn, Definition def) {
	        // An AssocDef already on the node takes precedence over the definition's own, so a
	        // node reached through a child association keeps that association.
	        AssocDef ad = mfn.getAssocDef();
	        if (ad == null) {
	        	ad = def.asAssocDef();
	        }
	        mfn.setMetaType( def.getMetaType() );
	        
	        mfn.setName( AssocDef.getName(ad) );
	        
	        mfn.setSchemaName( this.schema.getName() );
	        // A message node holds no scalar value, so its expression is cleared and typed as
	        // MESSAGE.
	        mfn.setExpression( null, NativeTypes.MESSAGE.getInstance() );
	        mfn.setAssocDef( ad );
	        
	        // Defaults must exist before the loop below, which sets any MessageValidateAction from
	        // the settings' order, missing-field and extra-field flags.
	        MessageFieldNodes.ensureActionDefaults( mfn );

	        //Apply the message field validate action settings
	        for (FieldAction action : mfn.getFieldActionGroup()) {
	        	if (action instanceof MessageValidateAction) {
	        		MessageValidateAction valAction = (MessageValidateAction) action;
	        		valAction.setAnyFieldOrder(ncs.isAnyOrder());
	        		valAction.setIgnoreNonPresentFields(ncs.isIgnoreMissing());
	        		valAction.setIgnoreExtraFields(ncs.isIgnoreAdditional());
	        	}
			}
	        
	        // Initial settings run after the validate flags, so they can still change them, and
	        // before any children exist.
	        ncs.applySettingsInitially( mfn );

	        // Depth grows only through optional children, so required fields keep expanding. With
	        // a maximum of 2, a message reached through two optional levels is created but gets no
	        // children.
	        if (depth < ncs.getMaxDepth()) {
	        	List<AssocDef> childAssocDefs = new ArrayList<AssocDef>(def.getChildrenRO());
	        	// Sorting a copy leaves the definition's read-only list untouched; the sorted
	        	// order decides which children are created first.
	        	Collections.sort(childAssocDefs, AssocDefComparator.GROUP);
				for (AssocDef cad : childAssocDefs) {
					// Each child starts with multiplier 1 and DEFAULT mode; the returned mode is
					// ignored because choices are resolved inside visitAssocDef.
					visitAssocDef(depth, mfn, cad, 1, ChoiceMode.DEFAULT);
				}
	        }
	    }
	    
	    private void visitScalar(final MessageFieldNode mfn, Type pt) {
	    	// The existing AssocDef's value becomes the expression; without a value, the current
	    	// expression is kept and only retyped to pt.
	    	AssocDef assocDef = mfn.getAssocDef();

	    	//set schema name
	        mfn.setSchemaName( this.schema.getName() );

	        //set expression
	        mfn.setExpression( assocDef.getValue() != null ? assocDef.getValue() : mfn.getExpression(),  pt );
	        
	        // Leave the meta type untouched.
	        
	        // set the assocDef
	        mfn.setAssocDef( assocDef );

	        //if it's one of the time-based fields then disable validation by default
	        if (pt.getType() == NativeTypes.DATE.getInstance().getType()
	        		|| pt.getType() == NativeTypes.DATETIME.getInstance().getType()
	        		|| pt.getType() == NativeTypes.TIME.getInstance().getType()) {

	        	// Within this action group, actions of types 5 and 6 keep their state. The others
	        	// are enabled only when both the settings and the node's default allow it.
	        	FieldActionGroup validateActions = mfn.getFieldActionGroup().getActionsOfType(1);
	        	for (int i = 0; i < validateActions.size(); i++) {
					FieldAction action = validateActions.get(i);
					if (action.getActionType() != 5 && action.getActionType() != 6) {
						action.setEnabled(ncs.isEnableTimeBasedValidation() && mfn.getValidateEnabledDefault());
					}
				}
	        }
	        
	        
	        if (StringUtils.isEmpty(mfn.getExpression())) {
	        	//If there's a pre edit action then use that as the expression (overrides the value in the schema).
	        	MessageFieldNodes.checkPreEditAction(mfn, schema.getName());
	        }
	    }
	    
	    /**
	     * Passed between the members of a choice. Once a member produces instances the mode
	     * becomes DONT_FORCE and later members are skipped; FORCE marks the single fallback member
	     * added when none produced anything.
	     */
	    private enum ChoiceMode
	    {
	    	/**
	    	 * Choice members should be optional.
	    	 */
        	DEFAULT,

        	/**
        	 * We have a choice member that should not be forced.
        	 */
        	DONT_FORCE,
        	
        	/**
        	 * We have a choice member that should be forced.
        	 */
        	FORCE
        }
	    
		/**
		 * The optional flag decides whether children of these instances count one level deeper
		 * toward the maximum depth.
		 */
		private static class OptionalInstances {
			public final boolean optional;
			public final int numOfInstances;
			
			public OptionalInstances(boolean optional, int numOfInstances) {
				this.optional = optional;
				this.numOfInstances = numOfInstances;
			}
		}

		/**
		 * In MINIMAL mode this is the minimum; otherwise it is the default count, falling back to
		 * the minimum when the default is -1. For example, minOccurs 1 and defaultOccurs 3 give 1
		 * in MINIMAL and 3 otherwise.
		 */
		private int getOccurances(AssocDef def) {
			switch (mode) {
			case MINIMAL:
				return def.getMinOccurs();
			default: {
				int numOfInstances;
				if (def.getDefaultOccurs() == -1) {
					numOfInstances = def.getMinOccurs();
				} else {
					numOfInstances = def.getDefaultOccurs();
				}
				return numOfInstances;
			}
			}
		}

		/**
		 * Returns the choice mode the next sibling in an enclosing choice should use; times
		 * carries the multiplied occurrences of enclosing groups.
		 */
		private ChoiceMode visitAssocDef(int depth, final MessageFieldNode mfn, AssocDef ad, int times, ChoiceMode mode) {
			
			// A hint from the schema has indicated that this element should not be produced
			if( ad.getMaxOccurs() == 0 ) {
				return ChoiceMode.DEFAULT;
			}
			
			// Only leaf associations create nodes; associations with children are groups whose
			// members are flattened into mfn itself.
			if( ad.getChildrenRO().isEmpty() ) {
				Provider<String> childPath = getPathForAssocDef(mfn, ad);
				
				int overridingOccurences;
				switch (mode) {
				case FORCE:
					// Forced siblings have the overriding occurrences ignored
					overridingOccurences = -1;
					break;
				default:
					 // An override from the settings, looked up with the lazily built child path,
					 // fixes the count; -1 means there is none.
					 overridingOccurences = this.ncs.getOverridingOccurences(ad, childPath);
					 
					 // An overriding occurrence count means the following siblings must not be forced.
					 if (overridingOccurences != -1) {
						 mode = ChoiceMode.DONT_FORCE;
					 }
				 
				 	break;
				}
				 
				
				return visitSimpleAssocDef(depth, mfn, ad, childPath, mode, times, overridingOccurences);
			}

			// Group occurrences multiply. A sequence with default 2, reached with times 3, expands
			// its members 6 times.
			times *= getOccurances(ad);
			
			// Members are visited in turn, each with the mode the previous one returned. If
			// members A and B give 0 and 1 instances, B's instance switches the mode to DONT_FORCE
			// and nothing is forced.
			if (ad.orChildren()) {
				if (ChoiceMode.FORCE != mode) {
					for (AssocDef cad : ad.getChildrenRO()) {
						mode = visitAssocDef(depth, mfn, cad, times, mode);
					}
				}
				
				if (ChoiceMode.DONT_FORCE != mode) {
					// make sure we add at least one choice
					AssocDef defaultChoice = ad.getChildrenRO().get(0);
					// If no member produced instances, or FORCE came in, the first member is added
					// with FORCE so the choice is never empty.
					visitAssocDef(depth, mfn, defaultChoice, times, ChoiceMode.FORCE);
					// An enclosing choice then sees this choice as satisfied.
					mode = ChoiceMode.DONT_FORCE;
				}
				return mode;
			} else {
				// Each repetition restarts its members with multiplier 1 and DEFAULT, so nested
				// choices are resolved once per repetition.
				for (int i = 0; i < times; ++i) {
					for (AssocDef cad : ad.getChildrenRO()) {
						visitAssocDef(depth, mfn, cad, 1, ChoiceMode.DEFAULT);
					}
				}
			}
			
			return ChoiceMode.DEFAULT;
		}

		/**
		 * An override count wins outright and makes its instances required. Otherwise DONT_FORCE
		 * skips the member, FORCE uses the passed count as it is, and DEFAULT multiplies that
		 * count by the member's own occurrences.
		 */
		private ChoiceMode visitSimpleAssocDef(int depth, final MessageFieldNode mfn, AssocDef ad, Provider<String> childPath, ChoiceMode mode, int defaultOccurances, int overridingOccurences) {
	        OptionalInstances occurances;
	        if(overridingOccurences != -1)
	        {
	        	occurances = new OptionalInstances(false, overridingOccurences);
	        }
	        else
	        {
				switch (mode) {
				case DONT_FORCE:
					return mode;
				
				case FORCE:
					occurances = getOccurances( mfn, ad, defaultOccurances );
					break;
				
				default:
					occurances = getOccurances( mfn, ad, defaultOccurances * getOccurances(ad));
					break;
				}
	        }

			// Producing any instance satisfies a DEFAULT choice. An AssocDef already used by mfn
			// or by one of its ancestors is not expanded again, which stops recursive schemas from
			// looping forever.
			if (occurances.numOfInstances > 0) {
				if (mode == ChoiceMode.DEFAULT) {
					mode = ChoiceMode.DONT_FORCE;
				}
				
				if (hasAncestorOrSelfWithAssocDef(mfn, ad.getID())) {
					return mode;
				}
			}
			
	        for( int i = 0; i < occurances.numOfInstances; i++ )
	        {
	        	MessageFieldNode child = mfn.createNewNode();
	        	child.setAssocDef( ad );
	            mfn.addChild( child );
	            // Optional instances count one level deeper toward the maximum depth; required
	            // ones stay at the current depth.
	            visit(occurances.optional ? depth + 1 : depth, child, ad );
	            if( !child.isMessage() )
	            {
	                // Override expressions apply only to leaves; message children keep the cleared
	                // expression that visitDefinition set.
	                Object contents = this.ncs.getOverridingExpression( child, childPath );
	                if( contents != null )
	                {
	                    child.setExpression(contents, child.getType());
	                    if(ncs.isAlsoSetValue())
	                    {
	                    	child.setValue(contents, child.getType());
	                    }
	                }
	            }
	            // Final settings run on every instance, after any override expression.
	            ncs.applySettingsFinally( child );
	        }
	        return mode;
		}

		/**
		 * A positive count is returned as required instances. At zero, one text node is added when
		 * text nodes are included and mfn has none yet. Otherwise, one optional instance is added
		 * for a fixed-name field that is neither a comment nor flagged by
		 * isNotLocalXmlNamespaceDeclaration, if optional fields are included. Because of
		 * short-circuit evaluation, the counter is incremented only after all other tests pass.
		 */
		private OptionalInstances getOccurances(final MessageFieldNode mfn, AssocDef ad, int occurances) {
			OptionalInstances state = new OptionalInstances(false, occurances);
			if( state.numOfInstances > 0 ) {
				return state;
			}
			
			if( ncs.isIncludeTextNodes() && "xml.Text".equals( ad.getMetaType() ) ) {
				if( !textNodeExists( mfn ) ) {
					return new OptionalInstances(false, 1);
				}
			} else {
				boolean isXmlComment = "xml.Comment".equals( ad.getMetaType() );
				boolean isNotLocalNsDecl = isNotLocalXmlNamespaceDeclaration( ad );
				if (!isXmlComment && !isNotLocalNsDecl && ad.isNameFixed() && ncs.isIncludeOptionalFields() && (ofc == null || !ofc.incrementAndIsMaxReached() ) ) {
					return new OptionalInstances(true, 1);
				}
			}
			return state;
		}

	    /**
	     * True for xml.Attribute members whose default occurrence is 0, which keeps them from
	     * being added as optional fields.
	     */
	    private boolean isNotLocalXmlNamespaceDeclaration(final AssocDef ad) {
			if ("xml.Attribute".equals(ad.getMetaType()) && ad.getDefaultOccurs() == 0) {
				return true;
			}
			return false;
		}

		/**
		 * Only children already added to parent are checked, so a text node created earlier in the
		 * same walk counts.
		 */
		private boolean textNodeExists(MessageFieldNode parent) {
			Iterator<?> iterator = parent.getChildren().iterator();
			while (iterator.hasNext()) {
				MessageFieldNode child = (MessageFieldNode) iterator.next();
				AssocDef ad = child.getAssocDef();
				if( ad == null ) {
					
					continue;
				}
				
				if( "xml.Text".equals( ad.getMetaType() ) ) {
					return true;
				}
			}
			
			return false;
		}

	    /**
	     * The child name is fixed at once, but the parent's display path is built only when get is
	     * called. An unnamed member is written as 0 under an array container and as {} elsewhere.
	     */
	    private static Provider<String> getPathForAssocDef( final MessageFieldNode mfn, final AssocDef assocDef )
		{
	    	return Providers.once(new Provider<String>() {
	    		final String childName;
	    	    {
		    		String name = assocDef.getName();
		    		if (name == null || name.equals("")) {
		    			if( ArrayUtils.isArrayContainer( mfn ) ) {
		    				name = "0";
		    			} else {
		    				name = "{}";
		    			}
		    		}
		    		
		    		this.childName = name;
	    	    }
	    	    
	    	    @Override
	    	    public String get() {
					return MessageFieldNodePath.getDisplayPathAndDefaultArrayIndicesToZero( mfn ) + '/' + childName;
				}
			});
		}

		/**
	     *
	     * Resolve the target node and all its ancestors and walk the tree upwards
	     * if there's an occurrence of assocDefId return true. Returns false if the
	     * top is reached with no matches.
	     * @param node the target context, the node at which this function is called for
	     * @param assocDefId the assocDef Id to check for
	     * @return true if assocDefId is in the tree, false otherwise
	     */
	    private static boolean hasAncestorOrSelfWithAssocDef(final MessageFieldNode node, final String assocDefId) {
            // A null id, or one beginning with #, never counts as a match, so such members may
            // repeat along a branch.
            if (assocDefId == null || assocDefId.startsWith("#")) {
                return false;
            }

            MessageFieldNode current = node;
            while (true) {
                final AssocDef def = current.getAssocDef();

                // The walk stops at the first node without an AssocDef, so ancestors above that
                // node are never checked.
                if (def == null) {
                    return false;

                } else if (assocDefId.equals(def.getID())) {
                    return true;

                } else if (current.getParent() == null) {
                    return false;

                } else {
                    current = current.getParent();
                }
            }
        }
	}

}
