/*
 * Shows one TagDataStore at a time in a single shared frame, with a toolbar, a tag list and a
 * status bar, and lets the user edit, clone, delete and hide disabled tags. Data flows from the
 * store into TagListModel, which DisabledTagExclusionFilter wraps, and TagList displays the
 * filter. So every selected index is a position in the filtered view, and each action reads its
 * tag back through the filter. Components are made lazily by getters that share the fields, and
 * X_setupGUI wires them once from the constructor. As a store listener, the frame refreshes its
 * tag count whenever the shown store changes.
 */
package com.talnoro.tags.ui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.swing.ui.JStatusBar;
import com.talnoro.swing.ui.JStatusBarBlock;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDataStoreEvent;
import com.talnoro.tags.TagDataStoreListener;
import com.talnoro.tags.ui.tagEditor.TagEditor;
import com.talnoro.utils.genericGUI.GHJFrame;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.KeyUtils;
import com.talnoro.utils.genericGUI.SharedImages;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.text.MessageFormat;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Registered as a listener only on the store passed to setTagDataStore, and on no more than one
 * store at once.
 */
public class TagDataStoreGUI extends GHJFrame implements TagDataStoreListener {
    /**
     * object of refection tag data store singleton
     */
    private static transient TagDataStoreGUI m_tagDataStoreGUI = null;

    // tool tips of buttons
    private static final String ADD_TOOLTIP = GHMessages.TagDataStoreGUI_newTag;
    private static final String DELETE_TOOLTIP = GHMessages.TagDataStoreGUI_deleteTag;
    private static final String EDIT_TOOLTIP = GHMessages.TagDataStoreGUI_editTag;
    private static final String CLONE_TOOLTIP = GHMessages.TagDataStoreGUI_cloneTag;
    private static final String HIDE_DISABLED_TOOLTIP = GHMessages.TagDataStoreGUI_hideDisableTag;
    private static final String IMPORT_TOOLTIP = GHMessages.TagDataStoreGUI_importTag;

    // icons names of buttons
    private static final String ADD_ICON_NAME = "tags.gif"; //$NON-NLS-1$
    /**
     * Icon file names are joined to ICON_PATH and loaded through GeneralGUIUtils, while the delete
     * icon comes from ImageRegistry instead.
     */
    private static final String EDIT_ICON_NAME = "edit.png"; //$NON-NLS-1$
    private static final String CLONE_ICON_NAME = "clone.png"; //$NON-NLS-1$
    private static final String IMPORT_ICON_NAME = "import.gif"; //$NON-NLS-1$
    private static final String HIDE_DISABLED_ICON_NAME = "hidedisabled.gif"; //$NON-NLS-1$

    /**
     * path of icon of buttons
     */
    private static final String ICON_PATH = "com/ghc/a3/a3GUI/tags/images/";

    /**
     * title of frame
     */
    private static final String FRAME_TITLE = GHMessages.TagDataStoreGUI_tags;

    /**
     * action of the clone tag
     */
    private AbstractAction m_cloneAction;

    /**
     * action of the delete tag
     */
    private AbstractAction m_deleteAction;

    /**
     * action of the edit tag
     */
    private AbstractAction m_editAction;

    /**
     * disable filter
     */
    private DisabledTagExclusionFilter m_disabledFilter;
    /**
     * button to clone tag
     */
    private final JButton m_jbClone = new JButton(GeneralGUIUtils.getIcon(ICON_PATH + CLONE_ICON_NAME));
    /**
     * button to delete tag
     */
    private final JButton m_jbDelete = new JButton(ImageRegistry.getImage(SharedImages.DELETE));
    /**
     * button to edit tag
     */
    private final JButton m_jbEdit = new JButton(GeneralGUIUtils.getIcon(ICON_PATH + EDIT_ICON_NAME));
    /**
     * button to import tag
     */
    private final JButton m_jbImport = new JButton(GeneralGUIUtils.getIcon(ICON_PATH + IMPORT_ICON_NAME));
    /**
     * status message
     */
    private JLabel m_statusMessage;
    /**
     * tag message
     */
    private JLabel m_tagsMessage;
    /**
     * file menu
     */
    private JMenu m_fileMenu;
    /**
     * filter menu
     */
    private JMenu m_filterMenu;

    /**
     * object menu bar
     */
    private JMenuBar m_menuBar;

    /**
     * status bar
     */
    private JStatusBar m_jStatusBar;

    /**
     * button to add tag
     */
    private final JToggleButton m_jbAdd = new JToggleButton(GeneralGUIUtils.getIcon(ICON_PATH + ADD_ICON_NAME));
    /**
     * button to hide disabled tag
     */
    private final JToggleButton m_jbHideDisabled = new JToggleButton(GeneralGUIUtils.getIcon(ICON_PATH + HIDE_DISABLED_ICON_NAME));
    /**
     * tool bar of reflection tag data store
     */
    private JToolBar m_toolBar;
    /**
     * tag data store model
     */
    private TagDataStore m_tagDataStore;
    /**
     * tag list
     */
    private TagList m_tagList;
    /**
     * tag list model
     */
    private TagListModel m_tagListModel;

    /**
     * constructor
     */
    private TagDataStoreGUI() {
        super(GHMessages.TagDataStoreGUI_tagDataStore1, GHMessages.TagDataStoreGUI_tagDataStore2);
        // Until setTagDataStore is called, the status line says no store is loaded. The count
        // label holds three spaces, which gives it some width in the status bar while it is empty.
        getStatusMessage().setText(GHMessages.TagDataStoreGUI_noTagDataStoreAvailable1);
        getTagsMessage().setText("   "); //$NON-NLS-1$
        // Builds and wires every component, reusing the two labels that the lazy getters above
        // already created.
        X_setupGUI();
        setTitle(FRAME_TITLE);
        setIconImage(GeneralGUIUtils.getIcon(ICON_PATH + "tags.gif").getImage()); //$NON-NLS-1$
    }

    /**
     * call this to return the singleton
     *
     * @return TagDataStoreGUI
     */
    public static TagDataStoreGUI getTagDataStoreGUI() {
        // The first call builds the frame, and every later call returns that same instance, which
        // is how TagDataStoreTagReplacer opens this window for a store.
        if (m_tagDataStoreGUI == null) {
            m_tagDataStoreGUI = new TagDataStoreGUI();
        }
        return m_tagDataStoreGUI;
    }

    /**
     * set the tag data store
     *
     * @param p_store
     *            the tag data store
     */
    public void setTagDataStore(final TagDataStore p_store) {
        // Passing the store already shown does nothing, which keeps the frame from being
        // registered as its listener twice.
        if (m_tagDataStore == p_store) {
            return;
        }

        // The previous store is unsubscribed, so only the store now shown calls tagDataChanged.
        if (m_tagDataStore != null) {
            m_tagDataStore.removeTagDataStoreListener(this);
        }
        m_tagDataStore = p_store;

        if (p_store != null) {
            m_tagDataStore.addTagDataStoreListener(this);
            // The model is given the store here, and the filter built on that model and the list
            // that shows the filter both read from it.
            getTagListModel().setTagDataStore(m_tagDataStore);
            getStatusMessage().setText(""); //$NON-NLS-1$
            // The count is the store's full size, including any disabled tags the filter may hide.
            getTagsMessage().setText(GHMessages.TagDataStoreGUI_tag + m_tagDataStore.size());
        } else {
            // The list model is emptied and the selection dropped, so no earlier tag stays shown
            // or can be deleted.
            getTagListModel().setTagDataStore(null);
            getTagList().clearSelection();
            getStatusMessage().setText(GHMessages.TagDataStoreGUI_noTagDataStoreAvailable2);
            getTagsMessage().setText("   "); //$NON-NLS-1$
        }
    }

    /**
     * the default height of the GUI
     *
     * @return int
     */
    protected int getDefaultHeight() {
        return 250;
    }

    /**
     * the default width of the GUI
     *
     * @return int
     */
    protected int getDefaultWidth() {
        return 275;
    }

    /**
     * filter object
     *
     * @return DisabledTagExclusionFilter
     */
    protected DisabledTagExclusionFilter getDisabledFilter() {
        if (m_disabledFilter == null) {
            // The filter wraps the list model, so calling getTagListModel here guarantees the
            // model exists first, whichever getter runs first.
            m_disabledFilter = new DisabledTagExclusionFilter(getTagListModel());
        }
        return m_disabledFilter;
    }

    /**
     * status bar
     *
     * @return JStatusBar
     */
    protected JStatusBar getStatusBar() {
        if (m_jStatusBar == null) {
            // The main block holds the status text and the sub-block holds the tag count.
            m_jStatusBar = new JStatusBar(new JStatusBarBlock(getStatusMessage()));
            m_jStatusBar.addSubBlock(new JStatusBarBlock(getTagsMessage()));
        }
        return m_jStatusBar;
    }

    /**
     * status message
     *
     * @return JLabel
     */    
    protected JLabel getStatusMessage() {
        if (m_statusMessage == null) {
            m_statusMessage = new JLabel();
        }
        return m_statusMessage;
    }

    /**
     * get the tag data store
     *
     * @return TagDataStore
     */

    protected TagDataStore getTagDataStore() {
        return m_tagDataStore;
    }

    /**
     * tag list
     *
     * @return TagList
     */
    protected TagList getTagList() {
        if (m_tagList == null) {
            // The list is backed by the filter, not by the raw model, so its indices count only
            // the tags the filter lets through.
            m_tagList = new TagList(getDisabledFilter());
        }
        return m_tagList;
    }

    /**
     * tag list model
     *
     * @return TagListModel
     */
    protected TagListModel getTagListModel() {
        if (m_tagListModel == null) {
            m_tagListModel = new TagListModel();
        }
        return m_tagListModel;
    }

    /**
     * tag message
     *
     * @return JLabel
     */
    protected JLabel getTagsMessage() {
        if (m_tagsMessage == null) {
            m_tagsMessage = new JLabel("   "); //$NON-NLS-1$
        }
        return m_tagsMessage;
    }

    /**
     * do when clone button is clicked
     *
     */
    protected void onClone() {
        // getSelectedIndex gives -1 when nothing is selected, so the action does nothing then.
        if (getTagList().getSelectedIndex() < 0) {
            return;
        }

        // Only the first selected tag is used. The tag's own factory supplies the editor, which is
        // opened in add mode with this tag passed in, whereas onEdit opens the same kind of editor
        // in edit mode.
        Tag tag = (Tag) getDisabledFilter().getElementAt(getTagList().getSelectedIndex());
        final TagEditor editor = tag.getFactory().createEditor();
        editor.getEditor(TagEditor.ADD_MODE, getTagDataStore(), TagDataStoreGUI.this, tag).setVisible(true);
    }

    /**
     * do when delete button is clicked
     *
     */
    protected void onDelete() {
        if (getTagList().getSelectedIndex() < 0) {
            return;
        }

        // All selected indices are captured before the dialog is shown, because deleting tags
        // changes the list.
        int[] indices = getTagList().getSelectedIndices();
        int result = GeneralGUIUtils.showConfirmSelectNo(GHMessages.TagDataStoreGUI_wishDeleteTagConfirm,
                GHMessages.TagDataStoreGUI_confirmDel, TagDataStoreGUI.this);

        String notDeleted = ""; //$NON-NLS-1$

        // Any result other than yes leaves the store untouched.
        if (result == JOptionPane.YES_OPTION) {
            // start from bottom to ensure the index values of the tags remain
            // the same
            for (int i = indices.length - 1; i >= 0; i--) {
                // For a selection of positions 1 and 4, position 4 is removed first and then 1.
                // Tags are removed by name, so each one is looked up through the filter just
                // before its removal.
                Tag tag = (Tag) getDisabledFilter().getElementAt(indices[i]);
                getTagDataStore().remove(tag.getName());
            }

            // Removing tags can shrink the selection, so the button states are recomputed.
            X_decorateToolBar();
        }

        if (notDeleted.length() > 0) {
            GeneralGUIUtils.showWarning(GHMessages.TagDataStoreGUI_notDeletedFollowingTags + notDeleted, TagDataStoreGUI.this);
        }
    }

    /**
     * do when edit button is clicked
     *
     */
    protected void onEdit() {
        if (getTagList().getSelectedIndex() < 0) {
            return;
        }

        Tag tag = (Tag) getDisabledFilter().getElementAt(getTagList().getSelectedIndex());
        final TagEditor editor = tag.getFactory().createEditor();
        editor.getEditor(TagEditor.EDIT_MODE, getTagDataStore(), TagDataStoreGUI.this, tag).setVisible(true);

    }

    /**
     * do when hidden button is clicked
     *
     */
    protected void onHiddenButton() {
        // The filter must be updated before counting, because the count below reads the filtered
        // size.
        getDisabledFilter().hideDisabledTags(m_jbHideDisabled.isSelected());
        if (getTagDataStore() == null) {
            return;
        }
        // The number hidden is the store size minus the filtered size. For example, 10 tags with 7
        // shown gives "3 hidden". Both calls need a store, so without one the count is skipped above.
        int hidden = getTagDataStore().size() - getDisabledFilter().getSize();
        if (hidden > 0) {
            // The pattern receives the total size as its first argument and the hidden count as
            // its second.
            getTagsMessage().setText(MessageFormat.format(GHMessages.TagDataStoreGUI_tagHidden, getTagDataStore().size(), hidden));
        } else {
            getTagsMessage().setText(GHMessages.TagDataStoreGUI_tags2 + getTagDataStore().size());
        }


    }

    /**
     * decorate the toolbar
     *
     */
    private void X_decorateToolBar() {
        // Delete needs at least one selected tag, while edit and clone need exactly one. With
        // three tags selected only delete stays enabled, and with none all three buttons are
        // disabled.
        final int[] items = getTagList().getSelectedIndices();
        final boolean enableDelete = (items.length > 0);
        final boolean enableEdit = (items.length == 1);
        final boolean enableClone = (items.length == 1);

        m_jbDelete.setEnabled(enableDelete);
        m_jbClone.setEnabled(enableClone);
        m_jbEdit.setEnabled(enableEdit);

    }

    /**
     * setup actions of the tool bar buttons.
     */
    private void X_setupActions() {
        // Every selection change, whether from the mouse, keys or code, refreshes the button
        // states.
        getTagList().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(final ListSelectionEvent e) {
                TagDataStoreGUI.this.X_decorateToolBar();
            }
        });

        // The three actions are shared by the toolbar buttons and the popup menu items, so both
        // run the same onEdit, onClone and onDelete code against the current list selection.
        m_editAction = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                TagDataStoreGUI.this.onEdit();
            }
        };

        m_cloneAction = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                TagDataStoreGUI.this.onClone();
            }
        };

        m_deleteAction = new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                TagDataStoreGUI.this.onDelete();
            }
        };

        getTagList().addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(final KeyEvent p_e) {
                // The release is consumed whatever the key is, so any later listener on the list
                // sees it as already consumed.
                p_e.consume();
                // The modifiers must equal the platform control mask exactly, so Ctrl+Shift+E does
                // not edit and Ctrl+Shift+L does not clone.
                if (p_e.getKeyCode() == KeyEvent.VK_E && p_e.getModifiers() == KeyUtils.getPortableControlMask()) {
                    onEdit();
                } else if (p_e.getKeyCode() == KeyEvent.VK_DELETE) {
                    onDelete();
                } else if (p_e.getKeyCode() == KeyEvent.VK_L && p_e.getModifiers() == KeyUtils.getPortableControlMask()) {
                    onClone();
                }
            }
        });

        getTagList().addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(final MouseEvent e) {
                // A double click edits whichever button was used, because the click count is
                // tested before the button.
                if (e.getClickCount() == 2) {
                    TagDataStoreGUI.this.m_editAction.actionPerformed(null);
                } else if (!SwingUtilities.isLeftMouseButton(e)) {
                    // A single non-left click first moves the selection to the row under the
                    // pointer, so the popup and its actions refer to that row.
                    getTagList().setSelectedIndex(getTagList().locationToIndex(e.getPoint()));
                    if (getTagList().getSelectedIndex() != -1) {
                        final Tag tag = (Tag) TagDataStoreGUI.this.getDisabledFilter().getElementAt(
                                TagDataStoreGUI.this.getTagList().getSelectedIndex());
                        final RightClickMenu popup = new RightClickMenu(tag);
                        // The menu is shown only if it holds items, and RightClickMenu adds none
                        // when no store is set.
                        if (popup.getSubElements() != null && popup.getSubElements().length > 0) {
                            popup.show(getTagList(), e.getX(), e.getY());
                        }
                    }
                }
            }
        });

        m_jbHideDisabled.addActionListener(new AbstractAction() {
            public void actionPerformed(final ActionEvent e) {
                // isSelected already reflects the new toggle state when this runs, so each click
                // turns hiding on or off.
                onHiddenButton();
            }
        });

        m_jbEdit.addActionListener(m_editAction);
        m_jbClone.addActionListener(m_cloneAction);
        m_jbDelete.addActionListener(m_deleteAction);

    }

    /**
     * setup the GUI
     *
     */
    private void X_setupGUI() {

        // The toolbar is built first because the content pane below adds m_toolBar, which stays
        // null until X_setupToolBar runs.
        X_setupToolBar();
        X_setupMenuBar();

        X_setupActions();
        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(m_toolBar, BorderLayout.NORTH);
        getContentPane().add(new JScrollPane(getTagList()), BorderLayout.CENTER);
        getContentPane().add(getStatusBar(), BorderLayout.SOUTH);

        // Runs once at the end so that edit, delete and clone start disabled while nothing is
        // selected.
        X_decorateToolBar();
    }

    /**
     * setup menu bar
     *
     */
    private void X_setupMenuBar() {
        // The menu bar and its two menus are built here and given an empty border.
        m_menuBar = new JMenuBar();
        m_fileMenu = new JMenu(GHMessages.TagDataStoreGUI_file);
        m_filterMenu = new JMenu(GHMessages.TagDataStoreGUI_filter);

        m_menuBar.add(m_fileMenu);
        m_menuBar.add(m_filterMenu);

        m_menuBar.setBorder(BorderFactory.createEmptyBorder());
    }

    /**
     * setup tool bar
     *
     */
    private void X_setupToolBar() {
        m_toolBar = new JToolBar();
        // The toolbar stays docked and uses rollover-style buttons.
        m_toolBar.setFloatable(false);
        m_toolBar.setRollover(true);

        m_jbAdd.setToolTipText(ADD_TOOLTIP);

        m_jbDelete.setToolTipText(DELETE_TOOLTIP);
        m_jbEdit.setToolTipText(EDIT_TOOLTIP);
        m_jbClone.setToolTipText(CLONE_TOOLTIP);
        m_jbImport.setToolTipText(IMPORT_TOOLTIP);
        m_jbHideDisabled.setToolTipText(HIDE_DISABLED_TOOLTIP);

        // The toolbar order is add, edit, delete and clone, then a separator before the
        // hide-disabled toggle.
        m_toolBar.add(m_jbAdd);

        m_toolBar.add(m_jbEdit);
        m_toolBar.add(m_jbDelete);
        m_toolBar.add(m_jbClone);

        m_toolBar.addSeparator();
        m_toolBar.add(m_jbHideDisabled);

        m_toolBar.setBorder(BorderFactory.createEtchedBorder());


    }

    /**
     * A new popup is built for each right click. Its items reuse the frame's shared actions, so
     * they act on the list selection rather than on the tag passed in.
     */
    private class RightClickMenu extends JPopupMenu {
        private final JMenuItem m_cloneItem = new JMenuItem(GHMessages.TagDataStoreGUI_clone,
                GeneralGUIUtils.getIcon(ICON_PATH + CLONE_ICON_NAME));
        private final JMenuItem m_deleteItem = new JMenuItem(GHMessages.TagDataStoreGUI_delete,
                ImageRegistry.getImage(SharedImages.DELETE));
        private final JMenuItem m_editItem = new JMenuItem(GHMessages.TagDataStoreGUI_edit,
                GeneralGUIUtils.getIcon(ICON_PATH + EDIT_ICON_NAME));

        public RightClickMenu(final Tag tag) {
            X_setupMenu(tag);
        }

        private void X_setupMenu(final Tag tag) {
            // Without a store no items are added, so the caller skips showing the menu.
            if (getTagDataStore() == null) {
                return;
            }

            // These shortcuts match the keys handled by the list's key listener, so the menu shows
            // the same bindings.
            m_editItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_E, KeyUtils.getPortableControlMask()));
            m_deleteItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_DELETE, 0));
            m_cloneItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyUtils.getPortableControlMask()));

            // Each mnemonic is the first character of its localized message.
            m_editItem.setMnemonic(GHMessages.TagDataStoreGUI_edit_mnemonic.charAt(0));
            m_deleteItem.setMnemonic(GHMessages.TagDataStoreGUI_delete_mnemonic.charAt(0));
            m_cloneItem.setMnemonic(GHMessages.TagDataStoreGUI_clone_mnemonic.charAt(0));

            m_editItem.addActionListener(m_editAction);
            m_deleteItem.addActionListener(m_deleteAction);
            m_cloneItem.addActionListener(m_cloneAction);

            // Only the delete and clone items are added to the popup.
            add(m_deleteItem);
            add(m_cloneItem);
        }
    }

    /**
     * Updates the tag count shown in the status bar.
     */
    public void tagDataChanged(TagDataStoreEvent event) {
        // Runs on every change event from the shown store and shows its full size, replacing any
        // hidden-count text set by onHiddenButton.
        getTagsMessage().setText(GHMessages.TagDataStoreGUI_tags3 + getTagDataStore().size());
    }

}
