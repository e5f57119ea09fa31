/*
 * Display metadata for a tag: type label, colour, icon and whether it can be transferred.
 */
package com.talnoro.tags;

import java.awt.Color;

import javax.swing.Icon;

/**
 * Extra meta-data about a tag.
 */
public interface TagDescriptor {
	String getDisplayType();
	
	Color getColor();
	
	Icon getIcon();
	
	boolean isTransferable();
}
