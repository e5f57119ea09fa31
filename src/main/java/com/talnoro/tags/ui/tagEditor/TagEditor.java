/*
 * Contract for tag editors: getEditor builds a dialog for ADD_MODE or EDIT_MODE on a data store,
 * and closeEditor disposes it.
 */
package com.talnoro.tags.ui.tagEditor;

import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;

import java.awt.Component;

import javax.swing.JDialog;

public interface TagEditor
{
	public static final int ADD_MODE  = 0;
	public static final int EDIT_MODE = 1;

	public JDialog getEditor(int mode , TagDataStore p_tagModel, Component parent, Tag value);

	public void closeEditor();


}//end TagEditor
