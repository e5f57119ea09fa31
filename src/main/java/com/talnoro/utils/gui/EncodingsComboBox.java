package com.talnoro.utils.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.preferences.PreferenceManager;

import java.nio.charset.Charset;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * An editable combo box of character encoding names. A name is accepted when this JVM supports
 * it. Besides the names given, it offers the names stored by {@link #storeSelectionToPrefs()}, so
 * an encoding typed once is offered again.
 */
public class EncodingsComboBox extends ErrorComboBox<String> {

    private static final long serialVersionUID = 1L;

    /** The preference holding the stored names, separated by commas. */
    private static final String STORED_ENCODINGS_PREF = "encodings.combobox.stored"; //$NON-NLS-1$

    private static final String[] DEFAULT_ENCODINGS = { "UTF-8", "UTF-16", "UTF-16BE", "UTF-16LE", "ISO-8859-1", "US-ASCII" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$

    /**
     * Offers the encodings every JVM supports, then the stored ones.
     */
    public EncodingsComboBox() {
        this(DEFAULT_ENCODINGS);
    }

    /**
     * Offers the given encodings, then the stored ones; the first is selected.
     */
    public EncodingsComboBox(String[] encodings) {
        setEditable(true);
        for (String encoding : encodings) {
            addEncoding(encoding);
        }
        for (String encoding : getStoredEncodings()) {
            addEncoding(encoding);
        }
    }

    private void addEncoding(String encoding) {
        for (int i = 0; i < getItemCount(); i++) {
            if (getItemAt(i).equalsIgnoreCase(encoding)) {
                return;
            }
        }
        addItem(encoding);
    }

    private static List<String> getStoredEncodings() {
        String stored = PreferenceManager.getInstance().getValue(STORED_ENCODINGS_PREF);
        List<String> ret = new ArrayList<String>();
        if (stored != null) {
            for (String encoding : stored.split(",")) { //$NON-NLS-1$
                if (!encoding.trim().isEmpty()) {
                    ret.add(encoding.trim());
                }
            }
        }
        return ret;
    }

    /**
     * Stores the selected encoding, if it is supported and not stored yet, so that every encodings
     * combo box offers it from then on.
     */
    public void storeSelectionToPrefs() {
        Object selection = getSelectedItem();
        if (!isValid(selection)) {
            return;
        }
        String encoding = ((String) selection).trim();
        List<String> stored = getStoredEncodings();
        for (String s : stored) {
            if (s.equalsIgnoreCase(encoding)) {
                return;
            }
        }
        stored.add(encoding);
        PreferenceManager.getInstance().setValue(STORED_ENCODINGS_PREF, String.join(",", stored)); //$NON-NLS-1$
        addEncoding(encoding);
    }

    /**
     * @return true if the selection names an encoding this JVM supports
     */
    @Override
    protected boolean isValid(Object selection) {
        if (!(selection instanceof String) || ((String) selection).trim().isEmpty()) {
            return false;
        }
        try {
            return Charset.isSupported(((String) selection).trim());
        } catch (IllegalArgumentException e) {
            // an illegal name
            return false;
        }
    }

    @Override
    protected String getValidToolTipText() {
        return null;
    }

    @Override
    protected String getErrorToolTipText(Object selection) {
        if (selection == null || selection.toString().isEmpty()) {
            return GHMessages.XMLPreferences_enterAValidEncoding;
        }
        return MessageFormat.format(GHMessages.XMLPreferences_encodingIsInvalid, selection);
    }
}
