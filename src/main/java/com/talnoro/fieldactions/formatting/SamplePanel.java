/*
 * Shows a read-only preview of a field value after tag replacement and formatting, next to a
 * button that lets the user pick tag values. This panel and TagValueAction call each other.
 * Setting a field value passes it to the action, the action resolves its tags and calls
 * refreshText, and refreshText reads the action's resolved text and formats it with the current
 * model. The whole component stays hidden until a non-null field value is set.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagNotFoundException;

import info.clearthought.layout.TableLayout;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

/**
 * A panel capable of rendering sample text to a ui component. Has a pop up action for selecting new values from a tag edit time store.
 * 
 */
class SamplePanel {
	private final TagDataStore m_store;
	private final JComponent m_component = new JPanel();
	/**
	 * Built in the field initializer, so it already exists when the constructor's X_build adds it.
	 */
	private final JTextComponent m_sampleTextComponent = X_buildSampleTextComponent();
	private final TagValueAction m_tagAction;
	private String m_fieldValue;
	private FormattingModel m_model;

	SamplePanel(final TagDataStore store) {
		this.m_store = store;
		// Passes this so the action can call back into refreshText and parent its dialog on this
		// panel's component.
		this.m_tagAction = new TagValueAction(this, store);
		X_build();
		m_component.setVisible(false);
	}
	
	void setFormattingModel(final FormattingModel model) {
		this.m_model = model;
		refreshText();
	}
	
	void setFieldValue(final String fieldValue) {
		m_fieldValue = fieldValue;
		this.m_tagAction.setFieldValue(m_fieldValue);
		refreshText();
		// Hidden again whenever the field value is set to null.
		m_component.setVisible(this.m_fieldValue != null);
	}
	
	void refreshText() {
		// Reads the tag-replaced text rather than m_fieldValue; it is null until the action has
		// processed a value, and a null leaves the preview empty.
		String value = m_tagAction.getTagReplacedText();
		try {
			final StringBuilder b = new StringBuilder();
			if (value != null) {
				FormattingUtils.appendText(b, m_model, value, m_store);
			}
			value = b.toString();
		} catch (final TagNotFoundException e) {
			// swallow
		}
		// If formatting throws TagNotFoundException, value still holds the unformatted
		// tag-replaced text, and that text is shown instead.
		m_sampleTextComponent.setText(value);
	}
	
	JComponent getComponent() {
		return m_component;
	}
	
	private JTextComponent X_buildSampleTextComponent() {
		final JTextComponent textComponent = new JTextField();
		textComponent.setEditable(false);
		textComponent.setFocusable(false);
		return textComponent;
	}
	
	private void X_build() {
		// The text field takes the remaining width, and the button keeps its preferred size after
		// a 5-pixel gap.
		m_component.setLayout(new TableLayout(new double[][] {{TableLayout.FILL, 5, TableLayout.PREFERRED}, {TableLayout.PREFERRED}}));
		m_component.add(m_sampleTextComponent, "0,0");
		m_component.add(new JButton(m_tagAction), "2,0");
	}
}
