/*
 * Builds a tag editing panel: a toolbar with add, edit, delete, copy and paste buttons and one
 * toggle per tag type, above a scrollable table of the tags in a TagDataStore. The table uses a
 * sortable model that wraps a default model. Toolbar buttons, popup menu items and key or mouse
 * shortcuts all drive the same action objects, so they are enabled and disabled together. Each
 * selection change recomputes the allowed actions from the store's mutability of the selected
 * tags. When a ConfigurationStore is given, per-type filter states are read from it at
 * construction and written back in dispose.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.GuideAccessibles;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagConstants;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;
import com.talnoro.tags.TagType;
import com.talnoro.tags.system.SystemTag;
import com.talnoro.tags.user.UserTagUtils;
import com.talnoro.user.ConfigurationStore;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.PopupAdapter;
import com.jidesoft.action.CommandBar;
import com.jidesoft.swing.JideButton;
import com.jidesoft.swing.JideToggleButton;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Composite UI component containing a toolbar and a table for the purpose of
 * configuring tags.
 */
public class TagDataStorePanel extends JPanel
{
    /**
     * Default filter map with all three tag types switched on. The keys decide which filter
     * toggles appear, and the values give each toggle's starting state.
     */
    private static final Map<TagType, Boolean> ALL_FILTERS = new HashMap<>();

    /**
     * Prefix for configuration keys. The key for a type is this prefix followed by the type's
     * toString, so there is one key per type.
     */
    private static final String TAG_TYPE_PREFEIX = "tag_type_";

    static {
        ALL_FILTERS.put(TagType.USER, true);
        ALL_FILTERS.put(TagType.ENVIRONMENT, true);
        ALL_FILTERS.put(TagType.SYSTEM, true);
    }

    private final TagDataStore m_store;
    private final CommandBar   m_toolBar;
    private final TagDataStoreTable m_table;
    private final TagDataStoreTableModel m_model;
    private final AddAction    m_addAction;
    private final EditAction   m_editAction;
    private final DeleteAction m_deleteAction;
    private final CopyAction   m_copyAction;
    private final PasteAction  m_pasteAction;
    private final FilterTypeAction m_userFilterAction;
    private final FilterTypeAction m_envFilterAction;
    private final FilterTypeAction m_systemFilterAction;
    private final ConfigurationStore m_configStore;


    /**
     * Factory method allowing more control over which tag types are configurable.
     */
    public static TagDataStorePanel createFilterSpecificPanel(TagDataStore store, Map<TagType, Boolean> filters) {

        // No configuration store is passed, so filter states are neither loaded nor saved. The
        // columns are name, description and default value, in that order.
        return new TagDataStorePanel(store, filters, null, TdsTableColumn.NAME,
                TdsTableColumn.DESCRIPTION, TdsTableColumn.DEFAULT_VALUE);
    }

    /**
     * Package-private factory method allowing more control over which columns are displayed.
     */
    static TagDataStorePanel createPanel(TagDataStore store, ConfigurationStore configStore, TdsTableColumn... includedColumns) {

        // Every tag type gets a filter toggle. With a non-null configStore, the toggle states are
        // restored from it and saved back to it.
        return new TagDataStorePanel(store, new HashMap<>(ALL_FILTERS), configStore, includedColumns);
    }

    private TagDataStorePanel(TagDataStore store, Map<TagType, Boolean> filters, ConfigurationStore configStore, TdsTableColumn... includedColumns) {

        // A null map is treated as empty, so no filter actions or toggles are created.
        if (filters == null) {
            filters = new HashMap<>();
        }

        m_store = store;
        m_configStore = configStore;

        SortableTagDataStoreTableModel sortableModel = new SortableTagDataStoreTableModel(
                new DefaultTagDataStoreTableModel(store, includedColumns));

        m_table = new TagDataStoreTable(sortableModel);
        // The header exists only once the table has been built, so it is handed to the sortable
        // model afterwards.
        sortableModel.setTableHeader(m_table.getTableHeader());
        m_model = sortableModel;

        m_addAction    = new AddAction(m_table,    m_store);
        m_editAction   = new EditAction(m_table,   m_store);
        m_deleteAction = new DeleteAction(m_table, m_store);
        m_copyAction   = new CopyAction(m_table);
        m_pasteAction  = new PasteAction(m_table);
        // A filter action is created only for types that are keys in the map. The others stay
        // null, and no toggle is built for them.
        m_userFilterAction = filters.containsKey(TagType.USER) ? new FilterTypeAction(TagType.USER, UserTagUtils.TEST_SCOPE_DESCRIPTOR_TEMPLATE,
                m_table, m_store) : null;
        m_envFilterAction = filters.containsKey(TagType.ENVIRONMENT) ? new FilterTypeAction(TagType.ENVIRONMENT, TagConstants.ENVIRONMENT_TAG_DESCRIPTOR,
                m_table, m_store) : null;
        m_systemFilterAction = filters.containsKey(TagType.SYSTEM) ? new FilterTypeAction(TagType.SYSTEM, SystemTag.DESCRIPTOR,
                m_table, m_store) : null;
        // Runs before the toolbar is built so that the restored values become the toggles'
        // starting states.
        if (configStore != null) {
            X_updateFilterStates(filters, configStore);
        }
        m_toolBar = X_createToolbar(filters);

        // Copy starts disabled because nothing is selected yet. Paste starts enabled and is only
        // rechecked against the clipboard when the popup menu opens.
        X_setInitialState();

        X_build();

        // Evaluated for the initial empty selection, which leaves edit, delete and copy disabled.
        X_buildState();

        X_addListeners();
    }

    public void setIncludedFilters(TagType... includedTypes) {
        // At least one type must be passed, because EnumSet.copyOf throws IllegalArgumentException
        // for an empty list.
        m_model.setIncludedFilters(EnumSet.copyOf(Arrays.asList(includedTypes)));
    }

    /**
     * Selects all tags in the collection, that are displayed in the table.
     *
     * @param tagNames The tag names that should be selected.
     */
    public void setSelectedTags(Collection<? extends String> tagNames) {

        final ListSelectionModel selectionModel = m_table.getSelectionModel();
        selectionModel.clearSelection();
        boolean scrolled = false;

        for (String tagName : tagNames) {
            // get the row for the tag
            int row = m_model.getRow(tagName);

            // Names with no row (-1) are skipped, and the view scrolls only to the first row
            // found. An empty collection just clears the selection.
            if (row != -1) {
                selectionModel.addSelectionInterval(row, row);
                if (!scrolled) {
                    m_table.scrollRectToVisible(m_table.getCellRect(row, 0, true));
                    scrolled = true;
                }
            }
        }
    }

    public List<Tag> getSelectedTags() {
        return m_table.getSelectedTags();
    }

    /**
     * Package-private. Call it when the panel is discarded so that filter states are saved and the
     * model's dispose contract is met.
     */
    void dispose() {
        if (m_configStore != null) {
            X_storeFilterStates();
        }
        m_model.dispose();
    }

    private static void X_updateFilterStates(Map<TagType, Boolean> filters, ConfigurationStore userConfiguration) {
        for (final Map.Entry<TagType, Boolean> entry : filters.entrySet()) {
            // Overwrites every value of the given map in place with the stored setting.
            entry.setValue(X_getConfigurationValue(entry.getKey(), userConfiguration));
        }

    }

    private static Boolean X_getConfigurationValue(TagType type, ConfigurationStore userConfiguration) {
        // A missing key defaults to "true", so a type that was never saved starts shown. Any
        // stored text other than "true" (case ignored) reads as false.
        return Boolean.valueOf(userConfiguration.getConfigurationValue(TAG_TYPE_PREFEIX + type.toString(),
                Boolean.TRUE.toString()));
    }

    private void X_storeFilterStates() {
        final Set<TagType> includedTypes = m_model.getIncludedTypes();
        // All three types are written, even those with no toggle on this panel. Each is "true" if
        // the model currently includes it and "false" otherwise.
        for (TagType type : ALL_FILTERS.keySet()) {
            X_serialiseFilter(includedTypes, type);
        }
    }

    private void X_serialiseFilter(Set<TagType> includedTypes, TagType type) {
        if (m_configStore != null) {
            m_configStore.setConfigurationValue(TAG_TYPE_PREFEIX + type.toString(),
                    String.valueOf(includedTypes.contains(type)));
        }
    }

    private void X_setInitialState() {
        m_copyAction.setEnabled(false);
        m_pasteAction.setEnabled(true);
    }

    private void X_buildState() {
        int[] selectedRows = m_table.getSelectedRows();
        // Delete needs at least one selected row and edit needs exactly one. Each is then
        // withdrawn if any selected tag is immutable. For example, selecting two mutable tags
        // enables delete but not edit.
        boolean enableDelete = selectedRows.length > 0;
        boolean enableEdit = selectedRows.length == 1;


        for (int row : selectedRows) {
            // Once both flags are false, no later row can change them, so the loop stops.
            if ( !(enableDelete || enableEdit)) {
                // done already, there's nothing that we can do more
                break;
            }

            Tag tag = m_table.getModel().getTag(row);
            // Rows for which the model returns no tag are not checked and leave the flags
            // unchanged.
            if (tag != null) {
                String tagName = tag.getName();
                try {
                    if(enableEdit && !m_store.isMutable(tagName)) {
                        enableEdit = false;
                    }

                    if(enableDelete && !m_store.isMutable(tagName)) {
                        enableDelete = false;
                    }
                }
                catch (TagNotFoundException e) {
                    enableDelete = false;
                    enableEdit = false;
                }
            }
        }

        m_deleteAction.setEnabled(enableDelete);
        m_editAction.setEnabled(enableEdit);

        m_deleteAction.setEnabled(enableDelete);
        m_editAction.setEnabled(enableEdit);
        // Copy depends only on whether anything is selected, not on mutability.
        m_copyAction.setEnabled(!m_table.getSelectionModel().isSelectionEmpty());
    }

    private void X_addListeners() {
        m_table.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            @Override
            public void valueChanged(ListSelectionEvent e) {
                // Waits until the selection stops adjusting, so a drag selection recomputes the
                // actions only once.
                if (!e.getValueIsAdjusting()) {
                    X_buildState();
                }
            }
        });

        m_table.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // Every key release on the table is consumed, whether or not it is handled here.
                e.consume();
                // The modifiers must equal the portable control mask exactly, so adding another
                // modifier such as Shift does not trigger edit.
                if (e.getKeyCode() == KeyEvent.VK_E && e.getModifiers() == KeyUtils.getPortableControlMask()) {
                    // The action is called directly with a null event rather than through a
                    // button.
                    m_editAction.actionPerformed(null);
                }
                else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
                    m_deleteAction.actionPerformed(null);
                }
            }
        });

        m_table.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                    m_editAction.actionPerformed(null);
                }
            }
        });

        m_table.addMouseListener(new PopupAdapter() {
            protected void popupPressed(MouseEvent e) {
                fixSelection(e, m_table);
                // A fresh menu is built for every popup.
                X_createMenu().show(m_table, e.getX(), e.getY());
            }
        });
    }

    private JPopupMenu X_createMenu() {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new JMenuItem(m_addAction));
        menu.add(new JMenuItem(m_editAction));
        menu.add(new JMenuItem(m_deleteAction));
        menu.addSeparator();
        menu.add(new JMenuItem(m_copyAction));
        menu.add(new JMenuItem(m_pasteAction));
        // The menu items wrap the same action objects as the toolbar, so this recheck of the
        // clipboard also updates the toolbar's paste button.
        m_pasteAction.setEnabled(X_canPaste());
        return menu;
    }

    private boolean X_canPaste() {
        boolean canPaste = false;
        // The table is the requestor. An empty clipboard gives null, which leaves paste disabled.
        // Otherwise the table's transfer handler decides from the offered data flavors.
        Transferable t = getToolkit().getSystemClipboard().getContents(m_table);
        if (t != null) {
            canPaste = m_table.getTransferHandler().canImport(m_table, t.getTransferDataFlavors());
        }
        return canPaste;
    }

    private void X_build() {
        setLayout(new BorderLayout());
        add(m_toolBar, BorderLayout.NORTH);
        add(X_createCenterComponent(), BorderLayout.CENTER);
    }

    private Component X_createCenterComponent() {
        final JScrollPane pane = new JScrollPane(m_table);
        // The viewport is painted white so the space below the last row matches the table.
        pane.getViewport().setBackground(Color.WHITE);
        return pane;
    }

    private static JideButton createGuideAccessibleButton(Action action, String id){
        // The button is registered under the given id, and the returned component is cast back to
        // a JideButton.
        return (JideButton) GuideAccessibles.guideEnable(new JideButton(action), id);
    }

    private CommandBar X_createToolbar(Map<TagType, Boolean> filters) {
        CommandBar ret = new CommandBar();
        GuideAccessibles.setGuideAccessibleContainerName(ret, "toolbar");

        ret.setFloatable(false);

        JideButton addB    = createGuideAccessibleButton(m_addAction, "addTag");
        JideButton editB   = createGuideAccessibleButton(m_editAction, "editTag");
        JideButton deleteB = createGuideAccessibleButton(m_deleteAction, "deleteTag");
        JideButton copyB   = createGuideAccessibleButton(m_copyAction, "copyTag");
        JideButton pasteB  = createGuideAccessibleButton(m_pasteAction, "pasteTag");

        // Text is cleared so the toolbar buttons show only the actions' icons, with the tooltips
        // below taking the place of labels.
        addB.setText(null);
        editB.setText(null);
        deleteB.setText(null);
        copyB.setText(null);
        pasteB.setText(null);

        addB.setToolTipText(GHMessages.TagDataStorePanel_newTag);
        editB.setToolTipText(GHMessages.TagDataStorePanel_editTag);
        deleteB.setToolTipText(GHMessages.TagDataStorePanel_delTag);
        copyB.setToolTipText(GHMessages.TagDataStorePanel_copyTag);
        pasteB.setToolTipText(GHMessages.TagDataStorePanel_pasteTaf);

        ret.add(addB);
        ret.add(editB);
        ret.add(deleteB);
        ret.addSeparator();
        ret.add(copyB);
        ret.add(pasteB);

        X_addFilterControls(ret, filters);


        return ret;
    }

    private void X_addFilterControls(CommandBar ret, Map<TagType, Boolean> filters) {
        // The separator before the toggles appears only when at least one type has a filter.
        if (filters.size() > 0) {
            ret.addSeparator();
        }
        X_createFilterButton(ret, filters, m_userFilterAction, TagType.USER);
        X_createFilterButton(ret, filters, m_envFilterAction, TagType.ENVIRONMENT);
        X_createFilterButton(ret, filters, m_systemFilterAction, TagType.SYSTEM);
    }

    private void X_createFilterButton(CommandBar ret, Map<TagType, Boolean> filters, final Action action, final TagType type) {
        // Only types present in the map get a toggle, and the map value for a type is the toggle's
        // starting selection.
        if (filters.containsKey(type)) {
            JideToggleButton filterButton = new JideToggleButton(action);
            filterButton.setText(null);
            filterButton.setSelected(filters.get(type));
            // Fires the action once at build time, with the new toggle button as the event source,
            // before the button is added to the toolbar.
            action.actionPerformed(new ActionEvent(filterButton, ActionEvent.ACTION_PERFORMED, null));
            ret.add(filterButton);
        }
    }

    void setTagTableFocus() {
        m_table.requestFocusInWindow();
    }
}
