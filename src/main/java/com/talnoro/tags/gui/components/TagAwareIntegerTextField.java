/*
 * Tag-aware text field that marks itself invalid unless its text, with every %%...%% tag removed,
 * is blank or parses as an int. A document listener re-checks the text on each insert, removal or
 * attribute change. The constructor runs the check once for the initial text.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;

import java.awt.Color;

import javax.swing.BorderFactory;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class TagAwareIntegerTextField extends TagAwareTextField {

	private static Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");

	private static Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);

	public TagAwareIntegerTextField(TagDataStore p_tagDataStore) {
		this(p_tagDataStore, true);
	}

	public TagAwareIntegerTextField(TagDataStore p_tagDataStore, boolean processKeyEvents) {
		super(p_tagDataStore, processKeyEvents);

		getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				X_setValidity();
			}

			public void insertUpdate(DocumentEvent e) {
				X_setValidity();
			}

			public void removeUpdate(DocumentEvent e) {
				X_setValidity();
			}
		});

		X_setValidity();
	}

	private void X_setValidity() {
		try {
			// Tags are removed non-greedily, so "1%%a%%2" becomes "12" and passes. Blank text is
			// accepted, but surrounding spaces fail, because parseInt receives the untrimmed
			// string.
			String tmp = getText().replaceAll("%%.*?%%", "");

			if (tmp.trim().length() != 0) {
				Integer.parseInt(tmp);
			}
			setBorder(s_normal);
			setToolTipText(null);
		} catch (NumberFormatException e) {
			setBorder(s_errorBorder);
			setToolTipText("Value must be an integer");
		}
	}
}
