/*
 * Helpers over the schema model: finding or creating array definitions among a schema's
 * definitions, deciding whether a message field node may repeat by finding its association in the
 * parent's referenced definition, and building display strings. These strings are a tooltip for
 * missing roots, a short name for a schema location config and the visible part of a prefixed
 * external link.
 */
package com.talnoro.schema;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.type.NativeTypes;
import com.talnoro.utils.FileUtilities;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.io.File;
import java.net.URL;
import java.text.MessageFormat;
import java.util.List;

public class SchemaUtils
{
	public static final String NO_SCHEMA_ROOTS_DEFINED = GHMessages.SchemaUtils_noRootDefined;

	/**
	 * Get the array definition with the given ID, or create a new one if one with that ID could not be found.
	 * 
	 * @param schema				The schema to search in/create the array in.
	 * @param arrayDefinitionID		The ID of the array definition.
	 * @param capacity				The maximum size of the array.
	 * @param defaultElements		The default number of elements in the array.
	 * @param elementID				The name of the repeating element child.
	 * @return the array definition, or null if another kind of definition uses the ID
	 */
	public static ArrayDefinition addArrayDefinition(Schema schema, String arrayDefinitionID, int capacity, int defaultElements, String elementID)
	{
		// The meta info defaults to the element id with one leading # removed, so #item gives item
		// while the element id keeps its #.
		String elementMetaInfo = elementID;
		if(elementMetaInfo.startsWith("#")) //$NON-NLS-1$
		{
			elementMetaInfo = elementMetaInfo.substring("#".length()); //$NON-NLS-1$
		}
		return addArrayDefinition(schema, arrayDefinitionID, capacity, defaultElements, elementID, elementMetaInfo);
	}
	
	
	/**
	 * Get the array definition with the given ID, or create a new one if one with that ID could not be found.
	 * 
	 * @param schema				The schema to search in/create the array in.
	 * @param arrayDefinitionID		The ID of the array definition.
	 * @param capacity				The maximum size of the array.
	 * @param defaultElements		The default number of elements in the array.
	 * @param elementID				The name of the repeating element child.
	 * @param elementMetaInfo		The meta-information for the repeating element child.
	 * @return the array definition, or null if another kind of definition uses the ID
	 */
	public static ArrayDefinition addArrayDefinition(Schema schema, String arrayDefinitionID, int capacity, int defaultElements, String elementID, String elementMetaInfo)
	{
		// There are three outcomes: an existing array with this id is returned unchanged, ignoring
		// capacity and defaults; a free id gets a new array; an id used by another kind of
		// definition gives null.
		final Definition existingDef = schema.getDefinitions().getChild(arrayDefinitionID);
		if(existingDef instanceof ArrayDefinition)
		{
			// There is already an array with this ID
			return (ArrayDefinition)existingDef;
		}
		else if(existingDef == null)
		{
			final ArrayDefinition newDef = SchemaElementFactory.createArrayDefinition();
			newDef.setID(arrayDefinitionID);
			newDef.setMinChild(0);
			newDef.setMaxChild(-1);
			newDef.setMetaType(NativeTypes.MESSAGE.getName());
			
			final AssocDef elementAD = SchemaElementFactory.createAssocDef();
			// The element association has a fixed id and an empty fixed name, min occurs 0, max
			// occurs equal to capacity and default occurs equal to defaultElements.
			elementAD.setGroup(0);
			elementAD.setID(elementID);
			elementAD.setIDFixed(true);
			elementAD.setMinChild(0);
			elementAD.setMaxChild(0);
			elementAD.setMinOccurs(0);
			elementAD.setMaxOccurs(capacity);
			elementAD.setDefaultOccurs(defaultElements);
			elementAD.setName(""); //$NON-NLS-1$
			elementAD.setNameFixed(true);
			elementAD.setNoEmptyNames(false);
			elementAD.setMetaType(elementMetaInfo);
			
			newDef.addChild(elementAD);
			// Once added, a second call with the same id returns this definition through the first
			// branch.
			schema.getDefinitions().addChild(newDef);
			
			return newDef;
		}
		
		// A definition that is not an array already uses this ID
		return null;
	}

	/**
	 * @param schema could be null.
	 */
	public static String getNoRootsDefinedToolTip(Schema schema) {
		final String noRootFoundToolTip;
		if (schema == null) {
			noRootFoundToolTip = GHMessages.SchemaUtils_notRootFoundHtml;
		} else {
			// The formatted message is wrapped in html, followed by a closing quote and bold tag.
			noRootFoundToolTip = new StringBuilder()
					.append("<html>") //$NON-NLS-1$
					.append(MessageFormat.format(GHMessages.SchemaUtils_notRootFoundForHtml, schema.getName()))
					.append("'</b></html>").toString(); //$NON-NLS-1$
		}
		return noRootFoundToolTip;
	}
	
	public static boolean isNodeRepeatable(SchemaProvider schemaProvider, MessageFieldNode node) {
		
		// Returns true when the node's own association repeats. Otherwise it finds an association
		// with the node's id in the parent association's referenced definition and uses that one's
		// occurs. Any missing link gives false: association, parent, parent association, schema,
		// definition, id or match.
		final AssocDef assocDef = node.getAssocDef();
		if(assocDef == null)
		{
			return false;    	
		}

		// The node's own associative definition may already be repeatable
		if(isRepeatable(assocDef))
		{
			return true;
		}
		final MessageFieldNode parent = node.getParent();
		if(parent == null)
		{
			return false;
		}
		final AssocDef parentAssocDef = parent.getAssocDef();
		if(parentAssocDef == null)
		{
			return false;
		}
		// The schema is only checked for presence; the search below uses the parent association's
		// definition, not this schema.
		final Schema schema = schemaProvider.getSchema(parent.getSchemaName());
		if(schema == null)
		{
			return false;
		}
		// The parent definition 
		final Definition definition = parentAssocDef.getReferencedDefinition();
		if(definition == null)
		{
			return false;
		}
		
		
		// We should find our associative definition in the parent's definition,
		// either directly or in a choice
		
		AssocDef assocDefByID = null;
		
		final String id = assocDef.getID();
		if(id != null)
		{
			// The search goes one level into each child, such as a choice. The first id match,
			// direct or nested, ends both loops.
			for (AssocDef defChildAssocDef : definition.getChildrenRO()) {
				if(id.equals(defChildAssocDef.getID()))
				{
					// The AssocDef is a child of the definition	
					assocDefByID = defChildAssocDef;
					break;
				}
				else if (!defChildAssocDef.getChildrenRO().isEmpty())
				{
					// Check if is in a choice.
					List<AssocDef> choices = defChildAssocDef.getChildrenRO();
					for (AssocDef choice : choices) {
						if(id.equals(choice.getID()))
						{
							assocDefByID = choice;
							break;
						}
					}
					if(assocDefByID != null)
					{
						break;
					}
				}
			}
		}
		
		if(assocDefByID == null)
		{
			return false;
		}
		return isRepeatable(assocDefByID);
	}
	
	private static boolean isRepeatable(AssocDef assocDef) {
		int maxOccurs = assocDef.getMaxOccurs();
		int minOccurs = assocDef.getMinOccurs();
		//occurs is anything other than exactly once
		return maxOccurs != 1 || minOccurs != 1;
	}
	
    /**
     * Get a short string representing the schema Config. This will return the
     * unrecognised location message if the Config is null, empty or cannot
     * resolve a String.
     * 
     * @param schemaConfig
     *            The Config to get the self describing String from.
     * @return A String (never null).
     */
    public static String getShortSelfDescribingString(Config schemaConfig) {

        if (schemaConfig != null) {
            String path = schemaConfig.getString("uri"); //$NON-NLS-1$

            if (path != null && !path.equals("")) { //$NON-NLS-1$
                LocationType type = schemaConfig.getEnum(LocationType.class, "sourceType", LocationType.FILE); //$NON-NLS-1$

                if (type == LocationType.FILE) {
                    return FileUtilities.getFilenameWithoutExtension(path,
                            File.separator);
                } else if (type == LocationType.URL || type == LocationType.UDDI) {
                    try {
                        URL url = new URL(path);

                        String usefulpart = url.getPath();

                        if (usefulpart == null || usefulpart.equals("")) { //$NON-NLS-1$
                            usefulpart = url.getHost();

                            if (usefulpart != null) { return usefulpart; }
                        }

                        if (usefulpart != null) {
                            // Just get the last part of the URL
                            int lastIndexOf = usefulpart.lastIndexOf("/"); //$NON-NLS-1$

                            if (lastIndexOf != -1) {
                                usefulpart = usefulpart.substring(lastIndexOf + 1);
                            }

                            // A path ending in a slash leaves nothing after it, so the host is
                            // used instead.
                            if (usefulpart.equals("")) { //$NON-NLS-1$
                                usefulpart = url.getHost();
                                return (usefulpart == null || usefulpart.equals("")) ? GHMessages.SchemaUtils_unrecognizeLocation : usefulpart; //$NON-NLS-1$
                            }

                            return FileUtilities.trimExtension(usefulpart);
                        }
                    } catch (Exception e) {
                        // Parse failures are logged at INFO and fall through to the default
                        // message.
                        LoggerFactory.getLogger(SchemaUtils.class.getName()).log(Level.INFO, e.getMessage());
                    }
                }
            }

        }
        return GHMessages.SchemaUtils_unrecognizeLocation;

    }
    
    
    public static String getUDDIDisplayName(String externalLink) {
    	// Strips a WSRR| or APIM| prefix and returns the rest, so APIM|Orders gives Orders; any
    	// other value, including null, gives null.
    	final int length1 = "WSRR|".length(); //$NON-NLS-1$
    	final int length2 = "APIM|".length(); //$NON-NLS-1$
    	
    	if (externalLink != null && externalLink.startsWith("WSRR|")) { //$NON-NLS-1$
    		return externalLink.substring(length1);
    	}
    	if (externalLink != null && externalLink.startsWith("APIM|")) { //$NON-NLS-1$
    		return externalLink.substring(length2);
    	}
    	return null;
    }
}
