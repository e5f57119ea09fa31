package com.talnoro.tags.extensions;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagMenu;

import java.util.Collection;

/**
 * Implementing classes provide tag picker menus; they are registered for the
 * com.talnoro.a3.tagPickerMenuProviders extension point
 */
public interface ITagPickerMenuProvider {

    /**
     * Method for providing list of tag pickers
     *
     * @param tagDataStore   tag data store
     * @param listenerFactory tag menu item listener factory
     * @return list of found tag pickers
     */
    Collection<TagPickerMenu> getTagPickerMenus(TagDataStore tagDataStore, TagMenu.TagMenuItemListenerFactory listenerFactory);

}
