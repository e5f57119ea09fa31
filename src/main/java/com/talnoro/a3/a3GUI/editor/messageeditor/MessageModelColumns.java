/*
 * Describes the columns that a message tree table can show. Each constant gives a column name, an
 * icon resource path, the class of the values in that column and an HTML description through its
 * own overrides of the four abstract methods. Display names and descriptions mostly come from
 * GHMessages, but the checkbox-style columns use fixed literal names. The nested Views class
 * groups constants into fixed arrays, one per column layout.
 */
package com.talnoro.a3.a3GUI.editor.messageeditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.gui.FieldActionGroupEnabledValue;
import com.talnoro.utils.genericGUI.jtreetable.TreeTableModel;

/**
 * Columns to retrieve info at specific columns of the {@link MainMessageTreeTableModel}
 * 
 * @see Views
 */
public enum MessageModelColumns {
	/**
	 * The tree column reports TreeTableModel.class as its value type and has no icon. It is the
	 * first element of every array in Views.
	 */
	COLUMN_MESSAGE {
		@Override
		public String getIconPath() {
			// A null icon path means this column has no image, so callers of getIconPath must
			// allow for null.
			return null;
		}

		@Override
		public Class<?> getValueType() {
			return TreeTableModel.class;
		}

		@Override
		public String getName() {
			return GHMessages.MessageModelColumns_message;
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_msgStructureHtml;
		}
	},

	/**
	 * Holds the primary field action of a node as a String.
	 */
	COLUMN_PRIMARY_FIELD_ACTION {
		@Override
		public String getIconPath() {
			return "com/talnoro/a3/a3GUI/images/value.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return String.class;
		}

		@Override
		public String getName() {
			return GHMessages.MessageModelColumns_value;
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_valueDescriptionHtml;
		}
	},

	/**
	 * This is the Boolean checkbox paired with COLUMN_PRIMARY_FIELD_ACTION. Its name is a fixed
	 * literal, not a GHMessages entry, so it is not translated; the NON-NLS marker keeps the
	 * externalization tooling from flagging it.
	 */
	COLUMN_ENABLE_PRIMARY_FIELD_ACTION {
		@Override
		public String getIconPath() {
			return "com/talnoro/a3/a3GUI/images/disabledvalue.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return Boolean.class;
		}

		@Override
		public String getName() {
			return "ValueChk"; //$NON-NLS-1$
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_enabledValueDescriptHtml;
		}
	},

	/**
	 * Unlike the per-action checkboxes, its value type is FieldActionGroupEnabledValue rather than
	 * Boolean, so a renderer or editor for this column must handle that type.
	 */
	COLUMN_ENABLE_VALIDATE_ACTIONS {
		@Override
		public String getIconPath() {
			return "com/talnoro/a3/a3GUI/images/allvalue.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return FieldActionGroupEnabledValue.class;
		}

		@Override
		public String getName() {
			return "AllValidationActions"; //$NON-NLS-1$
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_enableValidationDescriptHtml;
		}
	},

	/**
	 * Shows, as a String, the names of the tags that the node's store actions write to.
	 */
	COLUMN_NAME_OF_TAGS_STORED {
		@Override
		public String getIconPath() {
			return "com/talnoro/a3/a3GUI/images/store.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return String.class;
		}

		@Override
		public String getName() {
			return GHMessages.MessageModelColumns_store;
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_storeActionDescriptHtml;
		}
	},

	/**
	 * Its value type is Object, so the column takes any value. Its icon comes from the generic
	 * list-editor image package rather than the a3GUI images. It appears only in Views.STUB_IN.
	 */
	COLUMN_STUB_IN {
		@Override
		public String getIconPath() {
			return "com/talnoro/utils/genericGUI/ListEditor/right.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return Object.class;
		}

		@Override
		public String getName() {
			return GHMessages.MessageModelColumns_action;
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_actionDescriptHtml;
		}
	},

	/**
	 * This is the Boolean checkbox for the primary store action. It pairs with
	 * COLUMN_NAME_OF_TAGS_STORED in STANDARD_STORE_COLUMNS, SHARED4, SHARED5 and SHARED6.
	 */
	COLUMN_ENABLE_PRIMARY_STORE_ACTION {
		@Override
		public String getIconPath() {
			return "com/talnoro/a3/a3GUI/images/storedisable.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return Boolean.class;
		}

		@Override
		public String getName() {
			return "StoreChk"; //$NON-NLS-1$
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_enabledStoreActionDescriptHtml;
		}
	},

	/**
	 * This is the group-level store toggle; like COLUMN_ENABLE_VALIDATE_ACTIONS, it carries a
	 * FieldActionGroupEnabledValue.
	 */
	COLUMN_ENABLE_STORE_ACTIONS {
		@Override
		public String getIconPath() {
			return "com/talnoro/a3/a3GUI/images/allstore.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return FieldActionGroupEnabledValue.class;
		}

		@Override
		public String getName() {
			return "AllStoreActions"; //$NON-NLS-1$
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_enabledStoreActionsDescriptHtml;
		}
	},

	/**
	 * The filter columns are used only in STANDARD_FILTER_COLUMNS; no SHARED layout includes them.
	 */
	COLUMN_PRIMARY_FILTER_ACTION {
		@Override
		public String getIconPath() {
			return "com/talnoro/a3/a3GUI/images/filter.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return String.class;
		}

		@Override
		public String getName() {
			return GHMessages.MessageModelColumns_filter;
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_filterActionsDescriptHtml;
		}
	},

	/**
	 * This is the Boolean checkbox paired with COLUMN_PRIMARY_FILTER_ACTION, named with the fixed
	 * literal "FilterChk".
	 */
	COLUMN_ENABLE_PRIMARY_FILTER_ACTION {
		@Override
		public String getIconPath() {
			return "com/talnoro/a3/a3GUI/images/disabledfilter.gif"; //$NON-NLS-1$
		}

		@Override
		public Class<?> getValueType() {
			return Boolean.class;
		}

		@Override
		public String getName() {
			return "FilterChk"; //$NON-NLS-1$
		}

		@Override
		public String getDescription() {
			return GHMessages.MessageModelColumns_enabledFilterActionDescriptHtml;
		}
	};

	/**
	 * Each array lists its columns in a fixed order, and the same constant may appear in several
	 * layouts.
	 */
	public static class Views {
		public static final MessageModelColumns[] TREE_ONLY = new MessageModelColumns[] { COLUMN_MESSAGE };
		public static final MessageModelColumns[] STANDARD_PRIMARY_COLUMNS = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_PRIMARY_FIELD_ACTION };

		/**
		 * The store and filter layouts each pair a text column with its Boolean checkbox, whereas
		 * STANDARD_PRIMARY_COLUMNS has the value column alone.
		 */
		public static final MessageModelColumns[] STANDARD_STORE_COLUMNS = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_NAME_OF_TAGS_STORED, COLUMN_ENABLE_PRIMARY_STORE_ACTION };
		public static final MessageModelColumns[] STANDARD_FILTER_COLUMNS = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_PRIMARY_FILTER_ACTION, COLUMN_ENABLE_PRIMARY_FILTER_ACTION };

		/**
		 * SHARED1 shows the value and store columns with only the group-level toggles, and none of
		 * the per-action checkboxes.
		 */
		public static final MessageModelColumns[] SHARED1 = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_PRIMARY_FIELD_ACTION, COLUMN_ENABLE_VALIDATE_ACTIONS, COLUMN_NAME_OF_TAGS_STORED, COLUMN_ENABLE_STORE_ACTIONS };
		public static final MessageModelColumns[] SHARED2 = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_PRIMARY_FIELD_ACTION, COLUMN_NAME_OF_TAGS_STORED };
		public static final MessageModelColumns[] SHARED3 = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_PRIMARY_FIELD_ACTION, COLUMN_ENABLE_PRIMARY_FIELD_ACTION };
		/**
		 * SHARED4 includes the validation group toggle but not COLUMN_PRIMARY_FIELD_ACTION itself.
		 */
		public static final MessageModelColumns[] SHARED4 = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_NAME_OF_TAGS_STORED, COLUMN_ENABLE_PRIMARY_STORE_ACTION, COLUMN_ENABLE_VALIDATE_ACTIONS };
		public static final MessageModelColumns[] SHARED5 = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_PRIMARY_FIELD_ACTION, COLUMN_ENABLE_PRIMARY_FIELD_ACTION, COLUMN_NAME_OF_TAGS_STORED, COLUMN_ENABLE_PRIMARY_STORE_ACTION };
		/**
		 * SHARED6 holds seven of the ten constants: all except COLUMN_STUB_IN and the two filter
		 * columns.
		 */
		public static final MessageModelColumns[] SHARED6 = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_PRIMARY_FIELD_ACTION, COLUMN_ENABLE_PRIMARY_FIELD_ACTION, COLUMN_ENABLE_VALIDATE_ACTIONS, COLUMN_NAME_OF_TAGS_STORED, COLUMN_ENABLE_PRIMARY_STORE_ACTION, COLUMN_ENABLE_STORE_ACTIONS };

		public static final MessageModelColumns[] STUB_IN = new MessageModelColumns[] { COLUMN_MESSAGE, COLUMN_STUB_IN };
	}

	/**
	 * @return the name of the column
	 */
	public abstract String getName();

	/**
	 * @return the path to the icon image of the column
	 */
	public abstract String getIconPath();

	/**
	 * @return the type of value that is represented by the column.
	 */
	public abstract Class<?> getValueType();

	/**
	 * Gets a description of the column suitable for use in tooltips etc
	 * 
	 * @return an HTML description of the column
	 */
	public abstract String getDescription();
}
