/*
 * Supplies the custom category type: a new CustomCategory, and a CustomCategoryEditor built with
 * the given history source, base directory and tag store.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.a3utils.files.TaggedFilePathUtils;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

class CustomCategoryFactory implements CategoryFactory {

	@Override
	public Category createCategory() {
		return new CustomCategory();
	}

	@Override
	public CategoryEditor createEditor(MRUHistorySource source, TaggedFilePathUtils.BaseDirectory baseDirectory, TagDataStore store) {
		return new CustomCategoryEditor(source, baseDirectory, store);
	}

	@Override
	public CategoryType getType() {
		return CategoryType.CUSTOM;
	}

}
