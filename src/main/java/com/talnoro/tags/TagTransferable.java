package com.talnoro.tags;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.io.Serializable;

/**
 * A transferable implementation for tags compatible with the 
 * jvm data transfer formats. 
 * <p>
 * Responds to the following types
 * <table>
 *   <tr><th>DataFlavor</th><th>Response</th></tr>
 *   <tr><td>TAG_ARRAY_FLAVOR</td><td>Returns the original array of tags</td></tr>
 *   <tr><td>TAG_NAME_DATA_FLAVOR</td><td>Returns the name of the first 
 *                                        tag in the list.</td></tr>   
 *   <tr><td>TagDataStoreAssociatedResourceIdDataFlavor</td><td>Returns the
 *                                        associated resource id.</td></tr>
 *   <tr><td>stringFlavor</td><td>Returns a string containing one line per tag
 *                                with its name, default value and description,
 *                                tab separated, in a human readable form.</td></tr>  
 * </table>
 * Unsupported types respond with <code>null</code>
 */
public class TagTransferable implements Transferable, Serializable {
    
    /** Version ID */
    private final static long serialVersionUID = -8768507693301150001L; 
    
    private final Tag[] m_tags;
    
    /**
     * @see TagDataStoreAssociatedResourceIdDataFlavor#INSTANCE
     */
    private final String m_associatedResourceId;
    
    /**
     * same string representation as 'stringFlavor'
     */
    private final String m_tagNames;
    
    /**
     * Create the transferable with the supplied array of tags.
     * @param tags See above.
     * @param associatedResourceId See {@link #m_associatedResourceId}
     */
    public TagTransferable(final Tag[] tags, final String associatedResourceId) {
        m_tags = tags;
        m_associatedResourceId = associatedResourceId;
        // The string form is built once at construction, so later changes to the tags in the array
        // are not reflected in the stringFlavor result.
        m_tagNames = X_convertToTagString(tags);
    }

    @Override
    public Object getTransferData(final DataFlavor flavor) throws UnsupportedFlavorException, IOException {
        // Flavors are compared by identity, so only these shared instances match; an equal but
        // distinct DataFlavor falls through to null.
        if (flavor == TagArrayFlavor.TAG_ARRAY_FLAVOR) {
            return m_tags;
        }
        else if (flavor == TagNameDataFlavor.TAG_NAME_DATA_FLAVOR) {
            // Only the first tag is used for this flavor; an empty array throws
            // ArrayIndexOutOfBoundsException here rather than returning null.
            return m_tags[0].getName();
        }
        else if (flavor == TagDataStoreAssociatedResourceIdDataFlavor.INSTANCE) {
            return m_associatedResourceId;
        }
        else if (flavor == DataFlavor.stringFlavor) {
            return m_tagNames;
        }
        else {
            return null;
        }
    }


    @Override
    public DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] {
            TagArrayFlavor.TAG_ARRAY_FLAVOR, 
            TagNameDataFlavor.TAG_NAME_DATA_FLAVOR, 
            TagDataStoreAssociatedResourceIdDataFlavor.INSTANCE,
            DataFlavor.stringFlavor
        }; 
    }

    @Override
    public boolean isDataFlavorSupported(final DataFlavor flavor) {
        if (flavor == TagArrayFlavor.TAG_ARRAY_FLAVOR || 
            flavor == TagNameDataFlavor.TAG_NAME_DATA_FLAVOR || 
            flavor == TagDataStoreAssociatedResourceIdDataFlavor.INSTANCE ||
            flavor == DataFlavor.stringFlavor) {
            return true;
        } 
        else {
            return false;
        }
    }

    /**
     * Builds one line per tag as "name<TAB>=<TAB>value<TAB>description", e.g.
     * "host\t=\tlocalhost\tServer name"; null values append as "null".
     */
    private String X_convertToTagString(final Tag[] tags) {

        final StringBuffer sb = new StringBuffer();

        for (int i = 0; i < tags.length; i++) {
            // A newline goes before each tag except the first, so the result has no trailing
            // newline and an empty array yields "".
            if (i != 0) {
                sb.append("\n");
            }
            sb.append(tags[i].getName()); // name
            sb.append("\t"); 
            sb.append("="); // assignment
            sb.append("\t");
            sb.append(tags[i].getDefaultValue()); // value
            sb.append("\t");
            sb.append(tags[i].getDescription()); // description
        }
        
        return sb.toString();
    }
}
