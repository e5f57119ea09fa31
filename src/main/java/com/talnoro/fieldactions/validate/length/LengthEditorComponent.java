/*
 * Swing panel that edits a LengthAction's minimum and maximum lengths with two spinners laid out
 * in a two-row table. The spinners are created lazily, seeded from the action's current bounds,
 * and fire an editor-changed event on every change, but the action itself is updated only when
 * stopEditing runs. The field action passed in must be a LengthAction, since each spinner getter
 * and stopEditing cast it.
 */
package com.talnoro.fieldactions.validate.length;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionComponent;
import com.talnoro.tags.TagDataStore;

import info.clearthought.layout.TableLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Allows the user to specify the allowable length of a field
 */
public class LengthEditorComponent extends FieldActionComponent{

	/**
	 * Spinner range 0 to 1000000 in steps of 1; SpinnerNumberModel throws IllegalArgumentException
	 * if the action's bound lies outside it when the spinner is built.
	 */
	private final static int MIN_LENGTH = 0;
	private final static int MAX_LENGTH = 1000000;
	private final static int STEP_LENGTH = 1;

	private JSpinner m_maxSpinner = null;
	private JSpinner m_minSpinner = null;
	private JLabel m_maxLengthLabel = null;
	private JLabel m_minLengthLabel = null;

	public LengthEditorComponent(final FieldAction fieldAction, final TagDataStore tagDataStore) {
		super(fieldAction, tagDataStore);
		buildPanel();
	}

	private void buildPanel(){

		setBorder(BorderFactory.createEtchedBorder());
		// Columns are 3px gap, label at preferred width, 3px gap, spinner filling the rest, 3px
		// gap; rows are 3px gap, minimum row, 1px gap, maximum row, so "1,1" is the minimum label
		// cell and "3,3" the maximum spinner cell.
		final double[][] size = {{3,TableLayout.PREFERRED,3,TableLayout.FILL, 3}, {3, TableLayout.PREFERRED, 1, TableLayout.PREFERRED }};
		setLayout(new TableLayout(size));

		add(getMinLengthLabel(), "1,1");
		add(getMinSpinner(), "3,1");

		add(getMaxLengthLabel(), "1,3");
		add(getMaxSpinner(), "3,3");
	}

	private JLabel getMaxLengthLabel(){
		if (m_maxLengthLabel == null){
			m_maxLengthLabel = new JLabel(GHMessages.LengthEditorComponent_maxLength);
		}

		return m_maxLengthLabel;
	}

	private JSpinner getMaxSpinner(){
		if (m_maxSpinner == null){
			// Each spinner accepts the full range on its own, so a minimum above the maximum can
			// be entered; LengthAction.validate reports that case.
			m_maxSpinner = new JSpinner(new SpinnerNumberModel(((LengthAction) getFieldAction()).getMaxLength(), MIN_LENGTH, MAX_LENGTH, STEP_LENGTH));

			m_maxSpinner.addChangeListener(new ChangeListener(){
				@Override
				public void stateChanged(final ChangeEvent e) {
					fireEditorChanged();
				}
			});
		}

		return m_maxSpinner;
	}

	private JLabel getMinLengthLabel(){
		if (m_minLengthLabel == null){
			m_minLengthLabel = new JLabel(GHMessages.LengthEditorComponent_minLength);
		}

		return m_minLengthLabel;
	}

	private JSpinner getMinSpinner(){
		if (m_minSpinner == null){
			m_minSpinner = new JSpinner(new SpinnerNumberModel(((LengthAction) getFieldAction()).getMinLength(), MIN_LENGTH, MAX_LENGTH, STEP_LENGTH));

			m_minSpinner.addChangeListener(new ChangeListener(){
				@Override
				public void stateChanged(final ChangeEvent e) {
					fireEditorChanged();
				}
			});
		}
		
		return m_minSpinner;
	}

	@Override
	public boolean stopEditing() {

		final LengthAction action = (LengthAction) getFieldAction();
		if (action != null){
			// The models were built from int values, so getValue returns an Integer and the cast
			// holds; a null action leaves nothing to update.
			action.setMinLength(((Integer) getMinSpinner().getValue()).intValue());
			action.setMaxLength(((Integer) getMaxSpinner().getValue()).intValue());
		}

		// The bounds are written before the base class finishes editing, so anything it does
		// afterwards sees the new values.
		return super.stopEditing();
	}
}
