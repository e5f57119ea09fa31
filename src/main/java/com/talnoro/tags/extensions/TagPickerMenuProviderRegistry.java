/*
 * Finds tag picker menus contributed through the extension point. The registered elements are read
 * once, cached in a static list, and reused. Each lookup asks the providers in registration order
 * for menus and returns the first non-null result.
 */
package com.talnoro.tags.extensions;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.TagMenu;
import com.talnoro.utils.EclipseUtils;
import com.ibm.greenhat.logging.Level;
import com.ibm.greenhat.logging.LoggerFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;

public class TagPickerMenuProviderRegistry {

    /**
     * Null until the first X_getExtensions call; after that it is the shared cached list.
     */
    private static List<TagPickerMenuProviderItem> m_extensions;

    /**
     * Synchronized so that only one thread reads the extension registry; later calls return the
     * cached list without reading it again.
     */
    private static synchronized List<TagPickerMenuProviderItem> X_getExtensions() {
        if (m_extensions != null) {
            return m_extensions;
        }

        m_extensions = new ArrayList<TagPickerMenuProviderItem>();

        final IConfigurationElement[] tagPickerMenuProviderElements = EclipseUtils.getConfigurationElementsFor("com.talnoro.a3.tagPickerMenuProviders");
        for (final IConfigurationElement menuProviderElement : tagPickerMenuProviderElements) {
            try {
                m_extensions.add(new TagPickerMenuProviderItem(menuProviderElement));
            } catch (Throwable ex) {
                LoggerFactory.getLogger(TagPickerMenuProviderRegistry.class.getName()).log(Level.WARNING, ex, null);
            }
        }

        return m_extensions;
    }

    /**
     * Returns null when no provider is registered, when every provider returns null, or when any
     * provider throws. An exception stops the whole search, so later providers are not asked.
     */
    public static Iterable<TagPickerMenu> getDefaultMenus(TagDataStore tagDataStore, TagMenu.TagMenuItemListenerFactory listenerFactory) {
        try {
            for (final TagPickerMenuProviderItem item : X_getExtensions()) {

                // retrieve
                final ITagPickerMenuProvider tagPickerMenuProvider = item.getInstance();
                final Collection<TagPickerMenu> menus = tagPickerMenuProvider.getTagPickerMenus(tagDataStore, listenerFactory);
                // An empty collection is non-null, so it is returned and ends the search.
                if (menus != null) {
                    return menus;
                }
            }
        } catch (Exception e) {
            LoggerFactory.getLogger(TagPickerMenuProviderRegistry.class.getName()).log(Level.WARNING, e, null);
        }

        // not found
        return null;
    }

}
