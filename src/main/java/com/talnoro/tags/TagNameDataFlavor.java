/*
 * Drag-and-drop data flavor for tag names, whose representation class is this flavor class itself.
 * A single shared instance is exposed for comparisons.
 */
package com.talnoro.tags;

import java.awt.datatransfer.DataFlavor;

public class TagNameDataFlavor extends DataFlavor {
	public static final String TAG_NAME_FLAVOR_NAME = "TagNameDataFlavor";
	public static final DataFlavor TAG_NAME_DATA_FLAVOR = new TagNameDataFlavor();
	
	public TagNameDataFlavor() {
		super(TagNameDataFlavor.class, TAG_NAME_FLAVOR_NAME);
	}
}
