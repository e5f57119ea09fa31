/*
 * Builds an "insert tag" Swing menu from a TagDataStore. Tag names are sorted, filtered and
 * grouped into one submenu per descriptor display type. Within each type they are split on "/" by
 * TokenizerUtils, with this class supplying the submenus and leaf items. Dynamic tag types from a
 * store that implements DynamicTagSupport are added the same way, but their leaves report start
 * and end reference characters as well. Clicking any item notifies the registered
 * TagMenuListeners, which are read at click time, so listeners added after construction still
 * receive events. When the store can add tags, a "New..." item opens a TagEditorPane and reports
 * the created tag.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.DynamicTagSupport;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.extensions.TagPickerMenu;
import com.talnoro.tags.extensions.TagPickerMenuProviderRegistry;
import com.talnoro.tags.gui.editor.TagEditorPane;
import com.talnoro.tags.system.SystemVariable;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.ScrollableJMenu;
import com.talnoro.utils.genericGUI.SharedImages;
import com.talnoro.utils.genericGUI.menu.TabbedMenu;
import com.talnoro.utils.locale.LocaleSensitiveStringComparator;
import com.talnoro.utils.tokenizer.TokenizerObject;
import com.talnoro.utils.tokenizer.TokenizerObjectFactory;
import com.talnoro.utils.tokenizer.TokenizerUtils;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.apache.commons.lang.StringUtils;

/**
 * A menu that is populated with the contents of a tag store.
 */
public class TagMenu extends ScrollableJMenu implements TokenizerObjectFactory {
  /**
   * Tag filter that removes all deprecated system tags.
   */
  public static final TagFilter DEPRECATED_TAG_FILTER = new TagFilter() {
    @Override
    public boolean includeTag(final TagType type, final String tagName, final TagDataStore tagDataStore) {
      // Only system tags can be rejected; every other type passes, and a system tag is kept unless
      // the store's SystemVariable for it says it is deprecated.
      if (type == TagType.SYSTEM) {
        final SystemVariable systemVariable = tagDataStore.getSystemVariable(tagName);
        if (systemVariable.isDeprecated()) {
          return false;
        }
      }
      return true;
    }
  };

  /**
   * TagFilter that excludes non mutable tags from the list.
   */
  public static final TagFilter MUTABLE_ONLY = new TagFilter() {

    @Override
    public boolean includeTag(final TagType type, final String tagName, final TagDataStore tagDataStore) {
      // Ignores the type and asks the store, so only tags the store reports as mutable are kept.
      return tagDataStore.isMutable(tagName);
    }

  };

  /**
   * Tag filter that allows only tags of type TagType.ENVIRONMENT.
   */
  public static final TagFilter ENVIRONMENT_ONLY =  new TagFilter() {

      @Override
      public boolean includeTag(final TagType type, final String tagName, final TagDataStore tagDataStore) {
        // Identity comparison is enough because TagType values are compared as enum constants.
        if (TagType.ENVIRONMENT == type) {
          return true;
        }
        return false;
      }
  };

  /**
   * Kept free of duplicates by addTagMenuListener and notified in the order the listeners were
   * added.
   */
  private final List<TagMenuListener> m_listeners = new ArrayList<TagMenuListener>();

  private final TagDataStore m_tagDataStore;

  /**
   * Passed to the TagEditorPane each time "New..." is clicked; it is null when the single-argument
   * constructor is used.
   */
  private final String m_defaultTagValue;


  /**
   * Create a new tag menu that is all freshly pre-populated.
   *
   * @param tagDataStore
   *          Tag store for the tags
   */
  public TagMenu(final TagDataStore tagDataStore) {
    // No default value, and deprecated system tags are hidden.
    this(tagDataStore, null, DEPRECATED_TAG_FILTER);
  }

  /**
   * Create a new tag menu that is all freshly pre-populated.
   *
   * @param tagDataStore
   *          Tag store for the tags
   * @param defaultTagValue
   *          The value for a new tag if they want to specify it
   */
  public TagMenu(final TagDataStore tagDataStore, final String defaultTagValue) {
    this(tagDataStore, defaultTagValue, DEPRECATED_TAG_FILTER);
  }

  /**
   * Create a new tag menu that is all freshly pre-populated.
   *
   * @param tagDataStore
   *          Tag store for the tags
   * @param defaultTagValue
   *          The value for a new tag if they want to specify it
   * @param filter
   *          Decides which tags are added to the menu
   */
  public TagMenu(final TagDataStore tagDataStore, final String defaultTagValue, final TagFilter filter) {
    super(GHMessages.TagMenu_insertTag);

    setIcon(ImageRegistry.getImage(SharedImages.TAGS));

    m_tagDataStore = tagDataStore;
    m_defaultTagValue = defaultTagValue;
    // The menu is built inside the constructor, so both fields must be assigned first. A subclass
    // overriding buildMenu would run before that subclass's own fields are initialised.
    buildMenu(filter);
  }

  /**
   * Setup the menu as it is constructed.
   */
  protected void buildMenu(final TagFilter filter) {
    // With a null store the menu stays empty apart from its label and icon.
    if (m_tagDataStore != null) {
      // Starts from the provider menus keyed by display type, so tags whose display type matches a
      // provider's menu are looked up against that menu rather than a new TagTypeMenu.
      final Map<String, TabbedMenu> typeMenus = X_createNewDefaultMenuMap();

      // Copied so the sort does not touch the collection the store returned.
      final List<String> tagNames = new ArrayList<String>(m_tagDataStore.getNames());
      // Sorting first means tags are handed to the tokenizer in locale-aware alphabetical order.
      Collections.sort(tagNames, LocaleSensitiveStringComparator.get());
      for (final String tagName : tagNames) {
        try {
          // Skip tags rejected by the filter.
          final TagType tagType = m_tagDataStore.getType(tagName);
          // The filter is dereferenced for every tag, so a null filter fails as soon as the store
          // has any tags.
          if (!filter.includeTag(tagType, tagName, m_tagDataStore)) {
            continue;
          }

          final Tag tag = m_tagDataStore.getTag(tagName);
          final TagDescriptor descriptor = tag.getDescriptor();
          // Type menus are created lazily. For example, the first tag with display type
          // "Environment" creates that menu, and later tags of the same display type reuse it.
          TabbedMenu typeMenu = typeMenus.get(descriptor.getDisplayType());
          if (typeMenu == null) {
            typeMenu = new TagTypeMenu(tag.getDescriptor());
            typeMenus.put(descriptor.getDisplayType(), typeMenu);
          }

          // A display type already taken by a provider menu that is not a TagTypeMenu gets none of
          // the store's tags added here.
          if (typeMenu instanceof TagTypeMenu) {
            // This menu acts as the factory, so path segments become TagContainer submenus from
            // createContainer and the final segment becomes the item from createLeaf, which
            // receives the full tagName and description.
            TokenizerUtils.generateTokenisedStructure(this, (TagTypeMenu) typeMenu, tagName, "/", tagName, false, tag.getDescription());
          }
        }
        catch (final TagNotFoundException e) {
          // continue to next tag.
        }
      }

      // Only stores that implement DynamicTagSupport contribute dynamic tags; for others
      // dynamicTypes stays null and this section is skipped.
      final DynamicTagSupport dyn = m_tagDataStore instanceof DynamicTagSupport ? (DynamicTagSupport) m_tagDataStore : null;
      final List<TagType> dynamicTypes = dyn != null ? dyn.getDynamicTagTypes() : null;
      if (dynamicTypes != null && !dynamicTypes.isEmpty()) {
        // One wrapper factory serves all dynamic types: containers are the same as for static
        // tags, but leaves are DynamicTagMenuItems.
        final DynamicTagTypeTokenizerObjectFactory dynamicFactory = new DynamicTagTypeTokenizerObjectFactory(this);

        for (final TagType dynamicTagType : dynamicTypes) {
          final List<String> dynamicTagNames = dyn.getDynamicTagNamesOfType(dynamicTagType);
          // Sorted in place, so the list the store returned is reordered.
          Collections.sort(dynamicTagNames, LocaleSensitiveStringComparator.get());

          // The descriptor is per type, not per tag, so every dynamic tag of this type lands in
          // the same display-type menu, which may be shared with static tags.
          final TagDescriptor descriptor = dyn.getDynamicTagDescriptor(dynamicTagType);

          final String displayType = descriptor.getDisplayType();

          for (final String dynamicTagName : dynamicTagNames) {
            TabbedMenu typeMenu = typeMenus.get(displayType);
            if (typeMenu == null) {
              typeMenu = new TagTypeMenu(descriptor);
              typeMenus.put(displayType, typeMenu);
            }

            if (typeMenu instanceof TagTypeMenu) {
              TokenizerUtils.generateTokenisedStructure(dynamicFactory, (TagTypeMenu) typeMenu, dynamicTagName, "/");
            }
          }

        }
      }

      // Values come from a HashMap, so the order of the type menus is not alphabetical and is not
      // guaranteed.
      final List<TabbedMenu> menus = new ArrayList<TabbedMenu>(typeMenus.values());

      // Add the "New..." option.
      if (m_tagDataStore.canAddTags()) {
        // Added before the type menus, so "New..." sits at the top of the menu.
        final NewTagMenuItem menuItem = new NewTagMenuItem();
        add(menuItem);
      }

      X_addMenus(menus);
    }

  }

  /**
   * Pre-populates the default menus for the store.
   *
   * @return The map of display type to menu.
   */
  private Map<String, TabbedMenu> X_createNewDefaultMenuMap() {
    // The listener factory is bound to this menu, so clicking an item in a provider menu fires
    // tagSelected on this TagMenu.
    final Iterable<TagPickerMenu> menus = TagPickerMenuProviderRegistry.getDefaultMenus(m_tagDataStore, new DefaultTagMenuItemListenerFactory());

    final Map<String, TabbedMenu> map = new HashMap<String, TabbedMenu>();
    // A null result from the registry is treated as no default menus; both branches return the
    // same, possibly empty, map.
    if (menus != null) {
      for (final TagPickerMenu menu : menus) {
          // If two providers share a display type, the later one replaces the earlier in the map.
          map.put(menu.getDescriptor().getDisplayType(), menu.getMenu());
      }
      return map;
    }
    else {
      return map;
    }
  }

  /**
   * Adds the menus to this root menu. If there's only one menu then present it's children in this menu.
   *
   * @param menus
   *          The menus
   */
  private void X_addMenus(final List<TabbedMenu> menus) {
    // Take out all the groups we create in this menu.
    if (menus.size() != 1) {
      // With zero menus nothing is added; with two or more, each type menu becomes a submenu of
      // this menu.
      for (final TabbedMenu menu : menus) {
        TabbedMenu.recursiveGroup(menu);
        add(menu);
      }
    }
    else {
      // In the case where there is a single menu, extract it's children and put them directly in this menu.
      X_addExtractedMenu(menus.get(0));
    }
  }

  /**
   * Extracts the children of the menu and adds them directly to this menu.
   *
   * @param menu
   *          The menu whose children are to be extracted.
   */
  private void X_addExtractedMenu(final JMenu menu) {
    // The items are copied out first because adding one to this menu moves it out of its old
    // parent, which shifts the remaining indices. Iterating getItem while adding would skip every
    // other item.
    final JMenuItem[] menuItems = new JMenuItem[menu.getItemCount()];
    for (int i = 0; i < menu.getItemCount(); ++i) {
      menuItems[i] = menu.getItem(i);
    }
    for (final JMenuItem element : menuItems) {
      add(element);
    }
  }

  /**
   * Add a new listener to the notify when the tag menu is invoked.
   *
   * @param listener
   *          The listener.
   */
  public void addTagMenuListener(final TagMenuListener listener) {
    // Duplicates, judged by equals, are ignored, so a listener is never called twice for one
    // click.
    if (!m_listeners.contains(listener)) {
      m_listeners.add(listener);
    }
  }

  /**
   * Remove a listener for notifying when a tagmenu is invoked.
   *
   * @param listener
   *          The listener.
   */
  public void removeTagMenuListener(final TagMenuListener listener) {
    // Does nothing if the listener was never registered.
    m_listeners.remove(listener);
  }

  /**
   * Notifies listeners in the order they were registered, passing the full tag name, not the last
   * path segment.
   */
  protected void fireTagSelected(final String name) {
    final Iterator<TagMenuListener> i = m_listeners.iterator();
    while (i.hasNext()) {
      i.next().tagSelected(name);
    }
  }

  /**
   * Notify listeners that a dynamic tag was selected.
   *
   * @param name
   *          The name of the tag.
   * @param startReferenceCharacters
   *          The characters to add before the tag when it's used in text.
   * @param endReferenceCharacters
   *          The characters to add after the tag when it's used in text.
   */
  protected void fireDynamicTagSelected(final String name, final String startReferenceCharacters, final String endReferenceCharacters) {
    final Iterator<TagMenuListener> i = m_listeners.iterator();
    while (i.hasNext()) {
      i.next().dynamicTagSelected(name, startReferenceCharacters, endReferenceCharacters);
    }
  }

  @Override
  public TokenizerObject createContainer(final String token) {
    // Each intermediate path segment becomes a TagContainer submenu labelled with that segment.
    return new TagContainer(token);
  }

  public TokenizerObject createLeaf(final String token, final String tagName, final String description) {
    // The label is only the last segment (token), while the icon and the selection event use the
    // full tagName.
    return TagMenuItem.create(token, TagUtils.getIcon(tagName, m_tagDataStore), description, new ActionListener() {
      @Override
      public void actionPerformed(final ActionEvent e) {
        fireTagSelected(tagName);
      }
    });
  }

  /**
   * Container for tags.
   */
  private class TagContainer extends TabbedMenu implements TokenizerObject {

    public TagContainer(final String name) {
      super(name);
    }

    public void append(final TokenizerObject object) {
      add((JMenuItem) object);
    }

    /**
     * Returns the first child submenu whose text equals token, so a shared path prefix reuses one
     * branch; plain items with the same text are ignored, and null means none was found.
     */
    public TokenizerObject contains(final String token) {
      TabbedMenu menu = null;

      for (int i = 0; i < getItemCount(); i++) {
        final JMenuItem item = getItem(i);

        if (item instanceof TabbedMenu && item.getText().equals(token)) {
          menu = (TabbedMenu) item;
          break;
        }
      }

      return (TokenizerObject) menu;
    }

  }

  /**
   * A menu for the type of tag.
   */
  private static class TagTypeMenu extends TabbedMenu implements TokenizerObject {

    /**
     * Create a new tag type menu.
     *
     * @param descriptor
     *          The descriptor of the tag type.
     */
    public TagTypeMenu(final TagDescriptor descriptor) {
      // Labelled with the display type and given the descriptor's icon; it is static because it
      // needs nothing from the enclosing menu.
      super(descriptor.getDisplayType());
      setIcon(descriptor.getIcon());
    }

    public void append(final TokenizerObject object) {
      add((JMenuItem) object);
    }

    /**
     * Same lookup as TagContainer.contains: first matching child submenu, or null.
     */
    public TokenizerObject contains(final String token) {
      TabbedMenu menu = null;

      for (int i = 0; i < getItemCount(); i++) {
        final JMenuItem item = getItem(i);

        if (item instanceof TabbedMenu && item.getText().equals(token)) {
          menu = (TabbedMenu) item;
          break;
        }
      }

      return (TokenizerObject) menu;
    }

  }

  /**
   * A "New..." menu item. Adds a new tag.
   */
  private class NewTagMenuItem extends JMenuItem {
    public NewTagMenuItem() {
      super(GHMessages.TagMenu_new);

      addActionListener(new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
          // A new editor pane is created on every click, seeded with the store and the default tag
          // value.
          final TagEditorPane pane = new TagEditorPane(m_tagDataStore, m_defaultTagValue);
          final String tagNameCreated = pane.showAddDialog(NewTagMenuItem.this);

          // A null or empty name means no tag was created, so nothing is fired; a created tag is
          // reported as an ordinary tagSelected, not a dynamic one.
          if ((tagNameCreated != null) && !tagNameCreated.equals("")) {
            fireTagSelected(tagNameCreated);
          }
        }
      });
    }
  }

  /**
   * Wraps another factory so that dynamic tags share the normal container submenus but get their
   * own leaf type.
   */
  private class DynamicTagTypeTokenizerObjectFactory implements TokenizerObjectFactory {
    private final TokenizerObjectFactory m_wrappedFactory;

    public DynamicTagTypeTokenizerObjectFactory(final TokenizerObjectFactory wrappedFactory) {
      m_wrappedFactory = wrappedFactory;
    }

    @Override
    public TokenizerObject createContainer(final String token) {
      return m_wrappedFactory.createContainer(token);
    }

    public TokenizerObject createLeaf(final String token, final String tagName, final String description) {
      // Every dynamic leaf is given the fixed "__" pair as its start and end reference characters.
      return new DynamicTagMenuItem(token, tagName, description, "__", "__");
    }

  }

  /**
   * A menu item for a tag in the menu.
   */
  private class DynamicTagMenuItem extends JMenuItem implements TokenizerObject {
    private final String m_tagName;
    private final String m_startReferenceCharacters;
    private final String m_endReferenceCharacters;

    public DynamicTagMenuItem(final String name, final String tagName, final String description, final String startReferenceCharacters,
        final String endReferenceCharacters) {
      super(name);

      m_tagName = tagName;
      m_startReferenceCharacters = startReferenceCharacters;
      m_endReferenceCharacters = endReferenceCharacters;

      // A blank or null description leaves the item without a tooltip.
      if (StringUtils.isNotBlank(description)) {
        setToolTipText(description);
      }

      X_setIcon(m_tagName);

      addActionListener(new ActionListener() {
        @Override
        public void actionPerformed(final ActionEvent e) {
          // Fires the dynamic variant so listeners receive the reference characters along with the
          // tag name.
          fireDynamicTagSelected(m_tagName, m_startReferenceCharacters, m_endReferenceCharacters);
        }
      });
    }

    private void X_setIcon(final String tagName) {
      setIcon(TagUtils.getIcon(tagName, m_tagDataStore));
    }

    /**
     * A leaf: appended children are discarded, and contains always reports null, so no path can
     * continue below it.
     */
    public void append(final TokenizerObject object) {
      // No children.
    }

    public TokenizerObject contains(final String token) {
      return null;
    }

  }

  /**
   * Simple filter on tag selection.
   */
  public interface TagFilter {
    /**
     * Determines whether the specified tag should be added to the tag menu.
     *
     * @param type
     *          The type of tag
     * @param tagName
     *          The name of the tag.
     * @param tagDataStore
     *          The store that will provide the tag.
     * @return true if the tag should be added to the menu.
     */
    boolean includeTag(final TagType type, final String tagName, final TagDataStore tagDataStore);
  }

  /**
   * A factory for constructing action listeners for a tag.
   */
  public interface TagMenuItemListenerFactory {
    /**
     * Create an action listener for the given tag name.
     *
     * @param tagName
     *          The tag name.
     * @return the listener.
     */
    ActionListener createActionListener(String tagName);
  }

  /**
   * Implementation of typical item listener factory.
   */
  public class DefaultTagMenuItemListenerFactory implements TagMenuItemListenerFactory {

    @Override
    public ActionListener createActionListener(final String tagName) {
      // It is an inner class, so each listener fires on the TagMenu instance that created this
      // factory.
      return new ActionListener() {

        @Override
        public void actionPerformed(final ActionEvent e) {
          fireTagSelected(tagName);
        }
      };
    }

  }

}
