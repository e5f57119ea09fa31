package com.talnoro.tags;

import java.awt.datatransfer.DataFlavor;

/**
 * A data flavor specifically for an array of tags.
 *
 */
public class TagArrayFlavor extends DataFlavor {

    /**
     * This is a mutable static, so it should be changed only before the class initialises
     * TAG_ARRAY_FLAVOR below.
     */
    public static String TAG_ARRAY_FLAVOR_NAME = "TagArrayFlavor";
    /**
     * Shared instance; the constructor stays public, so other equal flavors can still be created.
     */
    public final static DataFlavor TAG_ARRAY_FLAVOR = new TagArrayFlavor();
    
    public TagArrayFlavor() {
        super (TagArrayFlavor.class, TAG_ARRAY_FLAVOR_NAME);
    }

}
