/*
 * Describes one kind of schema for display: a name, an optional group id, a description, an icon
 * path, a category with a localised label and an optional formatter for how roots are shown. All
 * constructors chain to the six-argument form, which puts in a default icon and the Uncategorized
 * category when those are null. The BY_NAME comparator sorts descriptors by name, ignoring case
 * and the first dot.
 */
package com.talnoro.schema;

import com.talnoro.a3.nls.GHMessages;

import java.util.Comparator;

public class SchemaTypeDescriptor {

	/**
	 * Each constant carries its localised label from GHMessages; the descriptor's getCategory
	 * returns that label, not the constant.
	 */
	public enum SchemaCategory {

		BusinessFinance(GHMessages.SchemaTypeDescriptor_0),
		Encodings(GHMessages.SchemaTypeDescriptor_1),
		Government(GHMessages.SchemaTypeDescriptor_2),
		Mainframe(GHMessages.SchemaTypeDescriptor_3),
		Messaging(GHMessages.SchemaTypeDescriptor_4),
		Objects(GHMessages.SchemaTypeDescriptor_5),
		Other(GHMessages.SchemaTypeDescriptor_6),
		Web(GHMessages.SchemaTypeDescriptor_7),
		Uncategorized(GHMessages.SchemaTypeDescriptor_8);

		private String category;

		private SchemaCategory(String category) {
			this.category = category;
		}

		public String getCategory() {
			return category;
		}

	}

	public interface RootDisplayFormatter {
		public String formatRoot(Root root);
	}

	public static enum Comparators implements Comparator<SchemaTypeDescriptor> {

		/**
		 * For example, a name ".abc" compares as "abc". A null name throws NullPointerException.
		 */
		BY_NAME
		{
			@Override
			public int compare(SchemaTypeDescriptor o1, SchemaTypeDescriptor o2)
			{
				// the first '.' in each name is ignored when comparing
				return o1.getName().replaceFirst("\\.", "").compareToIgnoreCase(o2.getName().replaceFirst("\\.", ""));		//$NON-NLS-1$ //$NON-NLS-2$
			}
		};

	}

	public static final Class<SchemaTypeDescriptor> EXTENSION_POINT_ID = SchemaTypeDescriptor.class;
	public static final String  DEFAULT_ICON_PATH = "com/talnoro/a3/a3GUI/messageEditor/images/message.png"; //$NON-NLS-1$

	private final String m_groupID;
	private final String m_name;
	private final String m_description;
	private final String m_iconPath;
	private final SchemaCategory m_category;
	private final RootDisplayFormatter m_rootDisplayFormatter;

	// =========================================================================
	// PROPERTY ACCESSORS
	// =========================================================================

	public String getGroupID(){
		return m_groupID;
	}

	public String getName(){
		return m_name;
	}

	public String getDescription(){
		return m_description;
	}

	public String getIconPath(){
		return m_iconPath;
	}

	public String getCategory(){
		// The null branch is never taken for instances built here, because the constructor always
		// puts Uncategorized in place of a null category.
		return m_category == null ? SchemaCategory.Uncategorized.getCategory() : m_category.getCategory();
	}

	public RootDisplayFormatter getRootDisplayFormatter() {
		return m_rootDisplayFormatter;
	}

	// =========================================================================
	// CONSTRUCTION
	// =========================================================================

	public SchemaTypeDescriptor(String name, String iconPath, String description, SchemaCategory category) {
		// Constructors without a group id pass null for it, and those without a formatter pass
		// null for that.
		this( null, name, iconPath, description, category);
	}

	public SchemaTypeDescriptor(String name, String iconPath, String description, SchemaCategory category, RootDisplayFormatter rootDisplayFormatter) {
		this( null, name, iconPath, description, category, rootDisplayFormatter);
	}

	public SchemaTypeDescriptor(String groupID, String name, String iconPath, String description, SchemaCategory category) {
		this(groupID, name, iconPath, description, category, null);
	}

	public SchemaTypeDescriptor(String groupID, String name, String iconPath, String description, SchemaCategory category, RootDisplayFormatter rootDisplayFormatter) {
		m_groupID = groupID;
		m_name = name;
		// A null icon path falls back to DEFAULT_ICON_PATH, so getIconPath never returns null.
		m_iconPath = (iconPath == null) ? DEFAULT_ICON_PATH : iconPath;
		m_description = description;

		if(category == null) category = SchemaCategory.Uncategorized;
		m_category = category;

		m_rootDisplayFormatter = rootDisplayFormatter;
	}

}
