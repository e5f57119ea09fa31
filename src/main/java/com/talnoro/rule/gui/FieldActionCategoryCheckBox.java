/*
 * Check box that keeps one field action category in a shared set in step with its selected state,
 * adding it when ticked and removing it when unticked.
 */
package com.talnoro.rule.gui;

import com.talnoro.fieldactions.FieldActionCategory;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;

class FieldActionCategoryCheckBox extends JCheckBox {

	private final FieldActionCategory m_category;
	private final Set<FieldActionCategory> m_categories;

	public FieldActionCategoryCheckBox(FieldActionCategory category, Set<FieldActionCategory> bind, String label) {
		super(label);

		m_category = category;
		m_categories = bind;

		// Keeps the bound set in step when the user toggles the box.
		addItemListener(new ItemListener() {
			@Override
			public void itemStateChanged(ItemEvent e) {
				X_setState();
			}
		});

		setBorder(BorderFactory.createEmptyBorder(5, 13, 5, 5));

		// The initial state shows whether the bound set already holds the category, and any item
		// event this raises writes the same membership back.
		super.setSelected(m_categories.contains(m_category));
	}

	/**
	 * Overridden so a setSelected call from code also updates the set, even when the state does
	 * not change and so no item event fires.
	 */
	@Override
	public void setSelected(boolean selected) {
		super.setSelected(selected);
		X_setState();
	}

	private void X_setState() {
		if (isSelected()) {
			m_categories.add(m_category);
		} else {
			m_categories.remove(m_category);
		}
	}
}
