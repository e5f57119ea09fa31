/*
 * Swing editor for CurrencyCategory, with a decimal-places spinner and a locale combo box.
 * getValue builds a new CurrencyCategory from the controls, and setValue copies one back into
 * them. Changes to either control call notifyListeners.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

class CurrencyCategoryEditor extends AbstractCategoryEditor {

	private final JLabel m_fractionLabel = new JLabel(GHMessages.CurrencyCategoryEditor_decimalPlace);
	/**
	 * Starts at 2 and ranges from 0 to 30 in steps of 1. Its int arguments make the model hold
	 * Integers, which getValue casts.
	 */
	private final JSpinner m_fractionSpinner = new JSpinner(new SpinnerNumberModel(2, 0, 30, 1));
	private final JLabel m_symbolLabel = new JLabel(GHMessages.CurrencyCategoryEditor_symbol);
	private final LocaleComboBox m_localeComboBox = new LocaleComboBox();
	
	public CurrencyCategoryEditor() {
		X_build();
		X_setlisteners();
	}
	
	@Override
	public Category getValue() {
		CurrencyCategory newValue = new CurrencyCategory();
		newValue.setFractionDigits((Integer)m_fractionSpinner.getValue());
		newValue.setLocale(m_localeComboBox.getValue());
		return newValue;
	}

	@Override
	public void setValue(Category value) {
		// Any other Category is ignored and the controls keep their state. The spinner fires a
		// change event when its value differs, so listeners can be notified during this call.
		if (value instanceof CurrencyCategory) {
			CurrencyCategory currencyValue = (CurrencyCategory) value;
			m_fractionSpinner.setValue(currencyValue.getFractionDigits());
			m_localeComboBox.setValue(currencyValue.getLocale());
		}
	}

	@Override
	public void setEnabled(boolean enabled) {
		// JPanel.setEnabled does not cascade to children, so each control is set explicitly.
		super.setEnabled(enabled);
		
		m_fractionLabel.setEnabled(enabled);
		m_fractionSpinner.setEnabled(enabled);
		m_symbolLabel.setEnabled(enabled);
		m_localeComboBox.setEnabled(enabled);
	}

	private void X_build() {
		setLayout(new BorderLayout());
		add(X_getCenterComponent(), BorderLayout.CENTER);
	}
	
	private JComponent X_getCenterComponent(){
		JPanel ret = new JPanel(new TableLayout(new double[][]{
				{-2, 5, -2}, 
				{-2, 5, -2, 2, -2}}
		));
		ret.add(m_fractionLabel, "0,0");
		ret.add(m_fractionSpinner, "2,0");
		ret.add(m_symbolLabel, "0,2");
		// The locale combo spans both columns on its own row beneath the symbol label.
		ret.add(m_localeComboBox, "0,4,2,4");
		
		return ret;
	}

	private void X_setlisteners() {
		m_fractionSpinner.addChangeListener(createChangeListener());
		m_localeComboBox.addActionListener(new ActionListener() {
			
			@Override
			public void actionPerformed(ActionEvent e) {
				notifyListeners();
			}
		});
	}
}
