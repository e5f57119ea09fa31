/*
 * Enabled and disabled rule icons, loaded once from resources under com.talnoro.a3 and used by
 * Decorator.
 */
package com.talnoro.rule.gui;

import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import javax.swing.ImageIcon;

public interface RuleCacheGUIConstants {

	ImageIcon DISABLE_ICON = GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/rule/disable16.png");
	ImageIcon ENABLE_ICON = GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/rule/enable16.png");

}
