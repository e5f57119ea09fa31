/*
 * Fills a combo box with byte array encodings: UTF-8 and UTF-16 first, then user encodings read
 * from a comma-separated workspace preference. The box is editable, and
 * writeSelectedEncodingToPreferences appends a typed, checked encoding to that same preference, so
 * the constructor shows it next time.
 */
package com.talnoro.a3.bytes;

import com.talnoro.encoding.ByteArrayEncodings;
import com.talnoro.preferences.WorkspacePreferences;

import java.util.LinkedHashSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;

public class ByteArrayEncodingComboBox extends JComboBox {

    public ByteArrayEncodingComboBox() {
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        LinkedHashSet<String> encodings = new LinkedHashSet<String>();
        LinkedHashSet<String> preConfiguredEncodings = new LinkedHashSet<String>();

        encodings.add("UTF-8");
        encodings.add("UTF-16");

        preConfiguredEncodings.add("UTF-8");
        preConfiguredEncodings.add("UTF-16");

        //read user encodings pref
        WorkspacePreferences prefs = WorkspacePreferences.getInstance();
        String userEncodingsPref = prefs.getPreference("byte_array_user_encodings", "");
        // Splitting an empty preference yields one empty string, which the length check below
        // drops.
        for (String enc : userEncodingsPref.split(",")) {
            // The upper-case check keeps an entry such as "utf-8" from duplicating the
            // preconfigured "UTF-8".
            if (enc.length() > 0 && !preConfiguredEncodings.contains(enc.toUpperCase())) {
                encodings.add(enc);
            }
        }

        for (String enc : encodings) {
            model.addElement(enc);
        }

        setModel(model);
        // Editable so the user can type an encoding that is not listed.
        setEditable(true);
    }

    /**
     * Method to write the selected encoding in the combo box to the
     * preferences if it isn't stored there already.
     */
    public void writeSelectedEncodingToPreferences() {
        String selectedEnocoding = (String) getSelectedItem();
        if(ByteArrayEncodings.checkEncoding(selectedEnocoding)) {
            WorkspacePreferences prefs = WorkspacePreferences.getInstance();
            String userEncodingsPref = prefs.getPreference("byte_array_user_encodings", "");
            LinkedHashSet<String> encodings = new LinkedHashSet<String>();

            for (String enc : userEncodingsPref.split(",")) {
                if (enc.length() > 0) {
                    encodings.add(enc.toUpperCase());
                }
            }
            // Comparison is case-insensitive: with "Latin1" stored, "LATIN1" writes nothing, while
            // "ascii" gives "Latin1,ascii".
            if (encodings.add(selectedEnocoding.toUpperCase())) {
                if (userEncodingsPref.length() > 0) {
                    userEncodingsPref = userEncodingsPref + ",";
                }
                userEncodingsPref = userEncodingsPref + selectedEnocoding;
                prefs.setPreference("byte_array_user_encodings", userEncodingsPref);
            }
        }
    }
}
