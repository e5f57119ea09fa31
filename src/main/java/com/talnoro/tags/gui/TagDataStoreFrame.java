/*
 * Shows the tags of a store in a panel, either in a standalone frame or in a dialog used to pick
 * tags. The static selectTags methods build a dialog around a filtered panel, wait for the user,
 * read the selection, and always dispose the panel. The frame constructor shows name, description
 * and default value columns. Alt+O and Escape close the frame through the normal window-closing
 * path. The overridden dispose releases the panel before the frame.
 */
package com.talnoro.tags.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.interactiveguides.guideaccessibles.RegistrationContextRootPanel;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;
import com.talnoro.user.ConfigurationStore;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

/**
 * A frame which displays the tags defined in a particular TagDataStore
 */
public class TagDataStoreFrame extends JFrame {

    /**
     * Built once in the constructor and disposed in dispose.
     */
    private final TagDataStorePanel panel;

    /**
     * Pick some tags
     * @param tagDataStore tag data store
     * @param parent frame
     * @param bannerBuilder optional banner
     * @param selectedTagNames tags to be selected
     * @param includedTypes filters
     * @return list of selected tags
     */
    public static List<Tag> selectTags(final TagDataStore tagDataStore, final Component parent, final BannerPanel.BannerBuilder bannerBuilder, final Collection<? extends String> selectedTagNames, final TagType... includedTypes) {
        // Passes null filters, leaving createFilterSpecificPanel to decide the filter toggles.
        return selectTags(tagDataStore, parent, bannerBuilder, selectedTagNames, null, includedTypes);
    }

    /**
     * Pick some tags
     * @param tagDataStore tag data store
     * @param parent frame
     * @param bannerBuilder optional banner
     * @param selectedTagNames tags to be selected
     * @param filters Whether various TagTypes should be displayed or not.
     * @param includedTypes filters
     * @return list of selected tags
     */
    public static List<Tag> selectTags(final TagDataStore tagDataStore, final Component parent, final BannerPanel.BannerBuilder bannerBuilder, final Collection<? extends String> selectedTagNames, Map<TagType, Boolean> filters, final TagType... includedTypes) {
        // Finds the window that contains parent, so the dialog has an owner and can be centred on
        // it.
        final Window frame = GeneralGUIUtils.getWindowForParent(parent);
        final GHGenericDialog d = new GHGenericDialog(frame, GHMessages.TagDataStoreFrame_selectTag, 0, true);
        d.setOKButtonString(GHMessages.TagDataStoreFrame_select);
        d.setOKButtonMnemonic(GHMessages.TagDataStoreFrame_select_mnemonic.charAt(0));

        // The included types and the starting selection are set in this order, after the panel is
        // built.
        final TagDataStorePanel tdsPanel = TagDataStorePanel.createFilterSpecificPanel(tagDataStore, filters);
        tdsPanel.setIncludedFilters(includedTypes);
        tdsPanel.setSelectedTags(selectedTagNames);

        if (bannerBuilder != null) {
            d.add(bannerBuilder.build(), BorderLayout.NORTH);
        }
        d.add(tdsPanel, BorderLayout.CENTER);
        // Fixed starting size of 500 by 350 pixels, the same as the frame.
        d.setSize(500, 350);
        GeneralGUIUtils.centreOnParent(d, frame);
        // The result is read right after this call, so the code relies on the dialog blocking
        // until it is closed.
        d.setVisible(true);
        try {
            // Cancelling returns null, not an empty list, so callers must check for null.
            if (d.wasCancelled()) {
                return null;
            }

            return tdsPanel.getSelectedTags();
        }
        finally {
            // Runs on both returns, so the panel is always disposed once the result has been read.
            tdsPanel.dispose();
        }
    }

    /** Creates a new instance of TagDataStoreFrame based on the supplied TagDataStore */
    public TagDataStoreFrame(final TagDataStore tagDataStore, final ConfigurationStore userConfiguration, final Component parent) {
        super();

        // With this setting, closing the window calls the overridden dispose, which releases the
        // panel.
        setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
        setTitle(GHMessages.TagDataStoreFrame_tags);
        setIconImage(GeneralGUIUtils.getIcon("com/talnoro/tags/gui/images/tags.gif").getImage());  //$NON-NLS-1$
        getContentPane().setLayout(new BorderLayout());

        panel = TagDataStorePanel.createPanel(tagDataStore, userConfiguration, TdsTableColumn.NAME, TdsTableColumn.DESCRIPTION, TdsTableColumn.DEFAULT_VALUE);

        // The anonymous action needs a reference to the frame for the event it sends.
        final JFrame thisFrame = this;
        final String closeActionKey = "closeTagWindow";  //$NON-NLS-1$
        Action closeAction = new AbstractAction() {
            @Override
			public void actionPerformed( ActionEvent e ) {
                // Sends a window-closing event instead of calling dispose, so the normal close
                // path and any window listeners run.
                thisFrame.dispatchEvent(new WindowEvent(thisFrame, WindowEvent.WINDOW_CLOSING));
            }
        };

        // Alt+O and Escape share one action key, so both close the window.
        KeyStroke ks = KeyStroke.getKeyStroke( KeyEvent.VK_O , KeyEvent.ALT_DOWN_MASK );
        // This input map works while focus is on any component inside the panel, not only on the
        // panel.
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ks, closeActionKey);
        KeyStroke esc = KeyStroke.getKeyStroke( KeyEvent.VK_ESCAPE, 0 );
        panel.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT ).put( esc, closeActionKey );
        panel.getActionMap().put(closeActionKey, closeAction);

        // Wraps the panel with the tagEditor key before adding it to the frame.
        getContentPane().add(RegistrationContextRootPanel.wrap(panel, "tagEditor"));
        setSize(500, 350);
        GeneralGUIUtils.centreOnParent(this, parent);
    }

    /**
     *  Set the focus on the tag table. 
     */
    public void setTagTableFocus() {
    	panel.setTagTableFocus(); 
    }
    
    @Override
    public void dispose() {
        // The panel is disposed first, before the components are removed and the window is
        // released.
        panel.dispose();
        removeAll();

        super.dispose();
    }
}
