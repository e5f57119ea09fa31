/*
 * Builds the display names for schema menu actions from an AssocDef. It tries a name plus
 * converted metatype or primitive type first, then definition-based names. The type-action variant
 * falls back to a parenthesised id when that first attempt is blank.
 */
package com.talnoro.schema.gui;

import com.talnoro.schema.AssocDef;
import com.talnoro.schema.Definition;
import com.talnoro.schema.SchemaNodeUtils;
import com.talnoro.schema.SchemaSource;
import com.talnoro.type.Type;

import org.apache.commons.lang.ObjectUtils;
import org.apache.commons.lang.StringUtils;

class SchemaMenuActionNamingUtils {

	public static final String generateSchemaTypeActionName(AssocDef assocDef,
			String nodeDelimiter, Definition parentDefinition,
			SchemaSource source) {

		String actionName = generateSchemaMenuActionName(assocDef, parentDefinition, source);
		if (StringUtils.isNotBlank(actionName)) {
			return actionName;
		}

		try {
			// Example: id "ns#a/b/c" with delimiter "/" becomes "c" and then "(c)". With "ns#a/"
			// the delimiter is the last character, so the id stays "a/". A null id throws inside
			// the try and the blank name is returned.
			String id = assocDef.getID();
			int index = id.indexOf("#");
			if (index >= 0) {
				id = id.substring(index + 1);
			}
			if (nodeDelimiter != null) {
				index = id.lastIndexOf(nodeDelimiter);
				if (index >= 0) {
					String s = id;
					if (index < (id.length() - 1)) {
						s = id.substring(index + 1);
					}

					if (s != null && s.length() > 0) {
						id = s;
					}
				}
			}

			if (id != null && id.length() > 0) {
				actionName = new StringBuilder().append("(").append(id).append(")").toString();
			}
		} catch (NullPointerException npe) {
		}
		return actionName;
	}

	public static String generateSchemaMenuActionName(AssocDef assocDef, Definition parentDefinition, SchemaSource source) {
		String actionName = "";
		// A non-blank name is followed by a space, ready for the parenthesised type appended
		// later.
		if (StringUtils.isNotBlank(assocDef.getName())) {
			actionName = assocDef.getName() + " ";
		}
		String metatypeName = getMetaTypeName(source, assocDef);
		boolean showPrimitiveId = false;

		// The primitive id is only needed when a sibling shares both the metatype and the name.
		// Example: two siblings named "x" with the same metatype "string" give "x (string)
		// [primitive name]".
		if (StringUtils.isNotBlank(metatypeName)) {
			// metatype and assocdef are good to use as id but only if they are unique
			showPrimitiveId = !assocDefNameAndMetaTypeAreUnique(assocDef, parentDefinition);
		}

		String primitiveId = null;
		if (StringUtils.isBlank(metatypeName) || showPrimitiveId) {
			primitiveId = getPrimitiveName(assocDef);
		}

		// A metatype or a primitive name decides the result here; the definition-based cases below
		// are used only when both are blank.
		if (StringUtils.isNotBlank(metatypeName) || StringUtils.isNotBlank(primitiveId)) {
			StringBuilder actionNameB = new StringBuilder(actionName);
			if (StringUtils.isNotBlank(metatypeName)) {
				actionNameB.append("(" + metatypeName + ")");
				
				if (showPrimitiveId) {
					actionNameB.append(" [" + primitiveId + "]");					
				}
			} else {
				actionNameB.append("(" + primitiveId + ")");
			}
			
			return actionNameB.toString();
		}

		// Records a definition name already added, so the final step does not append it a second
		// time.
		String specialCase = null;

		// Schemas differ is how the assoc and def names are used to display a data type.
		// For example (JSON) : <assoc name=fred ref=#points> <def name=points> <assoc name=x ref=#string>...
		// For XSD : <element name=list type=list><sequence><element name=fred type=points... <> <complexType name=points>...
		//
		// What we want to display is "fred (points)" and "list (list)".
		// Therefore, if either part is set, that is used but use the data type as well
		// if we can.

		if ((actionName.trim().length() <= 0)) {
			if (assocDef.getID() != null) {
				if (assocDef.getMetaType() != null && source != null) {
					String dn = source.convertMetaType(assocDef.getID());

					if (dn != null) {
						actionName = dn;
					}
				} else if (source != null) {
					Definition def = assocDef.getReferencedDefinition();
					if (def != null && def.getMetaType() != null) {
						String dn = source.convertMetaType(def.getMetaType());

						if (dn != null) {

							if (def.getName() != null) {
								actionName += def.getName() + " ";
								specialCase = def.getName();
							}

							actionName += "(" + dn + ")";
						}

						if (actionName.length() <= 0) {
							actionName = def.getName();
						}
					}
				}
			}
		}

		// The raw id is the last-resort name when nothing else produced text.
		if (StringUtils.isBlank(actionName)) {
			actionName = assocDef.getID();
		}
		// Appends the referenced definition's name in parentheses, unless that same name was
		// already added as the special case.
		Definition def = assocDef.getReferencedDefinition();
		if (def != null && def.getMetaType() != null && source != null) {
			String dn = def.getMetaType();

			if (dn != null) {
				boolean b = StringUtils.isBlank(specialCase) || !specialCase.equals(def.getName());
				if (b) {
					if (StringUtils.isNotBlank(def.getName())) {
						actionName += "(" + def.getName() + ")";
					}
				}
			}
		}

		return actionName;
	}

	private static String getMetaTypeName(SchemaSource source, AssocDef assocDef) {
		String metatypeName = assocDef.getMetaType();
		if (metatypeName != null && source != null) {
			return source.convertMetaType(metatypeName);
		} else {
			return null;
		}
	}

	private static boolean assocDefNameAndMetaTypeAreUnique(AssocDef assocDef, Definition parentDefinition) {
		// A null parent counts as unique. thisMetaType is non-null here, because callers only
		// reach this when the converted metatype is non-blank.
		if (parentDefinition == null) {
			return true;
		}
		for (AssocDef siblingAd : parentDefinition.getChildrenRO()) {
			if (assocDef == siblingAd) {
				continue;
			}

			String siblingMetaType = siblingAd.getMetaType();
			String thisMetaType = assocDef.getMetaType();
			String thisName = assocDef.getName();
			String siblingName = siblingAd.getName();
			if (thisMetaType.equals(siblingMetaType) && ObjectUtils.equals(thisName, siblingName)) {
				return false;
			}
		}
		return true;
	}

	private static String getPrimitiveName(AssocDef assocDef) {
		// An empty string is returned when the id maps to no primitive type; the caller treats
		// that as blank.
		Type primitiveType = SchemaNodeUtils.convertSchemaTypeToPrimitiveHacked(null, assocDef.getID());
		if (primitiveType != null) {
			return primitiveType.getName();
		} else {
			return "";
		}
	}
}
