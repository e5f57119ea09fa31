package com.talnoro.tags.ui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JOptionPane;

/**
 * This class contains utilities to replace tags in text, those tags
 * are like %%a%% which indicate "a" is a tag name
 *
 */
public class TagDataStoreTagReplacer {

    
    /**
     * Find the tags in <code>in</code>.  Return a list
     * of the tag names in the order they appear
     * 
     * @param in
     * @return a list of tags
     */
    public static final List<String> getTagNames(final String in) {

        // Scanning starts at 0. Each found name moves the scan past its closing "%%".
        int pos = 0;
        List<String> tNames = new ArrayList<String>();

        // A null input gives an empty list, not null.
        if (in == null) {
          return tNames;
        }
        
        StringBuffer out = new StringBuffer(in);
        
        while ((pos = X_tagMarkerPos(pos, out)) != -1) {
            // The closing marker is searched from just after the opening "%%". For example,
            // "a%%x%%b" finds markers at 1 and 4, and the name is "x".
            int endPos = X_tagMarkerPos(pos + 2, out); // skip past tag
            // marker
            if (endPos <= pos) {
                break;
            }
            // "%%%%" gives an empty name. Duplicate names are kept, in order of appearance.
            String tagName = out.substring(pos + 2, endPos);
            pos = endPos + 2; // + 2 for skipping last %%

            tNames.add(tagName);
        }


        return tNames;
    }
    
    /**
     * Validate if the tags in <code>p_value</code> exist in <code>p_tagDataStore</code>
     * and show a message dialog with the buttons "Create", "Ignore", "Tag Data Store" and "Cancel"
     * if tags don't exist. This method will return <code>true</code> if click the "Create",
     * "Ignore" or "Tag Data Store" button, or return <code>false</code> otherwise.
     * 
     * 
     * @param p_value
     * @param p_parent
     * @param p_tagDataStore
     * @return
     */
    public static boolean vaildateTags(final String p_value, final Component p_parent, final TagDataStore p_tagDataStore) {
        
        // A null store or a null value is treated as valid, with no dialog.
        if (p_tagDataStore == null || p_value == null) {
            return true;
        }
        
        List<String> tags = getTagNames(p_value);
        // A set is used so that a tag named more than once is reported once. The iteration order
        // is undefined.
        Set<String> notFound = new HashSet<String>();
        for (int i = 0; i < tags.size(); i++) {
            if (!p_tagDataStore.contains(tags.get(i))) {
                notFound.add(tags.get(i));
            }
        }
        
        if (notFound.size() == 0) {
            return true;
        }
        
        return X_showTagsMessage(p_tagDataStore, p_parent, notFound);
    }
    
    /**
     * Show a message dialog with the buttons "Create", "Ignore", "Tag Data Store" and "Cancel".
     * This method will return <code>true</code> if click the "Create" or "Ignore" button,
     * or "Tag Data Store" button(and show the "Tag Data Store" window).  It'll return <code>false</code> 
     * otherwise.
     * 
     * @param p_tagDataStore
     * @param p_parent
     * @param p_notFound
     * @return
     */
    private static boolean X_showTagsMessage(final TagDataStore p_tagDataStore, final Component p_parent, final Set<String> p_notFound) {
        String message = GHMessages.TagDataStoreTagReplacer_tagExistButNotFound;
        if (p_notFound.size() == 1) {
            message +=  GHMessages.TagDataStoreTagReplacer_tag;
        } else {
            message +=  GHMessages.TagDataStoreTagReplacer_tags;
        }
        Iterator<String> iter = p_notFound.iterator();
        while (iter.hasNext()) {
            String element = (String) iter.next();
            message +=  "\""; //$NON-NLS-1$
            message +=  element;
            message +=  iter.hasNext() ? "\", " : "\". "; //$NON-NLS-1$ //$NON-NLS-2$
        }
        message +=  GHMessages.TagDataStoreTagReplacer_choose;
        message +=  GHMessages.TagDataStoreTagReplacer_createDescript;
        message +=  GHMessages.TagDataStoreTagReplacer_ignoreDescript;
        message +=  GHMessages.TagDataStoreTagReplacer_tagDataStoreDescript;
        
        String[] options = {GHMessages.TagDataStoreTagReplacer_create, GHMessages.TagDataStoreTagReplacer_ignore, 
                            GHMessages.TagDataStoreTagReplacer_tagDataStore, GHMessages.TagDataStoreTagReplacer_cancel};

        // The dialog returns the index of the chosen option, 0 to 3, and these are matched against
        // the JOptionPane constants. YES is Create, NO is Ignore, and CANCEL is the "Tag Data
        // Store" button. Closing the dialog returns false.
        int result = GeneralGUIUtils.showOptionDialog(message, GHMessages.TagDataStoreTagReplacer_tagNotFound, 
                2, options, p_parent);
        
        if (result == JOptionPane.YES_OPTION) {
            int notAdded = 0;
            for (Object element : p_notFound) {
                String item = (String) element;
                // The store is checked again before adding, in case a tag was created while the
                // dialog was open. Those tags are counted as not added.
                if (!p_tagDataStore.contains(item)) {
                    // New tags are created with null values.
                    p_tagDataStore.newValue(item, null, null);
                } else {
                    notAdded++;
                }
            }
            
            String msg = MessageFormat.format(GHMessages.TagDataStoreTagReplacer_tagAdded, (p_notFound.size() - notAdded));
            if (notAdded > 0) {
                msg += "\n" + MessageFormat.format(GHMessages.TagDataStoreTagReplacer_tagNotAdded, notAdded); //$NON-NLS-1$
            }
            
            GeneralGUIUtils.showInfoWithTitle(msg, GHMessages.TagDataStoreTagReplacer_tags2, p_parent);
            
            return true;
        } else if (result == JOptionPane.NO_OPTION) {
            return true;
        } else if (result == JOptionPane.CANCEL_OPTION) {
            // Opens the shared tags window on this store and returns true without waiting for the
            // user.
            com.talnoro.tags.ui.TagDataStoreGUI.getTagDataStoreGUI().setTagDataStore(p_tagDataStore);
            if (com.talnoro.tags.ui.TagDataStoreGUI.getTagDataStoreGUI().isVisible()) {
                com.talnoro.tags.ui.TagDataStoreGUI.getTagDataStoreGUI().toFront();
            } else {
                com.talnoro.tags.ui.TagDataStoreGUI.getTagDataStoreGUI().setVisible(true);
            }
            return true;
        }
        
        return false;
    }
    
    /**
     * find the position of tag markers "%%" in the source
     * 
     * @param p_fromPos
     *            - position in text to start search from
     * @param p_buf
     *            - source text buffer
     */
    private static int X_tagMarkerPos(final int p_fromPos, final StringBuffer p_buf) {
        final int len = p_buf.length();
        // A '%' in the last position cannot begin a marker, and the i + 1 != len check stops
        // charAt from reading past the end. With "%%%" the match is at 0.
        for (int i = p_fromPos; i < len; i++) {
            if (p_buf.charAt(i) == '%' && i + 1 != len && p_buf.charAt(i + 1) == '%') {
                return i;
            }
        }
        return -1;
    }
}
