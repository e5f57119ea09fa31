/*
 * Edits the decimal pattern type through a tag-aware text field for the output pattern and, when
 * the locale option is on, a locale combo for the output locale. The includeLocale flag is fixed
 * at construction. It decides whether the locale row is laid out and whether getValue and setValue
 * touch the locale at all. With it off, the locale is left at whatever PatternTypeProperties holds
 * by default. Both widgets get change listeners from the base class, which also supplies the use
 * checkbox.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.ScrollingTagAwareTextField;

import info.clearthought.layout.TableLayout;

import javax.swing.JComponent;
import javax.swing.JLabel;

class DecimalPatternTypeEditor extends AbstractPatternTypePropertiesEditor {

    private final JLabel m_formatLabel;
    private final ScrollingTagAwareTextField m_formatTextField;

    private final JLabel m_symbolLabel;
    private final LocaleComboBox m_localeComboBox;

    private boolean includeLocale = false;

    public DecimalPatternTypeEditor(TagDataStore tagDataStore) {
        this(tagDataStore, false);
    }

    /**
     * The public constructor passes false; subclasses can pass true to get the locale row.
     */
    protected DecimalPatternTypeEditor(TagDataStore tagDataStore, boolean includeSymbolSelection) {
    	// Must be set before X_build, which reads it to decide whether to add the locale row.
    	this.includeLocale = includeSymbolSelection;
        m_formatLabel = new JLabel(GHMessages.DecimalPatternTypeEditor_format);
        m_formatTextField = new ScrollingTagAwareTextField(tagDataStore);

        m_symbolLabel = new JLabel(GHMessages.DecimalPatternTypeEditor_symbol);
        m_localeComboBox = new LocaleComboBox();

        X_build();
        X_setListeners();
        setEnabledState();
    }

    @Override
    public PatternTypeProperties getValue() {
        PatternTypeProperties p = new PatternTypeProperties();
        p.setType(getType());
        p.setUse(getUseCheckBox().isSelected());
        p.setOutPattern(m_formatTextField.getText());

        if (this.includeLocale) {
        	p.setOutLocale(m_localeComboBox.getValue());
        }
        return p;
    }

    @Override
    public void setValue(PatternTypeProperties value) {
        m_formatTextField.setText(value.getOutPattern());

        if (this.includeLocale) {
        	m_localeComboBox.setValue(value.getOutLocale());
        }

        getUseCheckBox().setSelected(value.isUse());
    }

    public PatternType getType() {
        return PatternType.DECIMAL;
    }

    private void X_build() {
        final JComponent c = getContentPane();
        // Column 2 is a fixed 32-pixel column; the field spans columns 2 and 3, so it starts there
        // and stretches with the fill column.
        c.setLayout(new TableLayout(new double[][] {
                { TableLayout.PREFERRED, 5, 32, TableLayout.FILL },
                { TableLayout.PREFERRED, 5, TableLayout.PREFERRED } }));

        c.add(m_formatLabel, "0,0"); //$NON-NLS-1$
        c.add(m_formatTextField, "2,0,3,0"); //$NON-NLS-1$

        if (this.includeLocale ) {
            c.add(m_symbolLabel, "0,2"); //$NON-NLS-1$
            c.add(m_localeComboBox, "2,2,3,2"); //$NON-NLS-1$
        }
    }

    private void X_setListeners() {
        m_formatTextField.getDocument().addDocumentListener(createDocumentListener());
        m_localeComboBox.addActionListener(createActionListener());
    }
}
