/*
 * Edits the output pattern and use flag of STRING pattern properties through a tag-aware text
 * field placed in the content pane from AbstractPatternTypePropertiesEditor. The constructor
 * builds the layout, attaches a document listener so every edit is reported, and then sets the
 * initial enabled state. getValue and setValue copy only the type, the use flag and the output
 * pattern.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * An editor for editing string format properties.
 * 
 */
class StringPatternTypeEditor extends AbstractPatternTypePropertiesEditor {
	private final JLabel m_formatLabel = new JLabel(GHMessages.StringPatternTypeEditor_format);
	private final ScrollingTagAwareTextField m_formatTextField;
	
	public StringPatternTypeEditor(final TagDataStore tagDataStore) {
    	m_formatTextField = new ScrollingTagAwareTextField(tagDataStore);
    	X_build();
    	X_setListeners();
    	setEnabledState();
    }
	
	@Override
	public PatternType getType() {
		return PatternType.STRING;
	}

	@Override
	public PatternTypeProperties getValue() {
		// The input pattern, both locales and the use-default flags stay at their
		// PatternTypeProperties defaults.
		final PatternTypeProperties p = new PatternTypeProperties();
		p.setType(getType());
		p.setUse(getUseCheckBox().isSelected());
		p.setOutPattern(m_formatTextField.getText());
		return p;
	}
	
	@Override
	public void setValue(final PatternTypeProperties value) {
		// setText replaces the field's document content, which notifies the document listener
		// added in X_setListeners.
		m_formatTextField.setText(value.getOutPattern());
		getUseCheckBox().setSelected(value.isUse());
	}
	
	private void X_build() {
		final JComponent pane = getContentPane();
		// Columns are the label at preferred width, a 5-pixel gap, a fixed 32 pixels and the
		// remaining width; the text field spans columns 2 to 3, so it is always at least 32 pixels
		// wide.
		pane.setLayout(new TableLayout(new double[][] {{TableLayout.PREFERRED, 5, 32, TableLayout.FILL}, {TableLayout.PREFERRED}}));
		pane.add(m_formatLabel, "0,0");
		pane.add(m_formatTextField, "2,0,3,0");
	}

	private void X_setListeners() {
		m_formatTextField.getDocument().addDocumentListener(createDocumentListener());
	}
}
