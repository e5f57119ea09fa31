/*
 * Exercises tag-aware text fields and the menus that insert %%name%% references into them. Each
 * test starts from store(): user tags "host" and "db/user" plus the host-name system tag. The
 * tests cover insertion at the caret and over a selection, how menu filters limit the tags
 * offered, the system/environment validator, a globalised double field, a selector panel's choice
 * surviving a store change, and a picker provider loaded through a standalone extension registry.
 * find walks menu trees depth first to reach items by class and text.
 */
package com.talnoro.tags.gui.components;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.talnoro.swing.ui.AbstractGHTextPaneValidator;
import com.talnoro.tags.DefaultTagDataStore;
import com.talnoro.tags.PluginXmlRegistry;
import com.talnoro.tags.TagConstants;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.extensions.ITagPickerMenuProvider;
import com.talnoro.tags.extensions.TagPickerMenu;
import com.talnoro.tags.extensions.TagPickerMenuProviderItem;
import com.talnoro.tags.extensions.TagPickerMenuProviderRegistry;
import com.talnoro.tags.gui.components.validation.SysEnvTagValidation;
import com.talnoro.tags.system.HostNameVariable;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;

import java.awt.Component;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;

import org.eclipse.core.runtime.ContributorFactorySimple;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.RegistryFactory;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The tag-aware text field and its tag picker menus, which insert a %%name%% reference.
 */
class TagMenuTest {

    @BeforeAll
    static void registry() throws Exception {
        // Loaded once, before any store or menu is created.
        PluginXmlRegistry.load();
    }

    private static DefaultTagDataStore store() {
        DefaultTagDataStore store = new DefaultTagDataStore();
        // A null description is passed; the tests only use the name and value.
        store.newValue("host", null, "example.org");
        // The "/" in this name makes the menu nest "user" under a "db" submenu.
        store.newValue("db/user", null, "sa");
        store.add(new SystemTag(new HostNameVariable()));
        return store;
    }

    @Test
    void pickingATagFromTheFieldsMenuInsertsItsReferenceAtTheCaret() throws Exception {
        TagAwareTextField field = new TagAwareTextField(store());
        // A one-element array lets the lambda hand the menu back out, since captured locals must
        // be effectively final.
        TagMenu[] menu = new TagMenu[1];
        List<String> texts = new ArrayList<>();
        // the caret follows edits made on the event thread, as the user's are
        SwingUtilities.invokeAndWait(() -> {
            field.setText("http://:80/");
            field.setCaretPosition(7);
            // With null text, find returns the first TagMenu anywhere in the popup.
            menu[0] = find(field.createRightClickMenu(), TagMenu.class, null);
            find(menu[0], JMenuItem.class, "host").doClick(0);
            texts.add(field.getText());

            // a "/" in a name makes a submenu; a selection is replaced
            field.select(7, 15);
            // Positions 7 to 15 cover exactly the 8 characters of the %%host%% inserted above, so
            // picking db/user replaces it.
            JMenu db = find(menu[0], JMenu.class, "db");
            find(db, JMenuItem.class, "user").doClick(0);
            texts.add(field.getText());
        });
        assertEquals(Arrays.asList("http://%%host%%:80/", "http://%%db/user%%:80/"), texts);

        // this plug-in contributes no picker menus of its own
        assertNull(TagPickerMenuProviderRegistry.getDefaultMenus(field.getTagDataStore(), menu[0].new DefaultTagMenuItemListenerFactory()));
    }

    @Test
    void filtersDecideWhichTagsTheMenuOffers() {
        DefaultTagDataStore store = store();
        // An environment tag is added so the filter and validation cases have one to accept.
        store.add(TagConstants.ENVIRONMENT_TAG_FACTORY.createTag("env"));

        TagMenu all = new TagMenu(store);
        // A system tag's item text is its ID without the "SYSTEM/" prefix; the unfiltered menu
        // offers it.
        assertNotNull(find(all, JMenuItem.class, HostNameVariable.ID.substring("SYSTEM/".length())));

        // MUTABLE_ONLY keeps the user tag "host" and drops the system tag.
        TagMenu mutable = new TagMenu(store, null, TagMenu.MUTABLE_ONLY);
        assertNotNull(find(mutable, JMenuItem.class, "host"));
        assertNull(find(mutable, JMenuItem.class, "HOST_NAME"));

        // ENVIRONMENT_ONLY offers "env" but not the user tag "host".
        TagMenu environment = new TagMenu(store, null, TagMenu.ENVIRONMENT_ONLY);
        assertNotNull(find(environment, JMenuItem.class, "env"));
        assertNull(find(environment, JMenuItem.class, "host"));
    }

    @Test
    void aSysEnvFieldRefusesUserTags() {
        DefaultTagDataStore store = store();
        store.add(TagConstants.ENVIRONMENT_TAG_FACTORY.createTag("env"));
        // Expected: references to environment and system tags pass; a user tag or an unknown name
        // fails the whole text.
        AbstractGHTextPaneValidator validation = new SysEnvTagValidation(store);
        assertTrue(validation.isValid("%%env%%/%%" + HostNameVariable.ID + "%%"));
        assertFalse(validation.isValid("%%env%%/%%host%%"));
        assertFalse(validation.isValid("%%unknown%%"));
    }

    @Test
    void aGlobalisedDoubleFieldKeepsAllFractionDigits() {
        TagAwareDoubleTextField field = new TagAwareDoubleTextField(store(), false);
        // With globalisation on, all five fraction digits of 1.23456 must survive setText and
        // getText.
        field.setGlobalisation(true);
        field.setText("1.23456");
        assertEquals("1.23456", field.getText());
    }

    @Test
    void theChosenTagStaysSelectedWhenTheStoreChanges() {
        DefaultTagDataStore store = store();
        TagSelectorPanel panel = new TagSelectorPanel(store, "Tag", false);
        List<String> told = new ArrayList<>();
        panel.setTagSelectorListener(new TagSelectorListener() {
            @Override
            public void tagSelected(String tagName) {
                told.add(tagName);
            }

            @Override
            public void tagEnabled(boolean isEnabled) {
            }
        });
        panel.setSelectedTag("%%host%%");
        // Clears the events caused by the initial selection, so only those caused by the store
        // change remain.
        told.clear();
        // Adding an unrelated tag must neither move the selection nor notify the listener.
        store.newValue("port", null, "8080");
        assertEquals("%%host%%", panel.getSelectedTag());
        assertEquals(Collections.emptyList(), told);
    }

    @Test
    void aContributedPickerProviderIsCreatedFromItsImplClass() throws Exception {
        // The same token both creates the registry and must be passed to addContribution and stop.
        Object token = new Object();
        IExtensionRegistry registry = RegistryFactory.createRegistry(null, token, null);
        // Adds the plug-in's own plugin.xml before the test contribution that extends its
        // extension point.
        try (InputStream in = TagMenuTest.class.getResourceAsStream("/plugin.xml")) {
            registry.addContribution(in, ContributorFactorySimple.createContributor("com.talnoro.a3"), false, "plugin.xml", null, token);
        }
        // The contribution names PickerProvider as the implClass of a single provider.
        String contribution = "<plugin><extension point=\"com.talnoro.a3.tagPickerMenuProviders\">"
                + "<provider implClass=\"" + PickerProvider.class.getName() + "\"/></extension></plugin>";
        registry.addContribution(new ByteArrayInputStream(contribution.getBytes(StandardCharsets.UTF_8)),
                ContributorFactorySimple.createContributor("test.contributor"), false, "test.xml", null, token);
        IConfigurationElement[] elements = registry.getConfigurationElementsFor("com.talnoro.a3.tagPickerMenuProviders");
        // Exactly one configuration element is expected: the one from the test contribution.
        assertEquals(1, elements.length);

        TagAwareTextField field = new TagAwareTextField(store());
        TagMenu menu = new TagMenu(field.getTagDataStore());
        // Routes picks into the field: a plain tag inserts its reference, and a dynamic tag
        // inserts start, name and end as text.
        menu.addTagMenuListener(new TagMenuListener() {
            @Override
            public void tagSelected(String tagName) {
                field.insertTag(tagName);
            }

            @Override
            public void dynamicTagSelected(String tagName, String start, String end) {
                field.insertText(start + tagName + end);
            }
        });
        // TagPickerMenuProviderItem builds the provider from the element's implClass, then asks it
        // for menus bound to this TagMenu's listener factory.
        Collection<TagPickerMenu> menus = new TagPickerMenuProviderItem(elements[0]).getInstance()
                .getTagPickerMenus(field.getTagDataStore(), menu.new DefaultTagMenuItemListenerFactory());
        // The click goes through the factory listener to tagSelected, so the empty field becomes
        // %%remote%%.
        find(menus.iterator().next().getMenu(), JMenuItem.class, "remote").doClick(0);
        assertEquals("%%remote%%", field.getText());
        // Stops the registry with the token it was created with.
        registry.stop(token);
    }

    /** A provider another plug-in would contribute. */
    public static class PickerProvider implements ITagPickerMenuProvider {
        @Override
        public Collection<TagPickerMenu> getTagPickerMenus(TagDataStore tagDataStore, TagMenu.TagMenuItemListenerFactory listenerFactory) {
            // One "Remote" menu with a single "remote" item; its listener comes from the factory,
            // so a click reaches the TagMenu's listeners.
            TabbedMenu menu = new TabbedMenu("Remote");
            JMenuItem item = new JMenuItem("remote");
            item.addActionListener(listenerFactory.createActionListener("remote"));
            menu.add(item);
            return Collections.singletonList(new TagPickerMenu() {
                @Override
                public TabbedMenu getMenu() {
                    return menu;
                }

                @Override
                public TagDescriptor getDescriptor() {
                    return TagConstants.ENVIRONMENT_TAG_DESCRIPTOR;
                }
            });
        }
    }

    /** The first component of the given class (and text, when given) under the menu, depth first. */
    private static <T extends Component> T find(Component root, Class<T> type, String text) {
        // Only JMenu and JPopupMenu are descended; any other component returns null, which ends
        // the recursion at leaves. A JMenu's items come from getMenuComponents, because they sit
        // in its popup rather than among its own children.
        Component[] children;
        if (root instanceof JMenu) {
            children = ((JMenu) root).getMenuComponents();
        } else if (root instanceof JPopupMenu) {
            children = ((JPopupMenu) root).getComponents();
        } else {
            return null;
        }
        for (Component child : children) {
            // When text is given, the match is cast to JMenuItem, so type must then be a menu item
            // class.
            if (type.isInstance(child) && (text == null || text.equals(((JMenuItem) child).getText()))) {
                return type.cast(child);
            }
            // Non-matching children are searched too, so items inside submenus are found.
            T found = find(child, type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
