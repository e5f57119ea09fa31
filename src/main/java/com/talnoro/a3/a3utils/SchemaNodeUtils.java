package com.talnoro.a3.a3utils;

import com.talnoro.a3.a3utils.fieldexpander.FieldExpanderUtils;
import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.Root;
import com.talnoro.schema.Scalar;
import com.talnoro.schema.Schema;
import com.talnoro.schema.SchemaSource;
import com.talnoro.schema.StaticSchemaProvider;
import com.talnoro.type.Type;
import com.talnoro.type.TypeManager;
import com.talnoro.utils.GHException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;

public class SchemaNodeUtils {

	private static Map<String, String> s_metaInfoCache = new HashMap<String, String>();

	/**
	 * Validates the children of the given node against its schema definition.
	 *
	 * @return an error string, or null if no errors.
	 */
	public static String checkHasSchemaChildren(final MessageFieldNode node, final Schema schema) {

		if (node == null || node.getAssocDef() == null || schema == null) {
			return null;
		}

		Map<AssocDef, Integer> countMap = new HashMap<AssocDef, Integer>();
		populateAssocDefMapFromNode(node, countMap, null);

		Definition parentDef = node.getAssocDef().getReferencedDefinition();
		if (parentDef == null) {
			// could be expanded String field
			if (FieldExpanderUtils.isRootOfExpandedStringField(node)) {
				for (Root root : schema.getRootsChild().getChildrenRO()) {
					if (StringUtils.equals(root.getName(), node.getAssocDef().getID())) {
						parentDef = root.getReferencedDefinition();
						break;
					}
				}
			}
		}
		if (parentDef != null) {
			Map<AssocDef, AssocDefMapObject> adOccursMap = new HashMap<AssocDef, AssocDefMapObject>();

			List<AssocDef> unsupportedADs = new ArrayList<AssocDef>();
			List<AssocDef> children = new ArrayList<AssocDef>(parentDef.getChildrenRO());
			// Children whose nesting is unsupported are logged and dropped rather than failing the
			// whole check.
			for (AssocDef ad : children) {
				try {
					// This pass fills adOccursMap, which the range checks below rely on, so it
					// must finish for every child first.
					findChoiceAssocDefOccurs(ad, countMap, null, adOccursMap);
				} catch (GHException e) {
					Logger.getLogger(SchemaNodeUtils.class.getName()).log(Level.INFO, e.getMessage());
					unsupportedADs.add(ad);
				}
			}
			children.removeAll(unsupportedADs);

			// separate loop to allow AssocDef counts to
			// be populated
			int childCount = 0;
			for (AssocDef ad : children) {
				String error = checkAssocDefCountInRange(ad, adOccursMap);
				if (error != null) {
					return error;
				}

				AssocDefMapObject obj = adOccursMap.get(ad);
				if (obj != null) {
					childCount = childCount + obj.getNodeCount();
				}
			}

			// The parent's min/max child limits are only enforced when every child could be
			// counted, since dropped children would make the total wrong.
			if (unsupportedADs.isEmpty()) {
				int min = parentDef.getMinChild();
				int max = parentDef.getMaxChild();

				if (childCount < min) {
					return createTooFew(min, childCount);
				} else if (max != -1 && childCount > max) {

					return createTooMany(max, childCount);
				}
			}
		}

		return null;

	}

	/**
	 * @return true if the choice AssocDef can still occur under the parent node.
	 */
	public static boolean checkChoiceAssocDefEnabled(final MessageFieldNode parentNode, final AssocDef childAD,
			final MessageFieldNode ignoreNode) {

		Map<AssocDef, Integer> countMap = new HashMap<AssocDef, Integer>();
		populateAssocDefMapFromNode(parentNode, countMap, ignoreNode);

		AssocDef parentDef = childAD;
		if (parentDef.hasAssocDefParent()) {
			parentDef = (AssocDef) parentDef.getParent();
		}

		int remainingOccurs = findRemainingOccurences(parentDef, childAD, countMap);

		// -1 means unlimited; otherwise at least one more occurrence must remain.
		if (remainingOccurs != -1 && remainingOccurs < 1) {
			return false;
		}

		return true;
	}

	/**
	 *
	 * @return true if the AssocDef is able to be used.
	 */
	public static boolean checkAssocDefEnabled(final MessageFieldNode parentNode, final Definition parentDef,
			final AssocDef childAD, final MessageFieldNode ignoreNode) {
		int validChildCount = 0;
		int assocDefCount = 0;
		for (int j = 0; j < parentNode.getChildCount(); j++) {
			MessageFieldNode child = (MessageFieldNode) parentNode.getChild(j);
			if (child != ignoreNode && child.getAssocDef() != null) {
				validChildCount++;

				if (child.getAssocDef().equals(childAD)) {
					assocDefCount++;
				}
			}
		}

		// if the max occurs is equal to the number of nodes already there,
		// then this AssocDef can't be used.
		int occurrences = 0;
		for (AssocDef ad : parentDef.getChildrenRO()) {
			if (ad.equals(childAD)) {
				occurrences++;
			}
		}
		// An AssocDef listed several times in the parent allows its max occurs once per listing.
		if (childAD.getMaxOccurs() != -1 && assocDefCount >= (childAD.getMaxOccurs() * occurrences)) {
			return false;
		} else if (parentDef.getMaxChild() != -1 && validChildCount >= parentDef.getMaxChild()) {
			return false;
		}

		return true;
	}

	/**
	 * Based on the AssocDef of the given node, determines if it can be deleted from the messages schema hierarchy.
	 * @return true if the given node can be deleted.
	 */
	public static boolean canDeleteFromSchema(final MessageFieldNode node) {
		if (node.getSchemaName() == null || node.getAssocDef() == null) {
			return true;
		}

		try {
			// Only a mismatch carrying a non-empty error string counts as not matching here.
			if (!node.isMatchesSchema() && node.getErrorString() != null && node.getErrorString().length() > 0) {
				// a node that does not match the schema can always be deleted
				return true;
			}

			MessageFieldNode parentNode = (MessageFieldNode) node.getParent();
			if (parentNode != null) {

				// find the schema for the parent node
				Schema schema = StaticSchemaProvider.getSchemaProvider().getSchema(parentNode.getSchemaName());

				if (schema != null) {

					Definition def = null;
					if (parentNode.getAssocDef() != null) {
						def = parentNode.getAssocDef().getReferencedDefinition();
					}

					// is there something else that has a matching assoc def to this node, so
					// that removing the node won't effect the schema validity.
					if (def == null) {
						return true;
					} else {

						// a definition not found under the parent's definition is not
						// checked against the bounds
						if (!def.containsDescendant(node.getAssocDef())) {
							return true;
						} else {
							// find out if the parent node's associated definition is the one that
							// the node is associated with, or if has a descendant matching
							AssocDef schemaAD = null;
							int occurrences = 0;
							for (AssocDef tmpAD : def.getChildrenRO()) {
								if (tmpAD.equals(node.getAssocDef())
										|| tmpAD.containsDescendant(node.getAssocDef())) {
									schemaAD = tmpAD;
									occurrences++;
								}
							}

							boolean isMinChild = false;
							int validChildCount = 0;
							boolean isMinOccurs = false;
							int assocOccurs = 0;

							// find the nearest parent AssocDef to node,
							// where this has repeated - e.g: to find the number
							// of times a field repeated not via its direct parent

							AssocDef nodeDef = null; // nodeDef is the nearest choice definition ancestor to
								                     // node. If no such ancestor exists, this is the actual AssocDef
													 // referred to by node, or a container AssocDef for node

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

							// For a group the minimum is scaled by its min child, e.g. min occurs
							// 2 and min child 3 needs 6 nodes.
							int defMinOccurs = nodeDef.getMinOccurs();
							if (nodeDef.getAssocDefChildrenRO().size() > 0) {
								defMinOccurs = defMinOccurs * nodeDef.getMinChild();
							}

							boolean processedNestedMinOccurs = false;
							// outer choice containing inner choice
							if (nodeDef.containsDescendant(node.getAssocDef())) {

								AssocDef oriAD = getAssocDefOriginal(nodeDef, node.getAssocDef());

								try {
									assocOccurs = findChoiceParentAssocDefOccurs(parentNode, schemaAD);
								} catch (GHException e) {
									Logger.getLogger(SchemaNodeUtils.class.getName()).log(Level.INFO, e.getMessage());
								}

								// More group occurrences than the scaled minimum means one can go.
								if (assocOccurs > (defMinOccurs * occurrences)) {
									isMinOccurs = false;
								} else {
									if (oriAD.hasAssocDefParent()) {
									 		AssocDef pDef = (AssocDef)oriAD.getParent();

									 		int count = 0;
									 		Map<AssocDef, Integer> countMap = new HashMap<AssocDef, Integer>();
									 		populateAssocDefMapFromNode(parentNode, countMap, null);
									 		int childADCount = 0;
									 		for (AssocDef ad : pDef.getAssocDefChildrenRO()) {
									 			int childCount = 0;
									 			try {
									 				childCount = findChoiceAssocDefOccurs(ad, countMap, null);
									 			} catch (GHException e) {
									 				Logger.getLogger(SchemaNodeUtils.class.getName()).log(Level.INFO, e.getMessage());
									 			}
									 			if (ad.equals(oriAD)) {
									 				childADCount = childCount;
									 			}
									 			count=count+childCount;
									 		}

									 		// An unbounded inner choice, or one above both its own
									 		// and this child's minimums, still allows deletion.
									 		if (pDef.getMaxChild() == -1 ||
									 				(count > pDef.getMinChild()
									 					&&
									 					childADCount > node.getAssocDef().getMinOccurs())) {
									 			isMinOccurs = false;
									 		} else {
									 			isMinOccurs = true;
									 		}
									} else {
									 	isMinOccurs = true;
									}
								}

								// Stops the flat counting loop below from overwriting the nested
								// result.
								processedNestedMinOccurs = true;
							}

							for (int i = 0; i < parentNode.getChildCount(); i++) {
								try {
									MessageFieldNode childNode = (MessageFieldNode) parentNode.getChild(i);

									if (childNode.getAssocDef() != null) {
										validChildCount++;

										if (!processedNestedMinOccurs && defMinOccurs > 0 && childNode.getAssocDef().equals(node.getAssocDef())) {
											assocOccurs++;

											if (assocOccurs > (defMinOccurs * occurrences)) {
												isMinOccurs = false;
											} else {
												isMinOccurs = true;
											}
										}
									}
								} catch (ClassCastException e) {
									// don't do anything
								}
							}

							// Removing a child when the parent is at or below its min child would
							// break the schema.
							if (validChildCount <= def.getMinChild()) {
								isMinChild = true;
							}

							if (isMinOccurs || isMinChild) {
								return false;
							}

							return true;
						}
					}
				}
			}
		} catch (ClassCastException e) {
			return true;
		}

		return true;
	}

	/**
	 * Checks if the node can have its AssocDef changed.
	 * <br>
	 * A node is determined to be able to have it's AssocDef changed if the parent
	 * allows the AssocDef to be added, and also allows the current AssocDef to be removed.
	 * */
	public static boolean canChangeToAssocDef(final MessageFieldNode node, final AssocDef childAD, final Definition parentDef) {
		if (node.getParent() == null || node.getAssocDef() == null) {
			return false;
		}
		// the following code: If the node has a parent that is not a choice node, we may have problems
		AssocDef parentAssocDef = childAD;
		// Walks to the outermost AssocDef so nested choice alternatives can be told apart from
		// plain fields.
		while (parentAssocDef.hasAssocDefParent()) {
			parentAssocDef = (AssocDef)parentAssocDef.getParent();
		}

		// Moving between alternatives of the same choice keeps the choice filled, so the deletion
		// check is skipped there.
		if (parentAssocDef.equals(childAD) || !parentAssocDef.containsDescendant(node.getAssocDef())) {
			if (!canDeleteFromSchema(node)) {
				return false;
			}
		}

		if (!parentAssocDef.equals(childAD)) {
			try {
				return checkChoiceAssocDefEnabled((MessageFieldNode) node.getParent(), childAD, node);
			} catch (ClassCastException e) {

			}
		} else {
			try {
				return checkAssocDefEnabled((MessageFieldNode) node.getParent(), parentDef, childAD, node);
			} catch (ClassCastException e) {
				return false;
			}
		}

		// Also reached when the choice check fails on a non-message parent.
		return false;
	}

	/**
	 * Convert a given types meta info to another meta info name. <br>
	 * For example, maybe an 'any-document' type will be translated to
	 * <b>String</b> for the schema providers.
	 *
	 * @param node
	 *            the node whose type is converted. Can be
	 *            <code>null</code>.
	 * @return the type, or its meta info name, for the node's type.
	 */
	public static String convertMetaInfo(final MessageFieldNode node) {
		if (node != null) {
			String metType = null;
			if (node.getCoreType() != null) {
				metType = node.getCoreType().getName();
			} else if (node.getMetaType() != null) {
				metType = node.getMetaType();
			} else if (node.getType() != null) {
				metType = node.getType().getName();
			}
			return convertMetaInfo(node, metType);

		}
		return null;
	}

	/**
	 * Convert a given types meta info to another meta info name. For example,
	 * maybe an 'any-document' type will be translated to <b>String</b> for the
	 * schema providers.
	 *
	 * @param node
	 *            the first instance of a node that has the given type.
	 * @param name
	 *            the type.
	 * @return the type, or its meta info name, for the given type.
	 */
	public static String convertMetaInfo(final MessageFieldNode node, final String name) {
		// The cache is keyed only by type name and is shared by all schemas, so the first schema
		// source to convert a name fixes the result for everyone; it is a plain HashMap with no
		// locking.
		String retVal = s_metaInfoCache.get(name);
		if (retVal != null) {
			return retVal;
		}
		if (node != null) {
			SchemaSource source = StaticSchemaProvider.getSchemaProvider().getSourceForSchemaName(node.getSchemaName());
			if (source != null) {
				retVal = source.convertMetaInfo(name);
				// Null from the source is cached as the name itself so the lookup is not repeated.
				if (retVal == null) {
					retVal = name;
				}
				s_metaInfoCache.put(name, retVal);
			}
		}
		if (retVal == null) {
			retVal = name;
		}
		return retVal;
	}

	/**
	 * Only a schema with the "wmisSchema" meta info is used to resolve the type;
	 * for any other schema the id is converted without a schema.
	 */
	public static Type convertSchemaTypeToPrimitiveHacked(Schema schema, String id) {
		String metaInfo = "wmisSchema";
		if (schema == null || !metaInfo.equals(schema.getMetaInfo())) {
			schema = null;
		}
		return convertSchemaTypeToPrimitive(schema, id);
	}

	/**
	 * Convert a given {@link Scalar}'s core ID (if is starts with '#') to
	 * the core type.
	 *
	 * @return the {@link Type} for the given scalar, or <code>null</code> if the
	 * scalar does not have a valid core ID (i.e. the core ID does not start with '#').
	 */
	public static Type convertSchemaTypeToPrimitive(Schema schema, String id) {
		if (id != null && id.startsWith("#")) {
			if (schema != null) {
				// A scalar of that id in the schema maps to its own core ID; otherwise the id is
				// used directly without the '#'.
				Scalar scalar = schema.getScalarsChild().getChild(id);
				if (scalar != null) {
					return TypeManager.getTypeManager().getType(scalar.getCoreID().substring("#".length()));
				}
			}
			return TypeManager.getTypeManager().getType(id.substring("#".length()));
		}
		return null;
	}

	/**
	 * Removes message fields from the assertion message where the field marked
	 * "<none>" in the schema matches an ancestor. This is to reduce the number
	 * of confusing repeated fields for the user.
	 */
	public static void removeDuplicateRootGroupFields(final MessageFieldNode node, final Schema schema) {
		if (node == null || schema == null) {
			return;
		}

		MessageFieldNode parent = (MessageFieldNode) node.getParent();

		// Iterates backwards so removing a child does not shift the indices still to be visited.
		for (int i = node.getChildCount() - 1; i >= 0; i--) {
			MessageFieldNode child = (MessageFieldNode) node.getChild(i);
			if (child != null) {
				if (child.isMessage()) {
					removeDuplicateRootGroupFields(child, schema);
				} else {

					if (parent != null && parent.getFieldExpanderProperties() == null) {
						// Group -2 marks the fields whose duplicates under an ancestor are
						// removed.
						if (child.getAssocDef() != null && child.getAssocDef().getGroup() == -2) {

							if (checkMatchingAncestorField(child, parent, schema)) {
								node.remove(child);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Counts the occurrences of the top most AssocDef ancestor of the given
	 * AssocDef among the children of the parent node.
	 */
	private static int findChoiceParentAssocDefOccurs(final MessageFieldNode parentNode, final AssocDef childAD) throws GHException {
		Map<AssocDef, Integer> countMap = new HashMap<AssocDef, Integer>();
		populateAssocDefMapFromNode(parentNode, countMap, null);

		AssocDef def = childAD;
		while (def.hasAssocDefParent()) {
			def = (AssocDef)def.getParent();
		}

		return findChoiceAssocDefOccurs(def, countMap, null);
	}

	/**
	 * @return -1 if the AssocDef (child) can occur an unlimited amount of times.
	 */
	private static int findRemainingOccurences(final AssocDef parent, final AssocDef childAD, final Map<AssocDef, Integer> countMap) {
		if (parent.hasAssocDefParent()) {
			int pOccurs = findRemainingOccurences((AssocDef)parent.getParent(), childAD, countMap);

			// we just want the occurrences of the parent.
			if (parent.getMaxOccurs() == -1) {
				return -1;
			}

			return pOccurs;
		} else {
			int occurs = 0;
			try {
				/**
				 * searching from the parent, doesn't mean that the count will
				 * be correct, as the current node may be at a higher level, so
				 * taking the parent without the child being given may cause an
				 * error.
				 */
				occurs = findChoiceAssocDefOccurs(parent, countMap, childAD);
			} catch (GHException e) {
				Logger.getLogger(SchemaNodeUtils.class.getName()).log(Level.INFO, e.getMessage());
			}

			if (parent.getMaxOccurs() == -1) {
				return -1;
			}

			int remaining = parent.getMaxOccurs() - occurs;
			// Never negative when the node count already exceeds the maximum.
			if (remaining <= -1) {
				remaining = 0;
			}

			return remaining;
		}
	}

	/**
	 * A nested choice is an choice AssocDef, with an AssocDef decendant.
	 * @throws GHException if the nesting is not supported
	 */
	private static void checkNestingConstraints(final AssocDef ad, final Set<AssocDef> visitedADs) throws GHException {
		if (!ad.getAssocDefChildrenRO().isEmpty()) {
			if (!ad.orChildren()) {
				throw new GHException("Validation code does not support nested AssocDef which are not choice groups.");
			} else {
				// A choice reached twice means a leaf choice repeats under the nesting, which is
				// rejected.
				if (visitedADs.add(ad)) {
					// Only a top-level choice may hold nested choices; one with a parent would be
					// a second nesting level.
					if (ad.hasAssocDefParent()) {
						throw new GHException("Validation code does not support multilevel nested AssocDefs.");
					}

					for (AssocDef child : ad.getAssocDefChildrenRO()) {
						checkNestingConstraints(child, visitedADs);
					}
				} else {
					throw new GHException("Validation code does not support nested AssocDef which repeat leaf choices.");
				}
			}
		}
	}

	/**
	 * @return the number of times the assoc def occurs.
	 */
	private static int findChoiceAssocDefOccurs(final AssocDef def, final Map<AssocDef, Integer> countMap,
			final AssocDef childAD) throws GHException {
		return findChoiceAssocDefOccurs(def, countMap, childAD, null);
	}

	/**
	 * @return the number of times the assoc def occurs.
	 */
	private static int findChoiceAssocDefOccurs(final AssocDef def, final Map<AssocDef, Integer> countMap,
			final AssocDef childAD, final Map<AssocDef, AssocDefMapObject> outputValueMap) throws GHException {

		int count = 0;
		if (!def.getAssocDefChildrenRO().isEmpty()) {
			checkNestingConstraints(def, new HashSet<AssocDef>());

			// determines how many times the assoc def occurs, based on the
			// number of nodes the parent node has: with no max child the
			// largest child count is used, otherwise the summed child count
			// is divided by the max child.
			int childADCount = -1;
			for (AssocDef defChild : def.getAssocDefChildrenRO()) {
				int childCount = findChoiceAssocDefOccurs(defChild, countMap, childAD, outputValueMap);
				if (childAD != null && childAD.equals(defChild)) {
					childADCount = childCount;
				}

				if (def.getMaxChild() == -1 && childCount > count) {
					count = childCount;
				} else if (def.getMaxChild() != -1) {
					count = count + childCount;
				}
			}

			// With unbounded max child the group occurs as often as its most frequent alternative;
			// when a specific child is being asked about, its own count is used instead if
			// smaller.
			if (def.getMaxChild() == -1 && childADCount >= 0 && childADCount < count) {
				count = childADCount;
			} else if (def.getMaxChild() != -1) {
				// With a bounded max child the summed leaf counts are turned into whole group
				// occurrences by dividing and rounding up, e.g. 5 nodes with max child 2 counts as 3
				// occurrences. Asked about room for childAD it rounds down instead, since a
				// part-filled occurrence still has room for one more.
				count = childAD == null ? (count + def.getMaxChild() - 1) / def.getMaxChild() : count / def.getMaxChild();
			}
		} else {
			Integer countInteger = countMap.get(def);

			if (countInteger == null) {
				// Falls back to a definition with the same meta info and name whose ID ends with
				// this one's ID, for maps keyed by an equivalent AssocDef.
				countInteger = findCountByMatch(def, countMap);
			}

			if (countInteger != null) {
				count = countInteger.intValue();
			}
		}

		if (outputValueMap != null) {
			putToAssocMap(def, outputValueMap);
			setAssocDefCount(def, count, outputValueMap);
		}
		return count;
	}

	/**
	 * Finds the count of an AssocDef in the map with matching meta info and name,
	 * whose ID ends with the given AssocDef's ID.
	 */
	private static Integer findCountByMatch(final AssocDef def, final Map<AssocDef, Integer> countMap) {
		Iterator<AssocDef> iterator = countMap.keySet().iterator();

		String defID = def.getID();
		String defMI = def.getMetaInfo();
		String defName = def.getName();
		if (defID != null) {
			while (iterator.hasNext()) {
				AssocDef aDef = iterator.next();
				if (null != aDef) {
					boolean metaEqual = StringUtils.equals(aDef.getMetaInfo(), defMI);
					boolean nameEqual = StringUtils.equals(aDef.getName(), defName);
					// Assumes every key in the map has a non-null ID.
					boolean idEndsWith = aDef.getID().endsWith(defID);
					// if all 3 conditions are satisfied, it matches. otherwise, next.
					if (metaEqual && nameEqual && idEndsWith) {
						return countMap.get(aDef);
					}
				}
			}
		} else {
			return null;
		}
		return null;
	}

	private static String getAssocDefErrorHtml(final AssocDef def) {
		StringBuffer buf = new StringBuffer();

		if (!def.getAssocDefChildrenRO().isEmpty()) {
			buf.append("Choice  {");

			// At most four alternatives are listed in the message.
			int max = 4;
			if (def.getAssocDefChildrenRO().size() < max) {
				max = def.getAssocDefChildrenRO().size();
			}
			for (int i = 0; i < max; i++) {
				AssocDef childDef = (AssocDef) def.getAssocDefChildrenRO().get(i);

				if (childDef != null) {
					if (childDef.getName() != null && childDef.getName().length() > 0) {
						buf.append("<b>" + childDef.getName() + "</b>");
					} else if (childDef.getMetaInfo() != null && childDef.getMetaInfo().length() > 0) {
						buf.append(" (" + childDef.getMetaInfo() + ")");
					} else if (childDef.getID() != null && childDef.getID().length() > 0) {
						buf.append(" (" + childDef.getID() + ")");
					}

					if (i < max - 1) {
						buf.append("; ");
					}
				}
			}

			// only mark truncation when some children were not listed
			if (def.getAssocDefChildrenRO().size() > max) {
				buf.append(";...");
			}
			buf.append("}");
		} else {
			if (def.isNameFixed() && def.getName() != null && def.getName().length() > 0) {
				buf.append("<b>" + def.getName() + "</b>");
			}

			if (def.isValueFixed() && def.getValue() != null && def.getValue().length() > 0) {
				buf.append(" = " + def.getValue());
			}

			if (def.getMetaInfo() != null && def.getMetaInfo().length() > 0) {
				buf.append(" (" + def.getMetaInfo() + ")");
			} else if (def.getID() != null && def.getID().length() > 0) {
				buf.append(" (" + def.getID() + ")");
			}
		}

		return buf.toString();
	}

	/**
	 * Increments the occurrences recorded for the given AssocDef.
	 */
	private static void putToAssocMap(final AssocDef def, final Map<AssocDef, AssocDefMapObject> map) {
		AssocDefMapObject adm = null;
		adm = (AssocDefMapObject) map.get(def);

		if (adm == null) {
			adm = new AssocDefMapObject();
		}

		// Counts how many times the AssocDef was visited, i.e. how often it is listed in the
		// schema tree.
		adm.setOccurrences(adm.getOccurrences() + 1);
		map.put(def, adm);
	}

	/**
	 * Records the node count for the given AssocDef, if it is in the map.
	 */
	private static void setAssocDefCount(final AssocDef def, final int count, final Map<AssocDef, AssocDefMapObject> map) {
		AssocDefMapObject mapObject = map.get(def);
		if (mapObject != null) {
			mapObject.setNodeCount(count);
		}
	}

	/**
	 * Finds the AssocDef among the descendants of the parent that equals the given child.
	 */
	private static AssocDef getAssocDefOriginal(final AssocDef parentAD, final AssocDef childAD) {
		AssocDef d = null;
		if (parentAD != null && childAD != null) {
			for (Iterator<AssocDef> i = parentAD.getAssocDefChildrenRO().iterator(); i.hasNext();) {
				AssocDef tmpDef = i.next();
				if (tmpDef.equals(childAD)) {
					return tmpDef;
				}
				if (!tmpDef.getAssocDefChildrenRO().isEmpty()) {
					d = getAssocDefOriginal(tmpDef, childAD);
					if (d != null) {
						return d;
					}
				}
			}
		}
		return d;
	}

	/**
	 * Populates an AssocDef map from the given nodes child nodes.
	 */
	private static void populateAssocDefMapFromNode(final MessageFieldNode node, final Map<AssocDef, Integer> countMap,
			final MessageFieldNode ignoreNode) {
		// A node without its own AssocDef yields no counts.
		if (node.getAssocDef() != null) {
			for (int j = 0; j < node.getChildCount(); j++) {
				MessageFieldNode tmpNode = (MessageFieldNode) node.getChild(j);

				if (tmpNode != ignoreNode) {

					// Nodes without an AssocDef are still counted, under a null key.
					int i = 1;

					Integer integer = countMap.get(tmpNode.getAssocDef());
					if (integer != null) {
						i = integer.intValue() + 1;
					}

					countMap.put(tmpNode.getAssocDef(), i);
				}
			}
		}
	}

	/**
	 * @return an error string, or null if no errors.
	 */
	private static String checkAssocDefCountInRange(final AssocDef ad, final Map<AssocDef, AssocDefMapObject> adOccursMap) {
		if (ad == null || adOccursMap == null) {
			return null;
		}

		// assume each AssocDef (or field) occurs at least once.
		int parentOccurs = 1;
		// 0 means bounded; only -1 from a choice parent makes the total unbounded.
		int parentMaxOccurs = 0;
		if (ad.hasAssocDefParent()) {
			AssocDefMapObject obj = (AssocDefMapObject) adOccursMap.get(ad.getParent());

			if (obj != null) {
				parentOccurs = obj.getNodeCount();
			}

			// the parent's max occurs decides if the max occurs is unbounded
			parentMaxOccurs = ((AssocDef)ad.getParent()).getMaxOccurs();
		}

		int occurrences = 1;
		int thisOccurs = 0;
		AssocDefMapObject obj = (AssocDefMapObject) adOccursMap.get(ad);

		if (obj != null) {
			// need 2 numbers here, occurrences & the node Count
			occurrences = obj.getOccurrences();
			thisOccurs = obj.getNodeCount();
		}
		// A field with nodes means its parent occurred, even when the parent was counted with none.
		if (thisOccurs > 0 && parentOccurs == 0) {
			parentOccurs = 1;
		}

		// Minimum scales with how often the definition appears in the parent and how often its
		// choice parent occurred, e.g. min 1, listed twice, parent seen 3 times gives 6.
		int totalMinOccurs = occurrences * ad.getMinOccurs() * parentOccurs;
		int totalMaxOccurs = -1;

		if (ad.getMaxOccurs() != -1) {
			totalMaxOccurs = occurrences * ad.getMaxOccurs() * parentOccurs;
		}
		// An unbounded choice parent makes this child unbounded too, whatever its own max occurs.
		if (parentMaxOccurs == -1) {
			totalMaxOccurs = -1;
		}

		if (!ad.isAny() && !ad.isAnySimpleType() && ad.getGroup() != -2) {
			if (totalMinOccurs > thisOccurs) {
				boolean allZeros = true;
				// are all the children minOccurs == 0?
				for (AssocDef childAD : ad.getAssocDefChildrenRO()) {
					if (childAD.getMinOccurs() != 0) {
						allZeros = false;
						break;
					}
				}

				// A choice whose alternatives are all optional is not reported as too few.
				if (allZeros && !ad.getAssocDefChildrenRO().isEmpty()) {
					return null;
				} else {
					// The found count is divided by the parent occurrences so the message reads
					// per parent.
					return "<html><body>" +
									createTooFew(ad.getMinOccurs() * occurrences, thisOccurs / parentOccurs, getAssocDefErrorHtml(ad))
									+ "</body></html>";
				}
			}
		}

		if (totalMaxOccurs != -1 && totalMaxOccurs < thisOccurs) {
			return "<html><body>" +
							createTooMany(ad.getMaxOccurs() * occurrences, thisOccurs / parentOccurs, getAssocDefErrorHtml(ad))
							+ "</body></html>";
		}

		int childCount = 0;
		if (!ad.getAssocDefChildrenRO().isEmpty()) {
			for (AssocDef childAD : ad.getAssocDefChildrenRO()) {
				String error = checkAssocDefCountInRange(childAD, adOccursMap);
				if (error != null) {
					return error;
				}

				obj = (AssocDefMapObject) adOccursMap.get(childAD);
				if (obj != null) {
					childCount = childCount + obj.getNodeCount();
				}
			}

			// Child limits are per occurrence of the choice, so they are multiplied by the number
			// of times it occurred.
			if (childCount < (thisOccurs * ad.getMinChild())) {
				return "<html><body>" +
								"Choice field '" + getAssocDefErrorHtml(ad) + "' expected a minimum of " +
								(ad.getMinChild() * occurrences) + " children: " + childCount + " found." + "</body></html>";
			} else if (ad.getMaxChild() != -1 && childCount > (thisOccurs * ad.getMaxChild()) && ad.getMaxOccurs() != -1) {
				return "<html><body>" +
								"Choice field '" + getAssocDefErrorHtml(ad) + "' expected a maximum of " +
								(ad.getMaxChild() * occurrences) + " children: " + childCount + " found." + "</body></html>";
			}
		}

		return null;
	}

	private static String createTooFew(final int min, final int numOfChildren, final String named) {
		return "Expected a minimum of " + min + (StringUtils.isEmpty(named) ? "" : " '" + named + "'") + " children: "
						+ numOfChildren + " found.";
	}

	private static String createTooFew(final int min, final int numOfChildren) {
		return createTooFew(min, numOfChildren, null);
	}

	private static String createTooMany(final int max, final int numOfChildren, final String named) {
		return "Expected a maximum of " + max + (StringUtils.isEmpty(named) ? "" : " '" + named + "'") + " children: "
						+ numOfChildren + " found.";
	}

	private static String createTooMany(final int max, final int numOfChildren) {
		return createTooMany(max, numOfChildren, null);
	}

	/**
	 * @return true if the definition of the parent node, or of one of its
	 * ancestors, has a child matching the new node's AssocDef.
	 */
	private static boolean checkMatchingAncestorField(final MessageFieldNode newNode, final MessageFieldNode parentNode,
			final Schema schema) {
		if (newNode.getAssocDef() == null || schema == null || parentNode == null) {
			return false;
		}

		if (parentNode.getFieldExpanderProperties() != null) {
			return false;
		}

		if (parentNode.getAssocDef() == null) {
			return false;
		}

		Definition def = parentNode.getAssocDef().getReferencedDefinition();
		if (def != null) {
			for (int i = 0; i < def.getChildCount(); i++) {
				if (def.getChild(i) != null) {
					if (def.getChild(i).equals(newNode.getAssocDef())) {
						return true;
					}
				}
			}
		}

		try {

			// Climbs ancestors until one with no AssocDef, a field expander or a non-message
			// parent stops the search.
			return checkMatchingAncestorField(newNode, (MessageFieldNode) parentNode.getParent(), schema);
		} catch (ClassCastException e) {

		}

		return false;
	}
}
