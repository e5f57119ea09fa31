/*
 * Swing editor panel for picking one of two mutually exclusive type-check modes for a TypeAction:
 * all-type or meta-type. The constructor builds the panel at once, creating the label and radio
 * buttons through their lazy getters, grouping the buttons and setting their selection from the
 * action's flags. Any button state change calls fireEditorChanged. stopEditing copies the
 * selection back into the action before handing over to the base class.
 */
package com.talnoro.fieldactions.validate.type;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import java.text.MessageFormat;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TypeActionComponent extends FieldActionComponent {

	private static final long serialVersionUID = 1L;

	private JLabel m_jlExpression;

	private JRadioButton m_jrbAllType;
	private JRadioButton m_jrbMetaType;

	private static final String EXPRESSION = GHMessages.TypeActionComponent_expression;

	public TypeActionComponent( FieldAction fieldAction, TagDataStore tds ){
		super(fieldAction, tds);
		buildPanel();
	}


	protected void buildPanel() {

		// Columns are a 5-pixel margin, two preferred-width cells split by 3-pixel gaps, and a
		// filling column. The label spans columns 1 to 5 in row 0, and the buttons sit in row 2
		// below a 3-pixel spacer row.
		double td[][] = { {5, TableLayout.PREFERRED, 3, TableLayout.PREFERRED,
			3, TableLayout.FILL, },{
				TableLayout.PREFERRED,    // row 0
				3,    // row 1
				TableLayout.PREFERRED, TableLayout.FILL},};

		setLayout(new TableLayout(td));
		this.add(getJlExpression(), "1, 0, 5, 0"); //$NON-NLS-1$
		this.add(getJrbAllType(), "1, 2"); //$NON-NLS-1$
		this.add(getJrbMetaType(), "3, 2"); //$NON-NLS-1$

		ButtonGroup bg = new ButtonGroup();
		bg.add(getJrbAllType());
		bg.add(getJrbMetaType());

		// Both buttons share one group, so if the action reports both flags true, the second call
		// wins and the meta-type button ends up selected.
		getJrbAllType().setSelected(((TypeAction) getFieldAction()).isSelAllType());
		getJrbMetaType().setSelected(((TypeAction) getFieldAction()).isSelMetaType());

	}

	public JLabel getJlExpression() {
		if (this.m_jlExpression == null) {
			this.m_jlExpression = new JLabel(MessageFormat.format(GHMessages.TypeActionComponent_typeColon, getExpressionType()));

		}
		return this.m_jlExpression;
	}

	private String getExpressionType() {
		return EXPRESSION;


	}
	/**
	 * This method initializes m_jrbAllType	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	public JRadioButton getJrbAllType() {
		if (m_jrbAllType == null) {
			m_jrbAllType = new JRadioButton();
			m_jrbAllType.setText(GHMessages.TypeActionComponent_allType);
			m_jrbAllType.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					TypeActionComponent.this.fireEditorChanged();
				}
			});
		}
		return m_jrbAllType;
	}

	/**
	 * This method initializes m_jrbMetaType	
	 * 	
	 * @return javax.swing.JRadioButton	
	 */
	public JRadioButton getJrbMetaType() {
		if (m_jrbMetaType == null) {
			m_jrbMetaType = new JRadioButton();
			m_jrbMetaType.setText(GHMessages.TypeActionComponent_metaType);
			m_jrbMetaType.addChangeListener(new ChangeListener() {

				public void stateChanged(ChangeEvent e) {
					TypeActionComponent.this.fireEditorChanged();
				}
			});
		}
		return m_jrbMetaType;
	}

	/**
	 * The field action is cast to TypeAction here and in buildPanel. A null action skips the
	 * write-back but still ends editing through the base class.
	 */
	public boolean stopEditing() {
		TypeAction ta = (TypeAction) getFieldAction();
		if (ta != null) {

			ta.setSelAllType(getJrbAllType().isSelected());
			ta.setSelMetaType(getJrbMetaType().isSelected());
		}
		return super.stopEditing();
	}
}
