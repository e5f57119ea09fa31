/*
 * Shared constants for the data masking feature: the masks icon, property-change names, the
 * permission identifier checked before mask edits, and defaults read when mask settings are
 * restored.
 */
package com.talnoro.schema.dataMasking;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.ImageIcon;

public class DataMaskConstants {

  /**
   * Loaded once, when the class is first used, from the com.talnoro.a3 bundle's image path.
   */
  public static ImageIcon ICON = GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3GUI/images/masks.png"); //$NON-NLS-1$ //$NON-NLS-2$
  public static final String DIRTY_PROPERTY = "dirty_property"; //$NON-NLS-1$
  public static final String ADD_PROPERTY = "add_property"; //$NON-NLS-1$
  public static final String DELETE_PROPERTY = "delete_property"; //$NON-NLS-1$
  public static final String SAVE_PROPERTY = "save_property"; //$NON-NLS-1$
  public static final String SELECTION_PROPERTY = "selection_property"; //$NON-NLS-1$
  public static final String PERMISSION_ID = "com_talnoro_ghTester_permission_type_DataMaskingPermissionType_id"; //$NON-NLS-1$
  /**
   * AutoValueCreationFieldAction.restoreState uses this as the fixed value when the saved config
   * has none.
   */
  public static final String EOD_DEFAULT = "END_OF_DATA";
  public static final String DISCOVERED_LABELS = "discovered_labels";
  
}
