/*
 * Data transfer flavor for a store's associated resource id. The private constructor leaves
 * INSTANCE as the only flavor this class creates.
 */
package com.talnoro.tags;

import java.awt.datatransfer.DataFlavor;

/**
 *
 * A flavor for the value of a resource Id.
 * 
 */
public class TagDataStoreAssociatedResourceIdDataFlavor extends DataFlavor {
    
    public static String HUMAN_PRESENTABLE_NAME="TagDataStoreResourceIdentifier";
    public final static DataFlavor INSTANCE = new TagDataStoreAssociatedResourceIdDataFlavor();
    
    private TagDataStoreAssociatedResourceIdDataFlavor() {
        super (TagDataStoreAssociatedResourceIdDataFlavor.class, HUMAN_PRESENTABLE_NAME);
    }

}
