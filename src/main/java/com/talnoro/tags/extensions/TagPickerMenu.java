/*
 * Exposes a tabbed menu together with the descriptor of its tag type.
 */
package com.talnoro.tags.extensions;

import com.talnoro.tags.TagDescriptor;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

public interface TagPickerMenu {

    TabbedMenu getMenu();


    TagDescriptor getDescriptor();
}
