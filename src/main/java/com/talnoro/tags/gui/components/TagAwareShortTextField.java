/*
 * Tag-aware text field that checks its text, with %%...%% tags removed, as a signed short. When
 * built as unsigned, it checks the text as an int from 0 to 65535 instead. A document listener
 * re-checks on every change and the constructor checks the initial text. On failure it sets a red
 * border and a tooltip naming the allowed range.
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

public class TagAwareShortTextField extends TagAwareTextField {

	private static Border s_emptyBorder = (Border) UIManager.getDefaults().get("TextField.border");

	private static Border s_errorBorder = new CompoundBorder(BorderFactory.createLineBorder(Color.RED), s_emptyBorder);

	/**
	 * The upper bound in unsigned mode, the largest 16-bit unsigned value.
	 */
	private static final int MAX_VALUE = 65535;

	private final boolean m_isUnsigned;

	public TagAwareShortTextField(TagDataStore p_tagDataStore, boolean isUnsigned) {
		this(p_tagDataStore, true, isUnsigned);
	}

	public TagAwareShortTextField(TagDataStore p_tagDataStore, boolean processKeyEvents, boolean isUnsigned) {
		super(p_tagDataStore, processKeyEvents);

		m_isUnsigned = isUnsigned;
		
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
			String tmp = getText().replaceAll("%%.*?%%", "");
			if (tmp.trim().length() != 0) {

				if (m_isUnsigned) {
					// Unsigned text is parsed as an int and then range-checked, and a failure
					// throws into the same handler. For example, "70000" and "-1" fail while
					// "65535" passes; values beyond the int range already fail inside parseInt.
					int val = Integer.parseInt(tmp);
					if (val > MAX_VALUE || val < 0) {
						throw new NumberFormatException("For input string: \""+tmp+"\"");
					}
				} else {
					// Signed mode relies on parseShort rejecting anything outside -32768 to 32767.
					Short.parseShort(tmp);
				}
			}
			setBorder(s_normal);
			setToolTipText(null);
		} catch (NumberFormatException e) {
			setBorder(s_errorBorder);
			if (m_isUnsigned) {
				setToolTipText("Value must be an unsigned short (0 to " + MAX_VALUE + ")");
			} else {
				setToolTipText("Value must be a short (-32768 to 32767)");
			}
		}
	}
}
