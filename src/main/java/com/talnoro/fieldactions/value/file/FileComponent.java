/*
 * Editor for a FileAction that shows a FileSelectionPanel as its formattable component, seeded
 * with the action's current expression. When editing stops, the panel's path is written back as
 * the expression, tag use is switched on and formatting is finished. The field action must be a
 * FileAction, or the casts fail.
 */
package com.talnoro.fieldactions.value.file;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FormattableFieldActionComponent;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

public class FileComponent extends FormattableFieldActionComponent<FileSelectionPanel> {

	public FileComponent(MRUHistorySource history, FieldAction fieldAction,
			final TagDataStore tds, TaggedFilePathUtils.BaseDirectory baseDir) {
		super(history, fieldAction, tds, baseDir);
		// build must run before getFormattableComponent is used, because the panel is created
		// during the build.
		build();
		FileAction faction = (FileAction) fieldAction;
		getFormattableComponent().setFilePath(faction.getExpression());
	}

	@Override
	public void cancelEditing() {
	}

	@Override
	public boolean isEditing() {
		return false;
	}

	@Override
	public boolean stopEditing() {
		FileAction faction = (FileAction) getFieldAction();
		if(faction != null){
			faction.setExpression(getFormattableComponent().getFilePath());
			// Tags are always switched on, so any tags typed into the path are resolved when the
			// action is processed.
			faction.setUseTags(true);
			stopFormatting();
		}
		// Editing always reports success, even when there is no field action to update.
		return true;
	}

	@Override
	public void setFieldValueToolTipText(String toolTipText) {
		if( getFormattableComponent() != null){
			getFormattableComponent().setToolTipText(toolTipText);
		}
	}

	@Override
	protected FileSelectionPanel buildFormattableComponent() {
		return new FileSelectionPanel(GHMessages.FileComponent_file, getTagDataStore());
	}

}
