/*
 * Creates tags by name and provides the editor used for that kind of tag.
 */
package com.talnoro.tags;

import com.talnoro.tags.ui.tagEditor.TagEditor;

public interface TagFactory {
	Tag createTag(String name);
	
	TagEditor createEditor();
}
