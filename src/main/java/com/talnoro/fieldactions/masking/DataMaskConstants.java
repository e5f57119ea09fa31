/*
 * Shared constants for data masking: the masks icon, property-event names, the permission id
 * DataMaskUtils checks for create, modify and delete, and the END_OF_DATA value
 * AutoValueCreationFieldAction restores as its fixed value when none is saved.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.ImageIcon;

public class DataMaskConstants {
	public static ImageIcon ICON = GeneralGUIUtils.getIcon("com.talnoro.a3",
			"com/talnoro/a3/a3GUI/images/masks.png");

	// property event constants
	public static final String DIRTY_PROPERTY = "dirty_property";
	public static final String ADD_PROPERTY = "add_property";
	public static final String DELETE_PROPERTY = "delete_property";
	public static final String SAVE_PROPERTY = "save_property";
	public static final String SELECTION_PROPERTY = "selection_property";

	public static final String PERMISSION_ID = "com_talnoro_ghTester_permission_type_DataMaskingPermissionType_id";

	public static final String EOD_DEFAULT = "END_OF_DATA";

	public static final String DISCOVERED_LABELS = "discovered_labels";
}
