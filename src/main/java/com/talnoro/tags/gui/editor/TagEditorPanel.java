/*
 * Provides a form for a tag's name, default value, description and exposure flags, and writes them
 * to the tag store through TagUtils.setTag. A null name in the constructor means ADD mode, with
 * the name left editable. Any other name means EDIT mode, which disables the name field and loads
 * the current values from the store. applyChanges is the single commit point. In ADD mode it
 * checks the trimmed name and refuses names that non-environment tags already use, then records
 * the name for getTagNameCreated.
 */
package com.talnoro.tags.gui.editor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagType;
import com.talnoro.tags.TagUtils;
import com.talnoro.tags.user.UserTag;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class TagEditorPanel extends JPanel{

	private final JTextField m_name = new JTextField();
	private final JTextField m_defaultValue = new JTextField();
	/**
	 * Built during field initialisation, after m_defaultValue. Its listener greys out the
	 * default-value field while the null option is ticked.
	 */
	private final JCheckBox m_nullCheckBox = X_buildNullCheckBox();
	private final JTextField m_description = new JTextField();
	/**
	 * Selected means the tag is confined to test scope. The store holds the inverse, the
	 * execution-scope flag, and both applyChanges and X_setUserTagData negate it.
	 */
	private final JCheckBox m_testScopeButton = new JCheckBox(GHMessages.TagEditorPanel_confineScope, true);
	private final JCheckBox m_inputButton = new JCheckBox(GHMessages.TagEditorPanel_exposeAsInput);
	private final JCheckBox m_outputButton = new JCheckBox(GHMessages.TagEditorPanel_exposeAsOutput);

	private final TagDataStore m_store;

	private String m_tagName;

	private TagEditorPane.Mode m_mode;

	public TagEditorPanel(TagDataStore tagDataStore, String tagName, String defaultTagValue) {

		m_store = tagDataStore;
		m_tagName = tagName;

		// Components are laid out before the mode branch, which then fills or disables the fields
		// that are already added.
		X_build();

		if (tagName == null) {
			m_mode = TagEditorPane.Mode.ADD;
			m_defaultValue.setText(defaultTagValue);
		} else {
			m_mode = TagEditorPane.Mode.EDIT;
			m_name.setEnabled(false);
			// m_mode must be set before this call, because X_populateData does nothing unless the
			// mode is EDIT.
			X_populateData();
		}
	}

	public boolean applyChanges() {
		if (m_mode == TagEditorPane.Mode.ADD){
			String text = m_name.getText();
			if (text != null) text = text.trim();

			// One-slot holder that validTagName and the duplicate check below can fill with an
			// error message. A non-null entry means the name is rejected.
			final String[] reason = new String[1];
			if (TagUtils.validTagName(text, reason)) {
				if (m_store.contains(text)){
					Tag tag = m_store.getTag(text);
					// overwrite environment tags if they exist...
					if (tag != null && tag.getType() != TagType.ENVIRONMENT) {
						reason[0] = GHMessages.TagEditorPanel_existTagName;
					}
				}
			}

			if (reason[0] != null) {
				GeneralGUIUtils.showError(reason[0], SwingUtilities.windowForComponent(this));

				return false;
			}

			m_tagName = text;
		}

        // Example: test scope ticked, input ticked, null unticked and text "abc" send default
        // "abc", execution scope false, input true and output false.
        TagUtils.setTag(m_tagName, m_description.getText(), X_getDefaultValue(), 
        					!m_testScopeButton.isSelected(), 
        					m_inputButton.isSelected(), 
        					m_outputButton.isSelected(), 
        					m_store);
        return true;
	}

	 public String getTagNameCreated(){
        return m_tagName;
    }

	private void X_populateData() {
		if(m_mode == TagEditorPane.Mode.EDIT){
			m_name.setText(m_tagName);
			m_description.setText(m_store.getDescription(m_tagName));
			X_setupDefaultValue();
			X_setUserTagData();
		}
	}

	private void X_setUserTagData() {
		Tag tag = m_store.getTag(m_tagName);
		// Only user tags carry exposure and scope data. Other tag types keep the checkbox
		// defaults: confined scope, no input, no output.
		if (tag instanceof UserTag) {
			UserTag userTag = (UserTag) tag;
			m_inputButton.setSelected(userTag.getDescriptor().isInput());
			m_outputButton.setSelected(userTag.getDescriptor().isOutput());
			m_testScopeButton.setSelected(!userTag.isExecutionScope());
		}
	}

	private void X_build() {

        // Columns are label, 5-pixel gap, stretching field. Rows are separated by 5-pixel gaps, so
        // components sit at even row and column indices.
        setLayout( new TableLayout(new double[][] {
                { TableLayout.PREFERRED,
                    5,
                    TableLayout.FILL,
                    },
                { TableLayout.PREFERRED,
                  5,
                  TableLayout.PREFERRED,
                  5,
                  TableLayout.PREFERRED,
                  5,
                  TableLayout.PREFERRED}
                }));

		add( new JLabel(GHMessages.TagEditorPanel_name), "0, 0");
        add( m_name, "2, 0");

        add( new JLabel(GHMessages.TagEditorPanel_defaultVal), "0, 2");
        add( X_buildDefaultValuePanel(), "2, 2");
        add( new JLabel(GHMessages.TagEditorPanel_descript), "0, 4");
        add( m_description, "2, 4");
        add( X_createButtonPanel(), "2, 6");
	}


	private JPanel X_buildDefaultValuePanel() {
		JPanel panel = new JPanel(new TableLayout(new double[][] {
		        { TableLayout.FILL,
		            5,
		            TableLayout.PREFERRED,
		            },
		        { TableLayout.PREFERRED}
		        }));

		panel.add( m_defaultValue, "0, 0");
        panel.add( m_nullCheckBox, "2, 0");

        return panel;
	}

	private Component X_createButtonPanel() {
		JPanel panel = new JPanel(new TableLayout(new double[][] {
                { TableLayout.PREFERRED,
                    5,
                    TableLayout.PREFERRED,
                    },
                { TableLayout.PREFERRED,
                5,
                TableLayout.PREFERRED
                }
                }));
		panel.add( m_inputButton, "0, 0");
		panel.add( m_outputButton, "2, 0");
		// Spans columns 0 to 2 of row 2, across the full width under the input and output boxes.
		panel.add( m_testScopeButton, "0, 2, 2, 2");

		return panel;
	}

	private JCheckBox X_buildNullCheckBox() {
		final JCheckBox checkBox = new JCheckBox(GHMessages.TagEditorPanel_null);
		checkBox.addActionListener(new ActionListener(){
			@Override
			public void actionPerformed(ActionEvent e) {
				m_defaultValue.setEnabled(!checkBox.isSelected());
			}
		});
		return checkBox;
	}

	private Object X_getDefaultValue() {
		// The text comes back as a String, so a non-string default loaded in EDIT mode is written
		// back in its text form.
		return m_nullCheckBox.isSelected() ? null : m_defaultValue.getText();
	}

	private void X_setupDefaultValue() {
        final Object defaultValue = m_store.getDefaultValue(m_tagName);
        if (defaultValue == null){
            // setSelected fires no action event, so the listener does not run here and the field
            // has to be disabled directly.
            m_defaultValue.setEnabled(false);
            m_nullCheckBox.setSelected(true);
        }
        else {
            m_defaultValue.setText(String.valueOf(defaultValue));
        }
	}



}
