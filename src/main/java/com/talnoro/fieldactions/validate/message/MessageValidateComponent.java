/*
 * Lays out, in a bordered Swing panel, the controls this component inherits from
 * AbstractContainerValidateComponent for message validation settings, then loads the given action
 * into them and attaches listeners, in that order.
 */
package com.talnoro.fieldactions.validate.message;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.border.CompoundBorder;

/**
 * Validation Component for the Message field Validation.
 */
public class MessageValidateComponent extends AbstractContainerValidateComponent {

	public MessageValidateComponent(FieldAction action, TagDataStore tagDataStore) {
		super(action, tagDataStore);
		X_buildPanel();
		setValue(action);
		setListeners();
	}

	private void X_buildPanel() {
		setBorder(new CompoundBorder(
				BorderFactory.createEmptyBorder(5, 5, 5, 5),
				BorderFactory.createEtchedBorder()));

		double border = 5.0;
		double s = TableLayout.FILL;
		double p = TableLayout.PREFERRED;
		double indent = 20;

		// Columns are a 20-pixel indent, a preferred-width column, a 5-pixel gap, a filling column
		// and a 5-pixel margin; rows 0 to 8 alternate preferred rows with zero-height spacers,
		// later rows with 5-pixel gaps.
		setLayout(new TableLayout(
				new double[][] {
						{ indent, p, border, s, border },
						{ p, 0, p, 0, p,
								0, p, 0, p, border, p, border, p, border, p, border } }));

		add(m_jrbGeneral, "0,0,3,0"); //$NON-NLS-1$
		// Check boxes start in column 1, so they sit 20 pixels right of the radio buttons spanning
		// from column 0.
		add(m_jcbAnyOrder, "1,2,3,2"); //$NON-NLS-1$
		add(m_jcbFuzzyMatchDuplicates, "1,4,3,4"); //$NON-NLS-1$
		add(m_jcbIgnoreNonPresent, "1,6,3,6"); //$NON-NLS-1$
		add(m_jcbIgnoreExtra, "1,8,3,8"); //$NON-NLS-1$
		add(m_jrbIgnoreAfter, "0,10,3,10"); //$NON-NLS-1$
		add(m_jlbNamespaceURI, "1,12"); //$NON-NLS-1$
		// Text fields occupy the filling column, so they widen with the panel.
		add(m_ttfNamespaceURI, "3,12"); //$NON-NLS-1$
		add(m_jlbName, "1,14"); //$NON-NLS-1$
		add(m_ttfName, "3,14"); //$NON-NLS-1$
	}

}
