/*
 * Edits a date/time formatting category through an input-pattern combo, an output-pattern combo
 * and a checkbox for using the current date and time. Both combos keep recently used history and
 * are seeded with two common patterns while that history is short. Ticking the checkbox stashes
 * the typed input pattern, swaps in the store's current date/time format and disables the input
 * combo; unticking puts the stash back. getValue builds a fresh DateTimeCategory from the widgets,
 * and setValue copies one back in.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.datetime.DateTimeFormatterSettings;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBox;
import com.talnoro.utils.genericGUI.comboboxes.MRUComboBoxModel;
import com.talnoro.utils.genericGUI.comboboxes.MRUHistorySource;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.text.JTextComponent;

class DateTimeCategoryEditor extends AbstractCategoryEditor {
	/**
	 * History keys for the two combos; keeping them distinct gives input and output patterns
	 * separate recently used lists.
	 */
	private static final String IN_RECENTLY_USED = "com_talnoro_fieldactions_formatting_DateTimeCategoryEditor_in_mru";
	private static final String OUT_RECENTLY_USED = "com_talnoro_fieldactions_formatting_DateTimeCategoryEditor_out_mru";
	
	private final JLabel m_inLabel;
	private final JLabel m_outLabel;
	private final JComboBox m_inComboBox;
	private final JComboBox m_outComboBox;
	private final JCheckBox m_useCurrentCheckBox;
	
	private final TagDataStore m_store;
	
	/**
	 * Input pattern stashed when the checkbox is ticked, so unticking can restore it; it stays
	 * null until the box is first ticked through its action listener.
	 */
	private String m_userInputCache;
	
	public DateTimeCategoryEditor(MRUHistorySource source, TagDataStore store){
		m_store = store;
		m_inLabel = new JLabel(GHMessages.DateTimeCategoryEditor_inputFormat);
		m_outLabel = new JLabel(GHMessages.DateTimeCategoryEditor_outputFormat);
		m_inComboBox = X_createComboBox(IN_RECENTLY_USED, source);
		m_outComboBox = X_createComboBox(OUT_RECENTLY_USED, source);
		m_useCurrentCheckBox = new JCheckBox(GHMessages.DateTimeCategoryEditor_useCurrDataTime); 
		
		X_build();
		X_setListeners();
	}
	
	@Override
	public Category getValue() {
		DateTimeCategory newValue = new DateTimeCategory();
		newValue.setInPattern(GeneralGUIUtils.getEditableComboBoxValue(m_inComboBox));
		newValue.setOutPattern(GeneralGUIUtils.getEditableComboBoxValue(m_outComboBox));
		newValue.setCurrentDateTime(m_useCurrentCheckBox.isSelected());
		return newValue;
	}

	@Override
	public void dispose() {
		// Adds whatever text is in each editable combo as an item, so a pattern that was typed but
		// never picked from the list becomes one of its entries.
		m_inComboBox.addItem(GeneralGUIUtils.getEditableComboBoxValue(m_inComboBox));
		m_outComboBox.addItem(GeneralGUIUtils.getEditableComboBoxValue(m_outComboBox));
	}

	@Override
	public void setValue(Category value) {
		// Values of any other Category type are ignored and leave the widgets unchanged.
		if (value instanceof DateTimeCategory) {
			DateTimeCategory dateTimeValue = (DateTimeCategory) value;
			m_inComboBox.setSelectedItem(dateTimeValue.getInPattern());
			m_outComboBox.setSelectedItem(dateTimeValue.getOutPattern());
			m_useCurrentCheckBox.setSelected(dateTimeValue.isUseCurrentDateTime());
			m_inComboBox.setEnabled(!dateTimeValue.isUseCurrentDateTime());
		}
	}
	
	@Override
	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		X_buildState();
	}
	
	private void X_buildState() {
		if (isEnabled()) {
			m_useCurrentCheckBox.setEnabled(true);
			m_inLabel.setEnabled(true);
			// While the current date/time is used, the input pattern comes from the store, so its
			// combo stays off even when the editor is on.
			m_inComboBox.setEnabled(!m_useCurrentCheckBox.isSelected());
			m_outLabel.setEnabled(true);
			m_outComboBox.setEnabled(true);
		} else {
			m_useCurrentCheckBox.setEnabled(false);
			m_inLabel.setEnabled(false);
			m_inComboBox.setEnabled(false);
			m_outLabel.setEnabled(false);
			m_outComboBox.setEnabled(false);
		}
	}

	private void X_build() {
		// Three columns (label, 5-pixel gap, stretching field) and five rows alternating with
		// 5-pixel gaps; the checkbox spans all three columns of the first row.
		setLayout(new TableLayout(new double[][] {
				{ TableLayout.PREFERRED, 5, TableLayout.FILL },
				{ TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));
		add(m_useCurrentCheckBox, "0,0,2,0"); //$NON-NLS-1$
		add(m_inLabel, "0,2"); //$NON-NLS-1$
		add(m_inComboBox, "2,2"); //$NON-NLS-1$
		add(m_outLabel, "0,4"); //$NON-NLS-1$
		add(m_outComboBox, "2,4"); //$NON-NLS-1$
	}

	private void X_setListeners() {
		Component editorComponent = m_inComboBox.getEditor().getEditorComponent();
		if (editorComponent instanceof JTextComponent) {
			((JTextComponent) editorComponent).getDocument().addDocumentListener(createDocumentListener());
		}
		editorComponent = m_outComboBox.getEditor().getEditorComponent();
		if (editorComponent instanceof JTextComponent) {
			((JTextComponent) editorComponent).getDocument().addDocumentListener(createDocumentListener());
		}
		
		m_inComboBox.addActionListener(createActionListener());
		m_outComboBox.addActionListener(createActionListener());
		m_useCurrentCheckBox.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent e) {
				if (m_useCurrentCheckBox.isSelected()) {
					// Example: with "yyyyMMdd HHmmss" typed, ticking stores it here and the combo
					// shows the store's format, and unticking selects "yyyyMMdd HHmmss" again. A
					// box ticked by setValue fires no action event, so on the first untick after
					// that the cache is still null.
					m_userInputCache = (String) m_inComboBox.getSelectedItem();
					String currentDateTimeFormat = FormattingUtils.getCurrentDateTimeFormat(m_store);
					if (currentDateTimeFormat != null) {
						m_inComboBox.setSelectedItem(currentDateTimeFormat);
					}
				} else {
					m_inComboBox.setSelectedItem(m_userInputCache);
				}
				// Listeners are told after the input combo has changed, and the enabled states are
				// then recomputed for the new checkbox state.
				DateTimeCategoryEditor.this.notifyListeners();
				X_buildState();
			}
		});
	}
	
	private JComboBox X_createComboBox(String id, MRUHistorySource source) {
		MRUComboBoxModel model = new MRUComboBoxModel(id, source, 5);
		// Defaults are added only when the history holds fewer than 5 entries, and each only if
		// absent, so a full history is left alone and no pattern is listed twice.
		if (model.getSize() < 5) {
			if (!model.contains(DateTimeFormatterSettings.DEFAULT_DATE_TIME_FORMAT)) {
				model.addElement(DateTimeFormatterSettings.DEFAULT_DATE_TIME_FORMAT);
			}
			if (!model.contains("yyyyMMdd HHmmss")) {
				model.addElement("yyyyMMdd HHmmss");
			}
		}
		
		return new MRUComboBox(model);
	}
}
