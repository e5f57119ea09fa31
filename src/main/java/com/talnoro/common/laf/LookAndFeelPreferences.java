package com.talnoro.common.laf;

import com.talnoro.preferences.PreferenceManager;

import java.awt.Font;

/**
 * The user's look and feel preferences: the font for fixed-width text such as message values.
 */
public final class LookAndFeelPreferences {

    /** The preference naming the fixed-width font. */
    public static final String MONOSPACED_FONT_PREF = "laf.monospaced.font"; //$NON-NLS-1$
    /** The preference holding the size of the fixed-width font. */
    public static final String MONOSPACE_FONT_SIZE_PREF = "laf.monospaced.font.size"; //$NON-NLS-1$

    private static final int DEFAULT_MONOSPACE_FONT_SIZE = 12;

    private LookAndFeelPreferences() {
    }

    /**
     * @return the name of the fixed-width font, Java's logical "Monospaced" font unless set
     */
    public static String getMonospacedFontPref() {
        String name = PreferenceManager.getInstance().getValue(MONOSPACED_FONT_PREF);
        return name == null || name.trim().isEmpty() ? Font.MONOSPACED : name.trim();
    }

    /**
     * @return the size of the fixed-width font, 12 unless set to a positive whole number
     */
    public static int getMonospaceFontSize() {
        String size = PreferenceManager.getInstance().getValue(MONOSPACE_FONT_SIZE_PREF);
        try {
            int ret = size == null ? DEFAULT_MONOSPACE_FONT_SIZE : Integer.parseInt(size.trim());
            return ret > 0 ? ret : DEFAULT_MONOSPACE_FONT_SIZE;
        } catch (NumberFormatException e) {
            return DEFAULT_MONOSPACE_FONT_SIZE;
        }
    }
}
