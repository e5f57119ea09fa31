/*
 * A Swing panel that lets the user pick the encoding and line-ending style for a byte-array
 * expander. setFieldExpanderProperties loads a property set into the two combo boxes and keeps a
 * reference to it. getFieldExpanderProperties writes the current selections back into that same
 * object. Missing values fall back to the global preferences and then to UTF-8 or the platform
 * line-ending default. Changes to either combo are passed to a single registered ChangeListener.
 */
package com.talnoro.a3.bytes;

import com.talnoro.a3.a3utils.fieldexpander.api.FieldExpanderProperties;
import com.talnoro.a3.a3utils.fieldexpander.api.IFieldExpanderPropertiesEditor;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.encoding.ByteArrayEncodings;
import com.talnoro.encoding.NewLineSettings;
import com.talnoro.encoding.NewLineSettings.Choice;
import com.talnoro.preferences.PreferenceManager;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.gui.EncodingsComboBox;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class ByteArrayFieldExpanderPropertiesEditor extends JPanel implements
		IFieldExpanderPropertiesEditor {

	private static final PreferenceManager PREFS = PreferenceManager.getInstance();
	/**
	 * The encoding combo box; its selection becomes the encoding property and, when checkEncoding
	 * accepts it, is saved to the preferences.
	 */
	private final EncodingsComboBox encodings;
	private final JComboBox<Choice> eolChoices;
	/**
	 * Stays null until setFieldExpanderProperties is called; before then
	 * getFieldExpanderProperties writes nothing and returns null.
	 */
	private FieldExpanderProperties properties;
	private ChangeListener changeListener;

	/**
	 * Listeners are added last, so setting the default selections does not notify a change
	 * listener.
	 */
	public ByteArrayFieldExpanderPropertiesEditor() {
		encodings = new EncodingsComboBox();
		eolChoices = createEOLChoicesCombo();
		buildPanel();
		setDefaultState();
		addListeners();
	}
	
	/**
	 * Writes the current selections into the stored property object, filling empty selections from
	 * the preferences. It also copies the global encoding-detection setting, which is the flag
	 * getPossibleEncodingForByteArray reads.
	 */
	@Override
	public FieldExpanderProperties getFieldExpanderProperties() {
		if (properties != null) {
			String encoding = (String) encodings.getSelectedItem();
			if (encoding == null) {
				encoding = getPreferenceOrDefaultEncoding();
			}
			properties.put("byte_array_encoding_property", encoding); //$NON-NLS-1$
			Choice eol = (Choice) eolChoices.getSelectedItem();
			if (eol == null) {
				eol = getPreferenceOrDefaultEOL();
			}
			properties.put("byte_array_eol_pref", eol.getSetting()); //$NON-NLS-1$
			properties.put("byte_array_encoding_settings",  //$NON-NLS-1$
					PREFS.getValue("byte_array_encoding_settings")); //$NON-NLS-1$
			
			// Only an encoding that passes checkEncoding is saved as the user's choice in the
			// preferences.
			if (ByteArrayEncodings.checkEncoding(encoding)) {
				encodings.storeSelectionToPrefs();
			}
		}
		return properties;
	}

	/**
	 * Selecting items here goes through the item listeners, so a registered change listener may be
	 * notified. The properties reference is stored only after both selections are made.
	 */
	@Override
	public void setFieldExpanderProperties(FieldExpanderProperties properties) {
		String encoding = properties.get("byte_array_encoding_property"); //$NON-NLS-1$
		if (encoding == null) {
			encoding = getPreferenceOrDefaultEncoding();
		}
		encodings.setSelectedItem(encoding);
		
		Choice eol = NewLineSettings.getChoiceFromString(properties.get("byte_array_eol_pref")); //$NON-NLS-1$
		if (eol == null) {
			eol = getPreferenceOrDefaultEOL();
		}
		eolChoices.setSelectedItem(eol);
		this.properties = properties;
	}

	@Override
	public void setChangeListener(ChangeListener listener) {
		changeListener = listener;
	}

	@Override
	public JComponent getComponent() {
		return this;
	}

	@Override
	public String getTitle() {
		return "Bytes";
	}
    
    /**
     * Two columns, with labels on the left and the combos filling the right. There is a 5-pixel
     * gap between the columns and between the two rows, at row index 1.
     */
    private void buildPanel() {
        // @formatter:off
        double[][] size = {
            { TableLayout.PREFERRED, 5, TableLayout.FILL },
            { TableLayout.PREFERRED, 5, TableLayout.PREFERRED }
        };
        // @formatter:on

        setLayout(new TableLayout(size));
        add(new JLabel(GHMessages.ByteArrayFieldExpanderPropertiesEditor_encoding), "0,0");
        add(encodings, "2,0");
        add(new JLabel(GHMessages.ByteArrayFieldExpanderPropertiesEditor_newLine), "0,2");
        add(eolChoices, "2,2");
    }

	private void setDefaultState() {
		// show last chosen or default encoding 
		encodings.setSelectedItem(getPreferenceOrDefaultEncoding());
		eolChoices.setSelectedItem(getPreferenceOrDefaultEOL());
	}
	
	/**
	 * A blank or missing preference gives UTF-8, the same final fallback the expander uses.
	 */
	private String getPreferenceOrDefaultEncoding() {
		String encoding = PREFS.getValue("byte_array_encoding_pref"); //$NON-NLS-1$
		if (StringUtils.isBlankOrNull(encoding)) {
			encoding = "UTF-8"; //$NON-NLS-1$
		}
		return encoding;
	}
	
	private Choice getPreferenceOrDefaultEOL() {
		Choice eol = NewLineSettings.getChoiceFromString(PREFS.getValue("byte_array_eol_pref")); //$NON-NLS-1$
		if (eol == null) {
			eol = NewLineSettings.getDefault();
		}
		return eol;
	}
	
    /**
     * Only SELECTED events are forwarded, so one change of selection, which also produces a
     * DESELECTED event, notifies the listener once.
     */
    private void addListeners() {
		encodings.addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fireChangeEvent();
				}
			}
		});
		
		eolChoices.addItemListener(new ItemListener() {
			
			@Override
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED) {
					fireChangeEvent();
				}
			}
		});
	}
	
	/**
	 * Does nothing when no listener has been set.
	 */
	private void fireChangeEvent() {
		if (changeListener != null) {
            changeListener.stateChanged(new ChangeEvent(this));
        }
	}

	/**
	 * The renderer shows each choice's OS description instead of its toString text; the model
	 * holds every option from NewLineSettings.getOptions().
	 */
	@SuppressWarnings("serial")
    private JComboBox<Choice> createEOLChoicesCombo() {
        JComboBox<Choice> eolChoices = new JComboBox<>();
        eolChoices.setModel(new DefaultComboBoxModel<Choice>(NewLineSettings.getOptions()));
        eolChoices.setEditable(false);
        eolChoices.setRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                value = value == null ? null : ((Choice) value).getOSDescription();
                return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            }
        });
        return eolChoices;
    }
}
