/*
 * Decides whether a message field node may be added, deleted or switched to another association
 * definition within the bounds its schema sets, and offers helpers for meta-type names, primitive
 * types and namespace fields. The bound checks count a parent node's children by AssocDef in a
 * multiset built by getChildAssocDefs. They compare those counts with the occurrence and child
 * limits of the parent definition. Choice groups are handled by the recursive X_find helpers,
 * which walk from an option up to its enclosing groups. A limit of -1 is treated as unbounded
 * throughout, and convertMetaType shares one static cache across every call.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.MessageFieldNodes;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.a3.path.PathNode;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.throwable.GHException;
import com.google.common.base.Predicate;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

public class SchemaNodeUtils {
	
	/**
	 * Check if choice group option is enabled as defined in enabled AssocDef grid.  This method will consider only
	 * the non-schema choice option (defined ones) of the node.
	 */
	private static boolean checkChoiceAssocDefEnabled(AssocDef newOption, Multiset<AssocDef> assocDefs) {
		
		// The option's immediate choice group, or the definition itself when it is not a choice
		// option, is where the remaining-occurrence count starts.
		AssocDef parentDef = newOption;
		if (parentDef.isChoiceOption()) {
			parentDef = parentDef.getChoiceGroup();
		}			

		int remainingOccurs = X_findRemainingOccurences(parentDef, newOption, assocDefs);
		// -1 means the group is unbounded; otherwise at least one slot must remain, so a group
		// with maxOccurs 2 and 2 counted occurrences gives 0 and the option is disabled.
		if (remainingOccurs == -1 || remainingOccurs >= 1 ){
			return true;
		}
		return false;
	}
	
	/**
	 * Decides whether one more child of childAD may be added under parentNode. ignoreNode is
	 * skipped in the counts, so a node that is being replaced does not count against itself.
	 */
	public static boolean checkAssocDefEnabled(MessageFieldNode parentNode, Definition parentDef, AssocDef childAD, MessageFieldNode ignoreNode) {
		
		int validChildCount = 0;
		int assocDefCount = 0;
		for (int j = 0; j < parentNode.getChildCount(); j++) {
			

			MessageFieldNode child = parentNode.getChild(j);
			
			// Identity comparison: only that exact node instance is skipped.
			if (child == ignoreNode){
				continue;
			}
			
			// Children without an AssocDef count against neither limit.
			if (child.getAssocDef() != null) {
				validChildCount++;
				if (child.getAssocDef().equals(childAD)) {
					assocDefCount++;
				}
			}
		}
		
		if ( parentDef.getMaxChild() != -1 && validChildCount >= (parentDef.getMaxChild())) {
			return false;
		}
		
		// Counts how many times childAD is listed in the parent definition; each listing adds its
		// own maxOccurs to the allowance.
		int occurrences = 0;
		for (AssocDef ad: parentDef.getChildrenRO()){
			if (childAD.equals(ad)) {
				occurrences++;
			}
		}  
		
		// For example, maxOccurs 2 listed twice allows 4 children, so a fifth is refused once 4
		// already exist.
		if ( childAD.getMaxOccurs() != -1 && assocDefCount >= (childAD.getMaxOccurs() * occurrences)) {
			return false;
		}
		
		return true;
	}

	/**
	 * Returns false only when removing the node would take its parent below its minChild or below
	 * the node's minimum occurrences. Every case that cannot be evaluated (no schema name, no
	 * AssocDef, no parent, schema not found, parent without a definition, ClassCastException)
	 * yields true.
	 */
	public static boolean canDeleteFromSchema(MessageFieldNode node) {
		SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();
		if (node.getSchemaName() != null && node.getAssocDef() != null) {

			try {
				// A node already flagged as not matching the schema, with a non-empty error, can
				// be removed regardless of bounds.
				if (node.isMatchesSchema() == false
						&& node.getErrorString() != null
						&& node.getErrorString().length() > 0) {
					return true;
				}

				MessageFieldNode parentNode = node.getParent();
				if (parentNode == null) return true;
				Schema schema = schemaProvider.getSchema(parentNode.getSchemaName());
				if (schema != null) {
					
					Definition def = null;
					if (parentNode.getAssocDef() != null) {
						def = parentNode.getAssocDef().getReferencedDefinition();
					}
					
					if (def != null) {
					
						// A definition not found under the parent's definition is not checked
						// against the bounds.
						if (!def.containsDescendant(node.getAssocDef())) {
							return true;
						}
					
						// occurrences counts the parent's direct child definitions that are, or
						// contain, the node's definition; schemaAD ends up as the last such match.
						int occurrences = 0;
						AssocDef schemaAD = null;
						for (AssocDef tmpAD : def.getChildrenRO()) {	
							if (tmpAD.equals(node.getAssocDef()) || tmpAD.containsDescendant(node.getAssocDef())) {
								schemaAD = tmpAD;
								occurrences++;
							}
						}
						
						boolean isMinChild = false;
						int validChildCount = 0;
						boolean isMinOccurs = false;
						AssocDef nodeDef = null;
						int assocOccurs = 0;
						
						
						// When the node's definition is nested, for example inside a choice group,
						// nodeDef becomes the first direct child that contains it.
						if (!def.getChildrenRO().contains(node.getAssocDef())) {
							for (AssocDef child : def.getChildrenRO()) {
								if (child.containsDescendant(node.getAssocDef())) {
									nodeDef = child;
									break;
								}
							}
						}
						
						if (nodeDef == null) {
							nodeDef = node.getAssocDef();
						}
						
						
						
						// For a group, the effective minimum is minOccurs times minChild, so
						// minOccurs 1 with minChild 2 gives 2.
						int defMinOccurs = nodeDef.getMinOccurs();
						if (nodeDef.getChildrenRO().size() > 0) {
							defMinOccurs *= nodeDef.getMinChild();
						}
						
						
						boolean processedNestedMinOccurs = false;			
						// Nested case: occurrences are counted for the enclosing root choice
						// across the parent's children instead of by the per-child loop below.
						if (nodeDef.containsDescendant(node.getAssocDef())) {
						
							AssocDef oriAD = X_getAssocDefOriginal(nodeDef, node.getAssocDef());
							try {
								// A failure is logged and leaves assocOccurs at 0, which makes the
								// minimum look unmet.
								assocOccurs = X_findChoiceParentAssocDefOccurs(parentNode, schemaAD);
							} catch (GHException e1) {
								LoggerFactory.getLogger(SchemaNodeUtils.class.getName()).log(Level.INFO, e1.getMessage());
							}
							
							if (assocOccurs > (defMinOccurs * occurrences)) {
								isMinOccurs = false;
							} else {
								
								// For a choice option, the counts of all options in its group are
								// summed. Deletion is blocked when the group is bounded and either
								// the total is at or below minChild or this option's count is at
								// or below the node's minOccurs.
								if (oriAD.isChoiceOption()){
									AssocDef pDef = oriAD.getChoiceGroup();
									int count = 0;
									
										Multiset<AssocDef> countMap = getChildAssocDefs(parentNode);
										int childADCount = 0;
										for (AssocDef ad : pDef.getChildrenRO()) {
											int childCount = 0;
											try {
												childCount = X_findChoiceAssocDefOccurs(ad, countMap, null);
											} catch (GHException e) {
												LoggerFactory.getLogger(SchemaNodeUtils.class.getName()).log(Level.INFO, e.getMessage());
											}
											if (ad.equals(oriAD)){
												childADCount = childCount;
											}
											
											count += childCount;						
										}
										
										if (pDef.getMaxChild() != -1 && (count <= pDef.getMinChild() || childADCount <= node.getAssocDef().getMinOccurs())) {
											isMinOccurs = true;
										} else {
											isMinOccurs = false;
										}
									
								} else {
									isMinOccurs = true;
								}
							}
							// Stops the loop below from counting occurrences a second time.
							processedNestedMinOccurs = true;
						}
	
						// Counts children that have an AssocDef for the minChild test. For a
						// direct definition with a positive minimum, matching children are also
						// counted; isMinOccurs reflects the last match, e.g. minOccurs 1 with one
						// listing and two matches ends with 2 > 1, so false.
						for (int i = 0; i < parentNode.getChildCount(); i++) {
							try {
								MessageFieldNode childNode = parentNode.getChild(i);
								if (childNode.getAssocDef() != null) {
									validChildCount++;
									if (processedNestedMinOccurs == false 
											&& defMinOccurs > 0 
											&& childNode.getAssocDef().equals(node.getAssocDef())) {
										assocOccurs++;
										if (assocOccurs > (defMinOccurs * occurrences)) {
											isMinOccurs = false;
										} else {
											isMinOccurs = true;
										}
									}
								}
							} catch (ClassCastException classCastException) {
								//ignore
							}
						}
						
						// With the count at or below minChild, removing one more child would go
						// under it.
						if (validChildCount <= def.getMinChild()) {
							isMinChild = true;
						}
						
						if (isMinOccurs || isMinChild) {
							return false;
						}
					
					} else {
						return true;
					}
						
					return true;

				}

			} catch (ClassCastException e) {
				return true;
			}
		}

		return true;
	}
	

	/**
	 * The change is allowed only if the node has a parent and an AssocDef, and either the target's
	 * root choice contains the current definition or the node could be deleted outright.
	 */
	public static boolean canChangeToAssocDef(MessageFieldNode node, AssocDef targetAssocDef, Definition parentDef) {
		AssocDef startAssocDef = node.getAssocDef();
		if (node.getParent() == null || startAssocDef == null) {
			return false;
		}

		AssocDef targetAsocDefGroup = getRootChoice(targetAssocDef);
		if ((!targetAsocDefGroup.equals(targetAssocDef) && targetAsocDefGroup.containsDescendant(startAssocDef)) || canDeleteFromSchema(node)) {

			// If the target assoc def is a choice option and the start assoc def
			// is a non-schema option then we need a different check to determine
			// if we can change the node to the target def
			if (!targetAsocDefGroup.equals(targetAssocDef)) {
			
				// Removes the node's own definition from the sibling counts (all copies when
				// unbounded, else up to maxOccurs) so the choice check sees the slots the change
				// would free.
				HashMultiset<AssocDef> childAssocDefs = SchemaNodeUtils.getChildAssocDefs(node.getParent());
				int count = startAssocDef.getMaxOccurs();
				childAssocDefs.remove(startAssocDef, count == -1 ? childAssocDefs.count(startAssocDef) : count);
				
				return checkChoiceAssocDefEnabled(targetAssocDef, childAssocDefs);
				
			} else {
				// A target that is not a choice option goes through the plain bounds check with
				// this node excluded.
				return checkAssocDefEnabled(node.getParent(), parentDef, targetAssocDef, node);
			}

		}

		return false;

	}
	
	/**
	 * Climbs choice groups until it reaches a definition that is not a choice option; a non-option
	 * is returned as is.
	 */
	private static AssocDef getRootChoice(AssocDef option) {
		AssocDef def = option;
		while (def.isChoiceOption()){
			def = def.getChoiceGroup();
		}
		return def;
	}

	/**
	 * Maps a meta-type to its converted form. Entries are keyed only by meta-type, so a stored
	 * result is returned for any node, whatever its schema.
	 */
	private static Map<String, String> s_metaInfoCache = new HashMap<String, String>();

	/**
	 * Convenient method should be used for {@link MessageFieldNode}. This method
	 * determine the current schema type from {@link MessageFieldNode} and call
	 * the other convertMetaType method
	 * 
	 * @param node
	 * @return corresponding meta info
	 */
	public static String convertMetaType(MessageFieldNode node) {
		if (node != null) {
			// Precedence is the node's meta type, then its core type name, then its type name; it
			// may stay null.
			String metType = null;
			if (node.getMetaType() != null) {
				metType = node.getMetaType();
			}else if (node.getCoreType() != null) {
				metType = node.getCoreType().getName();
			} else if (node.getType() != null) {
				metType = node.getType().getName();
			}
			return convertMetaType(node, metType);
		}
		return null;
	}

	/**
	 * Call the this method directly in case that you know the schema type and
	 * corresponding schema.
	 * 
	 * @param node
	 * @param metaType
	 *            The schema type
	 * @return corresponding meta info
	 */
	public static String convertMetaType(MessageFieldNode node, String metaType) {
		SchemaProvider schemaProvider = StaticSchemaProvider.getSchemaProvider();
		// A cached value is returned before the node's schema source is consulted.
		String retVal = s_metaInfoCache.get(metaType);
		if (retVal != null) {
			return retVal;
		}
		if(node != null){
			SchemaSource source = schemaProvider.getSourceBySchema(node.getSchemaName());
			// Only results obtained from a found source are cached; without a source the meta-type
			// is returned unchanged and nothing is stored.
			if (source != null) {
				retVal = source.convertMetaType(metaType);
				if (retVal == null){
					retVal = metaType;
				}
				s_metaInfoCache.put(metaType, retVal);
			}
		}
		if (retVal == null){
			retVal = metaType;
		}
		return retVal;
	}


	
	public static Type convertSchemaTypeToPrimitiveHacked(Schema schema, String id) {
		
		// Only schemas whose meta type is "wmisSchema" are passed on; any other becomes null, so
		// the id is resolved without a scalar lookup.
		if (schema != null && !"wmisSchema".equals(schema.getMetaType())) {
			//don't send in the schema if it's not from Integration server
			//as we don't handle IS schemas properly here.
			schema = null; 
		}
		
		return convertSchemaTypeToPrimitive(schema, id);
	}
	
	public static Type convertSchemaTypeToPrimitive(Schema schema, String id) {

		// Only ids starting with "#" resolve; any other id gives null. A matching scalar replaces
		// the id with its core ID, and the first character is then dropped for the TypeManager
		// lookup, e.g. "#x" with no schema looks up "x".
		if (id != null && id.startsWith("#")) {
			
			if (schema != null) {
				Scalar scalar = schema.getScalars().getChild(id);
				if (scalar != null) {
					id = scalar.getCoreID();
				}
			}
			
			return TypeManager.INSTANCE.getType(id.substring("#".length()));
		}
		return null;
	}
	
	/**
	 * Removes unnecessary namespace fields from the given Definition node
	 * and all of its descendant message definitions.
	 * 
	 * A namespace field is deemed unnecessary if the namespace is declared as 
	 * an ancestor attribute of the node.
	 * 
	 * @param node	The node to remove all ancestor namespace declaration nodes 
	 * 				from
	 */
	public static void removeUnnecessaryNamespaceFields(MessageFieldNode node) {
		if (node == null) 
			return;
		
		// Message children are processed recursively; other children are removed when they are
		// namespace declarations already made higher up.
		for (Iterator<MessageFieldNode> it = node.getChildren().iterator(); it.hasNext();) {
			MessageFieldNode child = it.next();
			if (child == null)
				continue;
			if (child.isMessage()) {
				removeUnnecessaryNamespaceFields(child);
			}
			else {
				AssocDef ad = child.getAssocDef();
				if (isNamespaceDeclarationAD(ad)) {
					
					// Search for the declaration above the current node.  The 
					// Search starts with the parent because it is possible to 
					// declare the namespace in the same node.
					if (node.getParent() != null) {
						// The search is bounded by ToNextExpandedRoot and matches an ancestor
						// having a child with the same name; declarations in a node without a
						// parent are kept.
						MessageFieldNode ancestorNS = MessageFieldNodes.searchToRoot(node.getParent(), new ChildWithName(ad.getName()), new MessageFieldNodes.ToNextExpandedRoot());
						if (ancestorNS != null) {
							child.remove();
						}
					}
				}
			}
		}
	}
	
	/**
	 * Matches a node when any of its direct children has the given name.
	 */
	private final static class ChildWithName implements Predicate<MessageFieldNode> {
		private final String name;

		private ChildWithName(String name) {
			this.name = name;
		}

		@Override
		public boolean apply(MessageFieldNode node) {
			for(MessageFieldNode child : node.getChildren()){
				if (name.equals(child.getName())){
					return true;
				}
			}
			return false;
		}
	}
	
	/*
	 * In an attempt to catch most namespace declaration attributes we match 
	 * "xmlns" and any name of the form "xmlns:prefix"
	 */
	private static final Pattern NAMESPACE_DECL_PATTERN = Pattern.compile("xmlns(:(\\w)*)?");
	
	/**
	 * Determine if an AssocDef is a namespace declaration
	 */
	public static boolean isNamespaceDeclarationAD(AssocDef ad) {
		// Only named definitions in group -2 are candidates, and the whole name must match, so
		// "xmlns" and "xmlns:soap" match while "xmlnsx" does not.
		if (ad != null && ad.getGroup() == -2 && ad.getName() != null) {
			return NAMESPACE_DECL_PATTERN.matcher(ad.getName()).matches(); 
		}
		
		return false;
	}
	
	/**
	 * Counts occurrences for the outermost choice that contains childAD.
	 */
	private static int X_findChoiceParentAssocDefOccurs(MessageFieldNode parentNode, AssocDef childAD) throws GHException {
		Multiset<AssocDef> countMap = getChildAssocDefs(parentNode);
		AssocDef def = getRootChoice(childAD);
		return X_findChoiceAssocDefOccurs(def, countMap, null);
	}
	
	/**
	 * Returns how many more times childAD may appear, or -1 when unbounded. A choice option defers
	 * to its group's result unless the option itself is unbounded. A negative remainder is clamped
	 * to 0.
	 */
	private static int X_findRemainingOccurences(AssocDef parent, AssocDef childAD, Multiset<AssocDef> countMap) {
		if (parent.isChoiceOption()){
			int pOccurs = X_findRemainingOccurences(parent.getChoiceGroup(), childAD, countMap);
			if (parent.getMaxOccurs() == -1){
				return -1;
			}
			return pOccurs;
		}
		int occurs = 0;

		try {
			// On failure occurs stays 0, so the full maxOccurs is reported as remaining.
			occurs = X_findChoiceAssocDefOccurs(parent, countMap, childAD);
		} catch (GHException e) {
			LoggerFactory.getLogger(SchemaNodeUtils.class.getName()).log(Level.INFO, e.getMessage());
		}
		

		if (parent.getMaxOccurs() == -1) {
			return -1;
		} else {
			int remaining = parent.getMaxOccurs() - occurs;
			if (remaining <= -1) {
				remaining = 0;
			}
			return remaining;
		}
	}
	
	/**
	 * A leaf counts its copies in countMap. A group throws unless orChildren holds; an unbounded
	 * group takes the largest child count, or childAD's count when found and smaller; a bounded
	 * group sums the child counts and divides by maxChild, so counts 3 and 2 with maxChild 2 give
	 * 5/2 = 2.
	 */
	private static int X_findChoiceAssocDefOccurs(AssocDef def, Multiset<AssocDef> countMap, AssocDef childAD) throws GHException{
		int count = 0;
		
		if (!def.getChildrenRO().isEmpty()) {
			if (!def.orChildren()) {
				throw new GHException(GHMessages.SchemaNodeUtils_validationCodeNotsupportNested);
			}
			int childADCount = -1;
			for (AssocDef defChild : def.getChildrenRO()) {
				int childCount = X_findChoiceAssocDefOccurs(defChild, countMap, childAD);
				if (childAD != null && childAD.equals(defChild)) {
					childADCount = childCount;
				}
				if (def.getMaxChild() == -1 && childCount > count) {
					count = childCount;
				} else if (def.getMaxChild() != -1) {
					count += childCount;
				}						
			}
			
			// Reset Count, if parent's maxOccurs expected ,childADCount expected, childADCount is less than count 
			if (def.getMaxChild() == -1 && childADCount >= 0 && childADCount < count) {
				count = childADCount;
			} else if (def.getMaxChild() != -1) { 
				//divide count by this node's max child count
				count = count / def.getMaxChild();				
			}
		} else {
			Integer countInteger = countMap.count(def);
			
			if (countInteger.intValue() == 0){
				// Used only when the exact definition is absent; a null result keeps the count at
				// 0.
				countInteger = X_doHACK(def, countMap);
			}
			
			if (countInteger != null) {
				count = countInteger;
			}
		}
		return count;
	}
	
	/**
	 * Returns the count of the first counted definition whose meta type and name equal def's and
	 * whose ID ends with def's ID. Returns null when def has no ID or nothing matches;
	 * StringUtils.equals treats two nulls as equal.
	 */
	private static Integer X_doHACK(AssocDef def, Multiset<AssocDef> countMap){
		
		Iterator<AssocDef> i = countMap.elementSet().iterator();
		
		String defID = def.getID();
		String defMI = def.getMetaType();
		String defName = def.getName();
		
		if (defID == null){
			return null;
		}
		
		while (i.hasNext()){
			AssocDef aDef = i.next();
				
			if (aDef == null){
				continue;
			}
			boolean metaEqual = StringUtils.equals(aDef.getMetaType(), defMI);
			boolean nameEqual = StringUtils.equals(aDef.getName(), defName);
			boolean idEndsWith = aDef.getID().endsWith(defID);
			
			if (metaEqual && nameEqual && idEndsWith){
				return countMap.count(aDef);
			}
		}
		return null;
	}
	
	/**
	 * Depth-first search that returns the instance in parentAD's tree equal to childAD, or null.
	 */
	private static AssocDef X_getAssocDefOriginal(AssocDef parentAD, AssocDef childAD) {
		if (parentAD == null || childAD == null ) {
			return null;
		}
		
		for (AssocDef tmpDef : parentAD.getChildrenRO()) {
			if (tmpDef.equals(childAD)) {
				return tmpDef;
			} else if (!tmpDef.getChildrenRO().isEmpty()) {
				AssocDef d = X_getAssocDefOriginal(tmpDef, childAD);
				if (d != null) {
					return d;
				}
			}
		}
		
		return null;
		
	}


	/**
	 * Counts the AssocDefs of the node's direct children, with duplicates counted. A node without
	 * its own AssocDef gives an empty multiset even when it has children.
	 */
	public static HashMultiset<AssocDef> getChildAssocDefs(MessageFieldNode node) {

		if (node.getAssocDef() != null) {

			return node.getChildren().stream().map(PathNode::getAssocDef)
					.collect(Collectors.toCollection(HashMultiset::create));

		} else {
			return HashMultiset.create();
		}
	}
}
