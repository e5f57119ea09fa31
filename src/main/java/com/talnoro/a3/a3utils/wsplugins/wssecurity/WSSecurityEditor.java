/*
 * Provides a Swing panel for editing an ordered list of WS-Security actions and moving that list
 * in and out of a NodeProcessorExtension's Config. updateGUI fills a DefaultListModel from the
 * extension's saved state, the command bar and dialogs change that model, and applyChanges writes
 * it back in the same shape. Creating or editing an action opens a modal dialog whose editor is
 * built by the action type's WSSecurityActionUI and is given the actions that precede it. Copy and
 * paste go through the system clipboard with a custom DataFlavor. Names are kept unique, and a
 * rename is pushed into later signBody actions.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity;

import com.talnoro.a3.a3utils.nodeprocessing.NodeProcessorExtension;
import com.talnoro.a3.a3utils.wsplugins.WSEditorProperties;
import com.talnoro.a3.a3utils.wsplugins.WSPropertiesEditor;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.WSSecurityActionEditor;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.WSSecurityActionExtensionRegistry;
import com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.WSSecurityActionUI;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.problems.Problem;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.ObservableMap;
import com.talnoro.utils.UniqueNameGenerator;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.ButtonTitledPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.ImageRegistry;
import com.talnoro.utils.genericGUI.SharedImages;
import com.jidesoft.swing.JideSplitButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.FlavorEvent;
import java.awt.datatransfer.FlavorListener;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JToolBar;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.TransferHandler;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.commons.lang.StringUtils;

/**
 * Editor panel that is also the list's selection listener, so each finished selection change
 * refreshes the command bar buttons.
 */
public class WSSecurityEditor extends WSPropertiesEditor implements ListSelectionListener {
    
    /**
     * Master switch for the extension: its state is saved by applyChanges and gates the command
     * bar updates.
     */
    private JCheckBox m_jcbEnabled;
    /**
     * Content pane of the titled panel whose title is the enable checkbox; holds the command bar
     * and the list and is enabled or disabled as a whole.
     */
    private JComponent m_jpActionsForEditing;
    private JList<WSSecurityActionObject> m_jlActions;

    /**
     * Looks up the available action types and, for each type, the UI that supplies its display
     * name, icon and editor.
     */
    private final WSSecurityActionExtensionRegistry m_wsSecurityActionRegistry = new WSSecurityActionExtensionRegistry();

    /**
     * Split button whose main action is the last used action type, and whose menu holds one item
     * per registered type.
     */
    private JideSplitButton m_actionSplitButton;
    private JButton m_editButton;
    private JButton m_moveUpButton;
    private JButton m_moveDownButton;
    private JButton m_copyButton;
    private JButton m_pasteButton;
    private JButton m_deleteButton;

    /**
     * System clipboard, obtained lazily by X_createClipboard; it must be set before
     * X_updatePasteButtonState runs, because that method reads it without a null check.
     */
    private Clipboard m_clipboard = null;
    /**
     * Refreshes the paste button when clipboard contents change; it is attached only while the
     * panel has an ancestor, through setupWindowListener.
     */
    private FlavorListener m_flavorListener = null;

    /**
     * Ordered list of actions shown by m_jlActions; its order is the order written by
     * applyChanges.
     */
    private final DefaultListModel<WSSecurityActionObject> m_securityActionsListModel = new DefaultListModel<WSSecurityActionObject>();
    
    public WSSecurityEditor(final WSEditorProperties editorProperties) {
        super(editorProperties);
        
        // Runs before the panel is built, so the clipboard is ready for the paste-state checks
        // made during X_initialise and at the end of the constructor.
        X_createClipboard();
        
        X_buildPanel();
        X_initialise(editorProperties);
        X_addListeners();
        
        X_updateCommandBarButtonStates(); // in case the model already has items in it
        X_updatePasteButtonState(); // this will enable/disable this button up-front
    }

    @Override
    public String getDisplayName() {
        return GHMessages.WSSecurityEditor_wsSecurity;
    }
    
    @Override
    public String getDisplayDescription() {
        return GHMessages.WSSecurityEditor_wsSecurityDescript;
    }
    
    @Override
    protected void updateGUI(NodeProcessorExtension config) {
        // Setting the checkbox fires its change listener, which calls X_updatePanel and enables or
        // disables the editing area to match.
        m_jcbEnabled.setSelected(config.isEnabled());

        // The model is rebuilt from scratch on each call, so repeated updates do not add
        // duplicates.
        m_securityActionsListModel.clear();
        Config rootConfig = config.saveState();
        // Each direct child of the saved root is one action, read in order: its "name" and "type"
        // strings, plus its first child as the action's own state.
        Iterator<Config> wsExtConfigs = rootConfig.getChildren().iterator();
        while (wsExtConfigs.hasNext()) {
            Config wsExtConfig = wsExtConfigs.next();

            String name = wsExtConfig.getString("name"); //$NON-NLS-1$
            String type = wsExtConfig.getString("type"); //$NON-NLS-1$
            Config child = null;
            Iterator<Config> childIterator = wsExtConfig.getChildren().iterator();
            // An action entry with no child config gets a null state; any children after the first
            // are ignored.
            if(childIterator.hasNext()) {
                child = childIterator.next(); 
            }
            WSSecurityActionObject object = new WSSecurityActionObject(name, type, child);
            m_securityActionsListModel.addElement(object);
        }
    }
    
    @Override
    protected void applyChanges(NodeProcessorExtension config) {
        // Writes the enabled flag and then the whole action list, so the extension ends up holding
        // exactly the list as it is shown.
        config.setEnabled(m_jcbEnabled.isSelected());
        
        Config rootConfig = new SimpleXMLConfig();
        int size = m_securityActionsListModel.getSize();
        for (int i = 0; i < size; i++) {

            WSSecurityActionObject object = m_securityActionsListModel.get(i);

            // Wraps each action in the same name/type/child layout that updateGUI reads, so saving
            // and then loading keeps the names, types and order.
            Config objectConfig = new SimpleXMLConfig();            
            objectConfig.set("name", object.getName()); //$NON-NLS-1$
            objectConfig.set("type", object.getType()); //$NON-NLS-1$
            objectConfig.addChild(object.saveState());

            rootConfig.addChild(objectConfig);
        }
        // The rebuilt root replaces the extension's action state through restoreState; actions
        // deleted in the UI are simply absent from it.
        config.restoreState(rootConfig);
    }

    /**
     * {@inheritDoc}
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(final ListSelectionEvent e) {
        // Ignores the intermediate events fired while a selection is being dragged, so the buttons
        // update once per finished change.
        if (!e.getValueIsAdjusting()) {
            X_updateCommandBarButtonStates();
        }
    }
    
    private void X_buildPanel() {
        this.setLayout(new BorderLayout());
        this.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        
        m_jcbEnabled = new JCheckBox(GHMessages.WSSecurityEditor_enable, false);
        m_jcbEnabled.setToolTipText(GHMessages.WSSecurityEditor_enableWsExtDescript);
        // Runs on any change to the checkbox, including setSelected calls made by code, so the
        // panel's enabled state always follows the checkbox.
        m_jcbEnabled.addChangeListener(new ChangeListener() {
            /**
             * {@inheritDoc}
             * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
             */
            @Override
            public void stateChanged(ChangeEvent e) {
                X_updatePanel();
            }
        });
        
        ButtonTitledPanel panel = new ButtonTitledPanel(m_jcbEnabled);
        m_jpActionsForEditing = panel.getContentPane();
        
        m_jpActionsForEditing.setLayout(new BorderLayout());

        // The content pane and the list each get their own handler; only the list's handler
        // imports, while the pane's falls back to default TransferHandler behaviour.
        m_jpActionsForEditing.setTransferHandler(new WSSecurityActionTransferHandler());

        JToolBar commandBar = new JToolBar();
        commandBar.setFloatable(false);
        // Must run before the list is created, because it creates the buttons that
        // X_updateCommandBarButtonStates touches.
        X_populateCommandBar(commandBar);
        
        m_jlActions = new JList<WSSecurityActionObject>(m_securityActionsListModel);

        // Multiple selection is allowed for delete; edit, move and copy are enabled only when
        // exactly one row is selected.
        m_jlActions.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        m_jlActions.setTransferHandler(new WSSecurityActionTransferHandler());
        m_jlActions.setCellRenderer(new WSSecurityActionObjectListRenderer());
        
        m_jpActionsForEditing.add(commandBar, BorderLayout.NORTH);
        m_jpActionsForEditing.add(new JScrollPane(m_jlActions), BorderLayout.CENTER);
        
        panel.add(m_jpActionsForEditing, BorderLayout.CENTER);
        this.add(panel, BorderLayout.CENTER);
        
    }
    
    private void X_initialise(final WSEditorProperties editorProperties) {
        // The checkbox can be toggled at all only when the editor properties say the plugin is
        // enabled by default.
        m_jcbEnabled.setEnabled(editorProperties.isPluginEnabledByDefault());
        // Selects the first action when the model already holds items, so the edit and copy
        // buttons start out usable.
        if (m_securityActionsListModel.size() > 0) {
            m_jlActions.setSelectedIndex(0);
        }
        
        // this will set the state of everything else on the panel
        X_updatePanel();
    }
    
    private void X_updatePanel() {
        // Enables or disables every component in the editing area to match the checkbox; the
        // button-state updates after it then refine the individual buttons when the extension is
        // on.
        GeneralGUIUtils.setEnabled(m_jpActionsForEditing, m_jcbEnabled.isSelected());
        
        X_updateCommandBarButtonStates();
        
        X_updatePasteButtonState();
    }
    
    private void X_addListeners() {
        m_jlActions.addListSelectionListener(this);
       
        // A left double-click on a row triggers the edit button, so it opens the same dialog as
        // clicking that button.
        m_jlActions.addMouseListener(new MouseAdapter() {
          @Override
        public void mouseClicked(MouseEvent e) {
            super.mouseClicked(e);
            if (SwingUtilities.isLeftMouseButton(e) && e.getClickCount() == 2) {
                m_editButton.doClick();
            }
        }
        });

        // An ActionListener fires only when the user clicks the checkbox, not on setSelected, so
        // code that sets the checkbox elsewhere calls fireChangeEvent itself.
        m_jcbEnabled.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                WSSecurityEditor.this.fireChangeEvent();
            }
        });
    }
    
    private void X_populateCommandBar(JToolBar commandBar) {
        // Placeholder action with a no-op handler; it is replaced below by the first registered
        // action type if the registry has any.
        m_actionSplitButton = new JideSplitButton(new AbstractAction("New", GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/security.png")) { //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            @Override
            public void actionPerformed(ActionEvent e) {}

        }
        );
        
        // Counts the menu items added so far, so that only the first action type becomes the split
        // button's initial default action.
        int newButtons = 0;
        Iterable<String> transformationTypes = m_wsSecurityActionRegistry.getSecurityActionTypes();
        Iterator<String> iterator = transformationTypes.iterator();
        while (iterator.hasNext()) {
            String transformationType = iterator.next();
            WSSecurityActionUI transformationUI = m_wsSecurityActionRegistry.getWSSecurityUI(transformationType);
            
            // One shared action object per type backs both the menu item and, once it has been
            // used, the split button's main face.
            NewWSSecurityAction newAction = new NewWSSecurityAction(transformationType, transformationUI);
            if (newButtons == 0) {
                m_actionSplitButton.setAction(newAction);
            }
            
            JMenuItem button = new JMenuItem(newAction);
            button.setToolTipText(MessageFormat.format(GHMessages.WSSecurityEditor_createNew, transformationUI.getDisplayName())); 
            
            m_actionSplitButton.add(button);
            
            newButtons++;
        }
        
        commandBar.add(m_actionSplitButton);
        
        commandBar.addSeparator();
        
        m_editButton = new JButton(GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/edit.png")); //$NON-NLS-1$ //$NON-NLS-2$
        m_editButton.setToolTipText(GHMessages.WSSecurityEditor_viewEditAction);
        m_editButton.addActionListener(new ActionListener() {
        @Override
			public void actionPerformed(ActionEvent e) {
                // The button is enabled only for a single selection, so the selected index and
                // value refer to the same action.
                int selectedIndex = m_jlActions.getSelectedIndex();
                WSSecurityActionObject selectedValue = m_jlActions.getSelectedValue();
                WSSecurityActionUI transformationUI = m_wsSecurityActionRegistry.getWSSecurityUI(selectedValue.getType());
                // The dialog is given the actions before the selected one, so the type editor sees
                // only the actions that come earlier in the list.
                WSSecurityActionEditorDialog dialog = new WSSecurityActionEditorDialog(WSSecurityEditor.this, 
                        transformationUI, 
                        getEditorProperties().getTagDataStore(),
                        getEditorProperties().getContextInfo(),
                        selectedValue,
                        X_getPrecedingObjects(selectedIndex));
                dialog.pack();
                GeneralGUIUtils.centreOnParent(dialog, WSSecurityEditor.this);
                dialog.setVisible(true);
                
                // The name, the state and the uniqueness suffix are all applied before
                // X_updateSignatureConfigs runs. The rename seen by later actions is therefore
                // oldName to the suffixed name X_makeNameUnique may produce.
                if (!dialog.wasCancelled()) {
                    // Reads the name and state before changing the object, so that oldName still
                    // holds the name from before the edit.
                    String newName =dialog.getTName();
                    String oldName = selectedValue.getName();
                    Config config = dialog.saveState();
                    selectedValue.setName(newName);
                    selectedValue.restoreState(config);
                    
                    //make sure the name is unique
                    newName = X_makeNameUnique(selectedValue, config);
                                        
                    if(!StringUtils.equals(oldName, newName)) {
                        X_updateSignatureConfigs(oldName, newName, selectedIndex);    
                    }            
                    
                    // Resetting the element makes the list model fire a change event for that row,
                    // so the renderer shows the new name; the selection is then restored.
                    m_securityActionsListModel.setElementAt(selectedValue, selectedIndex);
                    m_jlActions.setSelectedIndex(selectedIndex);
                    fireChangeEvent();
                }
            }
        });
        commandBar.add(m_editButton);
        
        m_moveUpButton = new JButton(GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/up.png")); //$NON-NLS-1$ //$NON-NLS-2$
        m_moveUpButton.setToolTipText(GHMessages.WSSecurityEditor_moveUp);
        m_moveUpButton.addActionListener(new ActionListener() {
        @Override
			public void actionPerformed(ActionEvent e) {
                // Enabled only when a single row above the top is selected; for example, index 2
                // is removed and reinserted at 1, and the selection follows it.
                int selectedIndex = m_jlActions.getSelectedIndex();
                WSSecurityActionObject selectedValue = m_jlActions.getSelectedValue();
                m_securityActionsListModel.remove(selectedIndex);
                selectedIndex--;
                m_securityActionsListModel.add(selectedIndex, selectedValue);
                
                m_jlActions.setSelectedIndex(selectedIndex);
                
                fireChangeEvent();
            }
        });
        commandBar.add(m_moveUpButton);
        
        m_moveDownButton = new JButton(GeneralGUIUtils.getIcon("com.talnoro.a3", "com/talnoro/a3/a3utils/wsplugins/wssecurity/securityactions/down.png")); //$NON-NLS-1$ //$NON-NLS-2$
        m_moveDownButton.setToolTipText(GHMessages.WSSecurityEditor_moveDown);
        m_moveDownButton.addActionListener(new ActionListener() {
        @Override
			public void actionPerformed(ActionEvent e) {
                // Enabled only when the selected row is not the last; for example, in a list of 4,
                // index 1 is removed and reinserted at 2.
                int selectedIndex = m_jlActions.getSelectedIndex();
                WSSecurityActionObject selectedValue = m_jlActions.getSelectedValue();
                m_securityActionsListModel.remove(selectedIndex);
                selectedIndex++;
                m_securityActionsListModel.add(selectedIndex, selectedValue);
                
                m_jlActions.setSelectedIndex(selectedIndex);
                    
                fireChangeEvent();
            }
        });
        commandBar.add(m_moveDownButton);
        
        commandBar.addSeparator();
        
        m_copyButton = new JButton(ImageRegistry.getImage(SharedImages.COPY));
        m_copyButton.setToolTipText(GHMessages.WSSecurityEditor_copyOtherMsg);
        m_copyButton.addActionListener(new ActionListener() {
        @Override
			public void actionPerformed(ActionEvent e) {
                // Redirecting the event source to the list makes the standard copy action use the
                // list's transfer handler, which wraps the selected action; the paste button is
                // then refreshed at once.
                e.setSource(m_jlActions);
                TransferHandler.getCopyAction().actionPerformed(e);
                X_updatePasteButtonState();
            }
        });
        commandBar.add(m_copyButton);
        
        m_pasteButton = new JButton(ImageRegistry.getImage(SharedImages.PASTE));
        m_pasteButton.setToolTipText(GHMessages.WSSecurityEditor_pasteOtherMsg);
        m_pasteButton.addActionListener(new ActionListener() {
        @Override
			public void actionPerformed(ActionEvent e) {
                // The standard paste action calls the list handler's importData, which appends a
                // renamed copy; the extension is switched on, since pasting an action into it
                // implies using it.
                e.setSource(m_jlActions);
                TransferHandler.getPasteAction().actionPerformed(e);
                if (!m_jcbEnabled.isSelected()) {
                    m_jcbEnabled.setSelected(true);
                }
                fireChangeEvent();
            }
        });
        commandBar.add(m_pasteButton);
        
        m_deleteButton = new JButton(ImageRegistry.getImage(SharedImages.DELETE));
        m_deleteButton.setToolTipText(GHMessages.WSSecurityEditor_removeActionDescript);
        m_deleteButton.addActionListener(new ActionListener() {
        @Override
			public void actionPerformed(ActionEvent e) {
                // The list returns an array that is empty, not null, when nothing is selected;
                // either case leaves the list unchanged.
                int [] selectedIndices = m_jlActions.getSelectedIndices();
                if (selectedIndices == null || selectedIndices.length < 1) {
                    return;
                }
                // Removes from the highest index down so the lower indices stay valid; for
                // example, selected [1,3] in a list of 5 removes 3 and then 1.
                for ( int i = selectedIndices.length - 1 ; i > -1 ; i-- ) {
                    m_securityActionsListModel.remove(selectedIndices[i]);
                }
                // Reselects at the first removed position if it still exists, otherwise the new
                // last row; for example, removing [3,4] from 5 leaves size 3, so index 2 is
                // selected.
                int firstSelection = selectedIndices[0];
                if ( firstSelection < m_securityActionsListModel.size() ) {
                    m_jlActions.setSelectedIndex(firstSelection);
                }
                else if (m_securityActionsListModel.size() > 0) {
                    m_jlActions.setSelectedIndex(m_securityActionsListModel.size() -1);
                }
                fireChangeEvent();
            }
        });
        commandBar.add(m_deleteButton);

    }
    
    /**
     * Only actions after index are scanned, because those are the ones whose editors were given
     * the renamed action among their preceding objects.
     */
    protected void X_updateSignatureConfigs(String oldName, String newName, int index) {
        for(int i = index + 1; i < m_securityActionsListModel.getSize(); i++) {
            Object element = m_securityActionsListModel.getElementAt(i);
            if(element == null || !(element instanceof WSSecurityActionObject)) {
                continue;
            }
            
            WSSecurityActionObject value = (WSSecurityActionObject) element;
            // Only signBody actions are updated; their state is expected to hold
            // targets/tokens/token entries whose "name" refers to an earlier action.
            if(!StringUtils.equals(value.getType(), "signBody")) { //$NON-NLS-1$
                continue;
            }

            // The new name is written into the Config returned by saveState; actions that lack the
            // targets or tokens child are skipped.
            Config config = value.saveState();
            config = config.getChild("targets"); //$NON-NLS-1$
            if(config == null) {
                continue;
            }
            
            config = config.getChild("tokens"); //$NON-NLS-1$
            if(config == null) {
                continue;
            }
            
            Iterator<Config> tokensIter = config.getChildrenCalled("token").iterator(); //$NON-NLS-1$
            while (tokensIter.hasNext()) {
                config = tokensIter.next();
                // A token with no "name" gives null, which never equals a non-null oldName, so
                // such tokens are left unchanged.
                String name = config.getString("name", null); //$NON-NLS-1$
                if(!StringUtils.equals(name, oldName)) {
                    continue;
                }
                config.set("name", newName); //$NON-NLS-1$
            }
        }
    }

    private void X_updateCommandBarButtonStates() {
        // When the extension is off, the buttons are left as they are and the whole editing area
        // stays disabled by X_updatePanel.
        if (m_jcbEnabled.isSelected()) {
            int selectedIndex = m_jlActions.getSelectedIndex();
            // Delete needs any selection (selectedIndex is -1 only when nothing is selected),
            // while edit, move and copy need exactly one row; move down also needs the row not to
            // be last, for example index 2 of 3 disables it.
            int selectedCount = ( m_jlActions.getSelectedIndices() == null ? 0 : m_jlActions.getSelectedIndices().length );
            m_editButton.setEnabled(selectedCount == 1);
            m_moveUpButton.setEnabled(selectedCount == 1 && selectedIndex > 0);
            m_moveDownButton.setEnabled(selectedCount == 1 && selectedIndex < m_securityActionsListModel.getSize() -1);
            m_copyButton.setEnabled(selectedCount == 1);
            m_deleteButton.setEnabled(selectedIndex != -1);
        }
    }
        
    private void X_updatePasteButtonState() {
        // Paste is enabled only while the clipboard currently offers the action flavor, and only
        // when the extension is switched on.
        if (m_jcbEnabled.isSelected()) {
            m_pasteButton.setEnabled(m_clipboard.isDataFlavorAvailable(s_wsSecurityActionObjectDataFlavor));
        }
    }

    private Clipboard X_createClipboard() {
        // Created once; later calls return the same clipboard, so the flavor listener and the
        // ancestor listener are registered only a single time.
        if (m_clipboard == null) {
            m_clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
            m_flavorListener = new FlavorListener() {
                @Override
				public void flavorsChanged(final FlavorEvent e) {
                    X_updatePasteButtonState();
                }
            };
            setupWindowListener();
        }
        return m_clipboard;
    }

    private void setupWindowListener() {
        // only listen to the clipboard while this component is in a window
        addAncestorListener(new AncestorListener() {
        @Override
			public void ancestorAdded(AncestorEvent event) {
                // Checks the clipboard's current listeners first, so repeated ancestor events
                // never attach the same listener twice.
                if (m_clipboard == null || m_flavorListener == null) {
                    return;
                }
                
                FlavorListener[] listeners = m_clipboard.getFlavorListeners();
                for (FlavorListener listener : listeners) {
                    if (listener == m_flavorListener) {
                        // already attached
                        return;
                    }
                }
                m_clipboard.addFlavorListener(m_flavorListener);
            }

            @Override
			public void ancestorMoved(AncestorEvent event) {
            // nothing to do
            }
            
            @Override
			public void ancestorRemoved(AncestorEvent event) {
                // m_flavorListener is kept after removal, so a later ancestorAdded reattaches it.
                if (m_clipboard == null || m_flavorListener == null) {
                    return;
                }
                m_clipboard.removeFlavorListener(m_flavorListener);
            }

        });
    }
    
    private class NewWSSecurityAction extends AbstractAction {
        
        private final WSSecurityActionUI m_wsSecurityActionUI;
        private final String m_securityActionType;
        
        public NewWSSecurityAction(final String wsSecurityActionType, final WSSecurityActionUI wsSecurityActionUI) {
            // The menu item and the split button show the type's display name and the icon from
            // its activator ID and icon path.
            super(wsSecurityActionUI.getDisplayName(),
                    GeneralGUIUtils.getIcon(wsSecurityActionUI.getActivatorID(), wsSecurityActionUI.getIconPath()));
            m_securityActionType = wsSecurityActionType;
            m_wsSecurityActionUI = wsSecurityActionUI;
        }

        
        @Override
        public void actionPerformed(final ActionEvent e) {
            // A new action has no model object, so the dialog starts from the editor's defaults;
            // every existing action counts as preceding it, since it is appended at the end.
            WSSecurityActionEditorDialog dialog = new WSSecurityActionEditorDialog(
                    WSSecurityEditor.this,
                    m_wsSecurityActionUI,
                    getEditorProperties().getTagDataStore(),
                    getEditorProperties().getContextInfo(),
                    null,
                    X_getPrecedingObjects(m_securityActionsListModel.size()));
            dialog.pack();
            dialog.setLocationRelativeTo(WSSecurityEditor.this);
            dialog.setVisible(true);
            
            if (!dialog.wasCancelled()) {
                String name = dialog.getTName();
                
                Config config = dialog.saveState();
                
                // The object is not yet in the model, so every existing name counts as taken when
                // X_makeNameUnique picks the name.
                WSSecurityActionObject object = new WSSecurityActionObject(name, m_securityActionType, config);
                //make sure the name is unique                
                name = X_makeNameUnique(object, config);
                                
                m_securityActionsListModel.addElement(object);
                            
                // The new action goes at the end and is selected; the selection listener then
                // refreshes the buttons.
                m_jlActions.setSelectedIndex(m_securityActionsListModel.size() - 1);
                // adding an action always enables the extension
                if (!m_jcbEnabled.isSelected()) {
                    m_jcbEnabled.setSelected(true);
                }
                fireChangeEvent();
            }
            // Runs whether or not the dialog was cancelled, so the split button's main face
            // becomes the type the user last picked.
            m_actionSplitButton.setAction(this);
         }
     }

    /**
     * This method will make sure that the name of the passed in 
     * WSSecurityActionObject is unique by checking its name against 
     * the other WSSecurityActionObjects in the list, and writes the
     * resulting name into both the object and the given config.
     */
    private String X_makeNameUnique(WSSecurityActionObject actionObject,
            Config config) {        
        // Compares by identity rather than equality, so an object already in the list does not
        // clash with its own current name.
        HashSet<String> names = new HashSet<String>();
        for (Enumeration<?> objects = m_securityActionsListModel.elements(); objects.hasMoreElements();) {
            WSSecurityActionObject obj = (WSSecurityActionObject) objects.nextElement();
            if(obj != actionObject) {
                names.add(obj.getName());
            }
        }
        // Produces a name not in the set, using an index in parentheses when the requested name is
        // taken; both the object and its config are then given it, so they stay in step.
        String uniqueName = UniqueNameGenerator.generateIndexed(actionObject.getName(), names, '(', ')');
        
        actionObject.setName(uniqueName);        
        config.set("name", uniqueName); //$NON-NLS-1$
        
        return uniqueName;
    }
    
    public class WSSecurityActionTransferHandler extends TransferHandler {
    
        /**
         * {@inheritDoc}
         * @see javax.swing.TransferHandler#getSourceActions(javax.swing.JComponent)
         */
        @Override
        public int getSourceActions(JComponent c) {
            // Only copying is offered as a source action, so moving rows by dragging is never
            // exported.
            return TransferHandler.COPY;
        }
        
        @Override
        protected Transferable createTransferable(final JComponent c) {
            // Only the lead selected value is wrapped, even when several rows are selected; with
            // no selection nothing is exported.
            WSSecurityActionObject selectedValue = m_jlActions.getSelectedValue();
            if (selectedValue == null) {
                return null;
            }
            
            return new WSSecurityActionObjectTransferable(selectedValue);
        }
        
        /**
         * {@inheritDoc}
         * @see javax.swing.TransferHandler#canImport(javax.swing.JComponent, java.awt.datatransfer.DataFlavor[])
         */
        @Override
        public boolean canImport(JComponent comp, DataFlavor[] transferFlavors) {
            // Accepts any JList regardless of the offered flavors; a wrong flavor is only caught
            // when importData tries to read it.
            if (comp instanceof JList) {
                return true;
            }
            return super.canImport(comp, transferFlavors);
        }
        
        /**
         * @see javax.swing.TransferHandler#importData(javax.swing.JComponent, Transferable)
         */
        @Override
        public boolean importData(JComponent comp, Transferable t) {
            if (comp instanceof JList) {
                try {
                    WSSecurityActionObject transferData = (WSSecurityActionObject) t.getTransferData(s_wsSecurityActionObjectDataFlavor);
                    // Appends a fresh copy with a unique name rather than the clipboard object
                    // itself, so the pasted action does not share state with its source.
                    m_securityActionsListModel.addElement(createFromWSSecurityActionObject(transferData));
                    m_jlActions.setSelectedIndex(m_securityActionsListModel.getSize() - 1);
                    return true;
                } catch (Exception e) {
                    // If reading or adding fails, the stack trace is printed and the default
                    // TransferHandler import is tried instead.
                    e.printStackTrace();
                }
            }
            return super.importData(comp, t);
        }

    }
    
    /**
     * A DataFlavor for transferring WSSecurityActionObjects around within
     * the application.
     */
    public static DataFlavor s_wsSecurityActionObjectDataFlavor = new DataFlavor(WSSecurityActionObject.class,
            GHMessages.WSSecurityEditor_wsActionObj);
    
    /**
     * This class wraps the transferable of a selected WSSecurityActionObject as it's the only one that's supported
     * 
     */
    public class WSSecurityActionObjectTransferable implements Transferable {

        private final WSSecurityActionObject m_selectedValue;
        
        public WSSecurityActionObjectTransferable(WSSecurityActionObject selectedValue) {
           m_selectedValue = selectedValue;
        }        
        /**
         * {@inheritDoc}
         * @see java.awt.datatransfer.Transferable#getTransferData(java.awt.datatransfer.DataFlavor)
         */
        @Override
        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
            // Rejects any flavor other than the action flavor with the standard
            // UnsupportedFlavorException.
            if (!isDataFlavorSupported(flavor)) {
                throw new UnsupportedFlavorException(flavor);
            }
            // Returns the wrapped object itself; importData turns it into a renamed copy before
            // adding it.
            return m_selectedValue;
        }

        
        /**
         * {@inheritDoc}
         * @see java.awt.datatransfer.Transferable#getTransferDataFlavors()
         */
        @Override
        public DataFlavor[] getTransferDataFlavors() {
            return new DataFlavor[] { s_wsSecurityActionObjectDataFlavor };
        }

        
        /**
         * {@inheritDoc}
         * @see java.awt.datatransfer.Transferable#isDataFlavorSupported(java.awt.datatransfer.DataFlavor)
         */
        @Override
        public boolean isDataFlavorSupported(DataFlavor flavor) {
            return s_wsSecurityActionObjectDataFlavor.equals(flavor);
        }
        
    } // end WSSecurityActionObjectTransferable class
    

    /**
     * This class renders the @link com.talnoro.a3.a3utils.wsplugins.wssecurity.WSSecurityActionObject
     * in the JList of WSSecurityActionObjects
     *
     */
    private class WSSecurityActionObjectListRenderer extends DefaultListCellRenderer {

        /**
         * {@inheritDoc}
         * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent(JList<? extends Object> list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus) {
            // The name is passed to the default renderer as the value, so the label text is the
            // action's name, and the icon is then set from the UI registered for its type.
            WSSecurityActionObject wsObject = null;
            if (value instanceof WSSecurityActionObject) {
                wsObject = (WSSecurityActionObject) value;
                value = wsObject.getName();
            }
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if(wsObject != null) {
                WSSecurityActionUI wsUI = m_wsSecurityActionRegistry.getWSSecurityUI(wsObject.getType());
                // Assumes the registry has a UI for every stored type; the icon comes from that
                // UI's activator ID and icon path.
                setIcon(GeneralGUIUtils.getIcon(wsUI.getActivatorID(), wsUI.getIconPath()));
            }
            return this;
        }
        
    } // end WSSecurityActionObjectListRenderer class
    
    /**
     * A dialog for creating or editing a WSSecurityActionObject
     * 
     */
    private static class WSSecurityActionEditorDialog extends GHGenericDialog {
        private final WSSecurityActionUI m_wsSecurityActionUI;
        /**
         * Created in X_build during construction, so saveState and getTName can always reach it
         * after the constructor returns.
         */
        private WSSecurityActionEditor m_createEditor;
        private final TagDataStore m_tagDataStore;
        private final WSSecurityActionObject m_modelObject;
        private final ObservableMap m_contextInfo;
        private final List<WSSecurityActionObject> m_precedingObjects;
        
        public WSSecurityActionEditorDialog(JComponent parent, 
                WSSecurityActionUI wsSecurityActionUI, 
                TagDataStore tagDataStore, 
                ObservableMap contextInfo, 
                WSSecurityActionObject modelObject, 
                List<WSSecurityActionObject> precedingObjects) {
            // The dialog's owner is the window that holds the parent panel, and it is created
            // modal, so setVisible in the callers blocks until the dialog closes.
            super(SwingUtilities.getWindowAncestor(parent), wsSecurityActionUI.getDialogTitle(), 0, true);
            m_wsSecurityActionUI = wsSecurityActionUI;
            m_tagDataStore = tagDataStore;
            m_contextInfo = contextInfo;
            m_modelObject = modelObject;
            m_precedingObjects = precedingObjects;
            
            X_build();
        }

        /**
         * Delegates to the type editor; callers read it only after the dialog closes and only when
         * it was not cancelled.
         */
        public Config saveState() {
            return m_createEditor.saveState();
        }
        
        public String getTName() {
            // Falls back to the "none specified" message when the editor returns no state or its
            // state has no "name" entry.
            String name = GHMessages.WSSecurityEditor_noneSpecified;
            Config config = m_createEditor.saveState();
            if (config != null) {
                name = config.getString("name", name); //$NON-NLS-1$
            }
            return name;
        }
        
        private void X_build() {
            BannerPanel bannerPanel = new BannerPanel();
            bannerPanel.setTitle(m_wsSecurityActionUI.getDisplayName());
            bannerPanel.setSubtitle(m_wsSecurityActionUI.getDisplayDescription());
            bannerPanel.setIcon(GeneralGUIUtils.getIcon(m_wsSecurityActionUI.getActivatorID(), m_wsSecurityActionUI.getIconPath()));
            
            // The type UI builds the editor with the tag data store, context info and the
            // preceding actions, which it may use to offer references to earlier actions.
            m_createEditor = m_wsSecurityActionUI.createEditor(m_tagDataStore, m_contextInfo, m_precedingObjects);
            
            // When editing, the editor is seeded with the action's saved state; when creating, the
            // editor keeps its defaults.
            if (m_modelObject != null) {
                m_createEditor.restoreState(m_modelObject.saveState());
            }
                        
            getContentPane().add(bannerPanel, BorderLayout.NORTH);
            getContentPane().add(m_createEditor.getEditor(), BorderLayout.CENTER);
        }
        
        
        @Override
        protected void onOK() {
            // validate the editor, and only continue if there are no problems 
            ProblemsModel model = m_createEditor.validateEditor();
            // A non-null problems model means validation failed: the errors are shown and the
            // dialog stays open, so wasCancelled stays false only for a valid edit.
            if (model != null) {
                // show a message - can't exit
                X_showProblems(model);
            } else {
                super.onOK();
            }
        }
        
        private void X_showProblems(ProblemsModel model) {
            StringBuffer sb = new StringBuffer(GHMessages.WSSecurityEditor_errorOccured);
            for (Problem problem : model.getAllProblems()) {
                // Each problem becomes one indented line of the form "type: report".
                sb.append("   ").append(problem.getTypeDescription()).append(": ").append(problem.getReport()).append('\n'); //$NON-NLS-1$ //$NON-NLS-2$
            }
            
            JOptionPane.showMessageDialog(this, sb.toString(), GHMessages.WSSecurityEditor_samlAssertEditErro, JOptionPane.ERROR_MESSAGE);
        }
    } // end WSSecurityActionEditorDialog class   
    
    /**
     * Get the objects before the index given
     */
    private List<WSSecurityActionObject> X_getPrecedingObjects(int toIndex) {
        // Copies elements 0 to toIndex - 1 into a new list; toIndex 0 gives an empty list, and
        // toIndex equal to the size gives every action.
        ArrayList<WSSecurityActionObject> objects = new ArrayList<WSSecurityActionObject>();
        for (int i=0; i < toIndex; i++) {
            WSSecurityActionObject actionObject = m_securityActionsListModel.getElementAt(i);
            objects.add(actionObject);
        }
        return objects;
    }
    
    
    /**
     * Create a new WSSecurityActionObject from an existing object
     */
    public WSSecurityActionObject createFromWSSecurityActionObject(WSSecurityActionObject createFrom) {
        // createNew makes an empty config of the same kind, and copyTo fills it from the source's
        // state, so the copy gets its own config rather than the source's.
        Config config = createFrom.saveState().createNew();
        createFrom.saveState().copyTo(config);
        
        WSSecurityActionObject object = new WSSecurityActionObject(createFrom.getName(), createFrom.getType(), config);
        
        //make sure the name is unique
        X_makeNameUnique(object, config);
        
        return object;
    }

    
}
