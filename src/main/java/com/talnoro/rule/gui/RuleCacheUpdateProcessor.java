/*
 * Reacts to edits in message editor columns by marking the matching field action category of the
 * edited node through RuleCacheUtils.setFieldActionCategoryRuleCacheIgnoreIfActive.
 */
package com.talnoro.rule.gui;

import com.talnoro.a3.a3GUI.editor.messageeditor.MessageModelColumns;
import com.talnoro.a3.a3GUI.editor.messageeditor.UpdateProcessor;
import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.fieldactions.FieldActionCategory;
import com.talnoro.rule.RuleCacheUtils;

public class RuleCacheUpdateProcessor implements UpdateProcessor {

	@Override
	public void setValueAt(Object node, MessageModelColumns column) {

		switch (column) {
		case COLUMN_PRIMARY_FIELD_ACTION:
		case COLUMN_ENABLE_PRIMARY_FIELD_ACTION:
		case COLUMN_ENABLE_VALIDATE_ACTIONS:
			// Field action columns use the node's current primary category, while the filter and
			// store columns below use fixed categories.
			RuleCacheUtils.setFieldActionCategoryRuleCacheIgnoreIfActive((MessageFieldNode) node,
					((MessageFieldNode) node).getPrimaryActionCategory());
			break;
		case COLUMN_STUB_IN:
			// COLUMN_STUB_IN is expected to have been mapped to another column before it reaches
			// here, so getting it is treated as an error.
			throw new AssertionError("column should have been remapped");
		case COLUMN_PRIMARY_FILTER_ACTION:
		case COLUMN_ENABLE_PRIMARY_FILTER_ACTION:
			RuleCacheUtils.setFieldActionCategoryRuleCacheIgnoreIfActive((MessageFieldNode) node, FieldActionCategory.FILTER);
			break;
		case COLUMN_NAME_OF_TAGS_STORED:
		case COLUMN_ENABLE_PRIMARY_STORE_ACTION:
		case COLUMN_ENABLE_STORE_ACTIONS:
			RuleCacheUtils.setFieldActionCategoryRuleCacheIgnoreIfActive((MessageFieldNode) node, FieldActionCategory.STORE);
			break;
		// Other columns leave the rule cache ignore settings unchanged.
		default:
			break;
		}
	}

}
