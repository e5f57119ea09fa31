/*
 * Builds the editor component for a field action from the history source, tag store, tag frame
 * provider, binary loader, editing context and base directory.
 */
package com.talnoro.fieldactions;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagFrameProvider;
import com.talnoro.utils.BinaryLoader;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

/**
 * Creates field action components
 */
public interface FieldActionComponentFactory {

	FieldActionComponent newInstance(MRUHistorySource configurationHistorySource, FieldAction fieldAction, TagDataStore tdStore, TagFrameProvider tfPanel, BinaryLoader fileStore, FieldActionEditingContext context, TaggedFilePathUtils.BaseDirectory baseDir);

}
