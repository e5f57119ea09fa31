/*
 * Edits a SAML condition validity period in one of three modes chosen by radio buttons: none,
 * relative seconds before and after, or absolute date and time pairs. A single change listener
 * enables only the fields of the selected mode. setValidityPeriod copies a ConditionValidityPeriod
 * into the fields and getValidityPeriod builds a new one from them, silently skipping input it
 * cannot parse. validateUI parses the same fields again and adds each problem to a ProblemsModel;
 * because the getter drops bad input without notice, validateUI is the only place that input is
 * reported.
 */
package com.talnoro.a3.a3utils.wsplugins.wssecurity.securityactions.saml;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.problems.ProblemsModel;
import com.talnoro.problems.SimpleProblem;
import com.talnoro.tags.TagDataStore;
import com.talnoro.wsSecurity.action.saml.ConditionValidityPeriod;

import info.clearthought.layout.TableLayout;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.JTextComponent;

/**
 * Table layout based UI for entering SAML validity periods (NotBefore and NotOnOrAfter)
 */
public class ValidityPeriodPanel extends JPanel {

	/**
	 * Date and time are edited in separate fields but parsed together through comboFormat, which
	 * joins these two patterns with one space; the patterns are also shown in the field tooltips.
	 */
	private static final String DATE_FORMAT = "MM/dd/yyyy"; //$NON-NLS-1$
	private static final String TIME_FORMAT = "HH:mm:ss"; //$NON-NLS-1$
	
	/**
	 * Each panel holds its own formatter instances, since SimpleDateFormat keeps mutable state;
	 * they parse leniently by default, so an out-of-range part such as minute 75 rolls over
	 * instead of failing.
	 */
	private final DateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
	private final DateFormat timeFormat = new SimpleDateFormat(TIME_FORMAT);
	private final DateFormat comboFormat = new SimpleDateFormat(DATE_FORMAT + " " + TIME_FORMAT); //$NON-NLS-1$
	
	/**
	 * Action commands set on the radio buttons; the change listener compares against these to pick
	 * which field group to enable.
	 */
	private static final String NONE = "none"; //$NON-NLS-1$
	private static final String RELATIVE = "relative"; //$NON-NLS-1$
	private static final String ABSOLUTE = "absolute"; //$NON-NLS-1$
	
	private JRadioButton m_noneRB;
	private JRadioButton m_relativeRB;
	private JRadioButton m_absoluteRB;
	
	private JTextField m_secondsBeforeField;
	private JTextField m_secondsAfterField;
	/**
	 * Kept so the relative labels are greyed out together with their fields.
	 */
	private List<JLabel> m_relativeLabels;
	
	private JTextField m_beforeDateField;
	private JTextField m_afterDateField;
	private JTextField m_beforeTimeField;
	private JTextField m_afterTimeField;
	/**
	 * The six labels of the absolute section, enabled and disabled as one group.
	 */
	private List<JLabel> m_absoluteLabels;
	
	public ValidityPeriodPanel(TagDataStore tagDataStore) {
		X_initUI(tagDataStore);
	}
	
	private void X_initUI(TagDataStore tagDataStore) {
		
		ButtonGroup buttonGroup = new ButtonGroup();
		
		// One listener instance serves all three buttons and tells them apart by action command.
		ChangeListener radioListener = X_createRadioListener();
		
		m_noneRB = new JRadioButton(GHMessages.ValidityPeriodPanel_none);
		m_noneRB.setActionCommand(NONE);
		// The listener is attached before the initial selection at the end of this method, so that
		// selection fires it and disables both field groups.
		m_noneRB.addChangeListener(radioListener);
		buttonGroup.add(m_noneRB);		
		
		m_relativeRB = new JRadioButton(GHMessages.ValidityPeriodPanel_relative);
		m_relativeRB.setActionCommand(RELATIVE);
		m_relativeRB.addChangeListener(radioListener);
		buttonGroup.add(m_relativeRB);
		
		m_absoluteRB = new JRadioButton(GHMessages.ValidityPeriodPanel_absolute);
		m_absoluteRB.setActionCommand(ABSOLUTE);
		m_absoluteRB.addChangeListener(radioListener);
		buttonGroup.add(m_absoluteRB);
		
		m_secondsBeforeField = new JTextField();
		
		m_secondsAfterField = new JTextField();
		
		JLabel sbLab = new JLabel(GHMessages.ValidityPeriodPanel_secBefore);
		JLabel saLab = new JLabel(GHMessages.ValidityPeriodPanel_secAfter);
		
		m_relativeLabels = new ArrayList<JLabel>();
		m_relativeLabels.add(sbLab);
		m_relativeLabels.add(saLab);
		
		m_beforeDateField = new JTextField();
		m_beforeDateField.setToolTipText(GHMessages.ValidityPeriodPanel_format1 + DATE_FORMAT); 
		m_afterDateField = new JTextField();
		m_afterDateField.setToolTipText(GHMessages.ValidityPeriodPanel_format2 + DATE_FORMAT); 
		m_beforeTimeField = new JTextField();
		m_beforeTimeField.setToolTipText(GHMessages.ValidityPeriodPanel_format3 + TIME_FORMAT); 
		m_afterTimeField = new JTextField();
		m_afterTimeField.setToolTipText(GHMessages.ValidityPeriodPanel_format4 + TIME_FORMAT); 
		
		JLabel nbLab = new JLabel(GHMessages.ValidityPeriodPanel_notBefore);
		JLabel naLab = new JLabel(GHMessages.ValidityPeriodPanel_notAfter);
		JLabel nbdLab = new JLabel(GHMessages.ValidityPeriodPanel_date);
		JLabel nadLab = new JLabel(GHMessages.ValidityPeriodPanel_date);
		JLabel nbtLab = new JLabel(GHMessages.ValidityPeriodPanel_time);
		JLabel natLab = new JLabel(GHMessages.ValidityPeriodPanel_time);
		
		m_absoluteLabels = new ArrayList<JLabel>();
		m_absoluteLabels.add(nbLab);
		m_absoluteLabels.add(naLab); 
		m_absoluteLabels.add(nbdLab);
		m_absoluteLabels.add(nadLab);
		m_absoluteLabels.add(nbtLab);
		m_absoluteLabels.add(natLab);
		
		// Layout and add components
		double[][] size = {{5, TableLayout.PREFERRED, 10, TableLayout.PREFERRED, 5, TableLayout.FILL, 10, TableLayout.PREFERRED, 5, TableLayout.FILL, 5},
				{5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5, TableLayout.PREFERRED, 5}};
		// The size array lists columns, then rows; even entries are 5 or 10 pixel gaps and odd
		// entries hold components, so a constraint such as "5,3" means column 5, row 3. The two
		// FILL columns, 5 and 9, share any extra width between the before and after fields.
		setLayout(new TableLayout(size));
		add(m_noneRB, "1,1");		 //$NON-NLS-1$
		add(m_relativeRB, "1,3"); //$NON-NLS-1$
		add(sbLab, "3,3"); //$NON-NLS-1$
		add(m_secondsBeforeField, "5,3"); //$NON-NLS-1$
		add(saLab, "7,3"); //$NON-NLS-1$
		add(m_secondsAfterField, "9,3"); //$NON-NLS-1$
		add(m_absoluteRB, "1,5"); //$NON-NLS-1$
		add(nbLab, "3,5"); //$NON-NLS-1$
		add(naLab, "7,5"); //$NON-NLS-1$
		add(nbdLab, "3,7"); //$NON-NLS-1$
		add(m_beforeDateField, "5,7"); //$NON-NLS-1$
		add(nadLab, "7,7"); //$NON-NLS-1$
		add(m_afterDateField, "9,7");		 //$NON-NLS-1$
		add(nbtLab, "3,9"); //$NON-NLS-1$
		add(m_beforeTimeField, "5,9"); //$NON-NLS-1$
		add(natLab, "7,9"); //$NON-NLS-1$
		add(m_afterTimeField, "9,9");		 //$NON-NLS-1$
		
		// By default, none is selected
		m_noneRB.setSelected(true);
	}
	
	private ChangeListener X_createRadioListener() {
		return new ChangeListener() {
			
			@Override
			public void stateChanged(ChangeEvent e) {
				JRadioButton button = (JRadioButton) e.getSource();
				// Change events also fire on rollover, press and arm, and when a button loses
				// selection, so only a selected button acts; the newly selected button's event
				// alone sets the enabled state.
				if (button.isSelected()) {
					if (button.getActionCommand().equals(NONE)) {
						X_setEnabledComponents(false, false);
					} else if (button.getActionCommand().equals(RELATIVE)) {
						X_setEnabledComponents(true, false);
					} else if (button.getActionCommand().equals(ABSOLUTE)) {
						X_setEnabledComponents(false, true);
					}
				}
			}
		};
	}
	
	/**
	 * Both flags false disables every field and label, as for none; the callers shown never pass
	 * both true.
	 */
	private void X_setEnabledComponents(boolean relative, boolean absolute) {
		m_secondsBeforeField.setEnabled(relative);
		m_secondsAfterField.setEnabled(relative);
		for (JLabel lab : m_relativeLabels) {
			lab.setEnabled(relative);
		}
		
		m_beforeDateField.setEnabled(absolute);
		m_afterDateField.setEnabled(absolute);
		m_beforeTimeField.setEnabled(absolute);
		m_afterTimeField.setEnabled(absolute);
		
		for (JLabel lab : m_absoluteLabels) {
			lab.setEnabled(absolute);
		}
	}
	
	/**
	 * Trims and parses a whole integer, returning null for blank or non-numeric text: " 30 " gives
	 * 30, "-5" gives -5, while "" and "2.5" give null.
	 */
	private Integer X_getInteger(JTextComponent textField) {
		String value = textField.getText().trim();
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return null;
		}
	}
	
	public ConditionValidityPeriod getValidityPeriod() {
		
		// If 'none' is selected, return null
		if (m_noneRB.isSelected()) {
			return null;
		}
		
		ConditionValidityPeriod p = new ConditionValidityPeriod();
		// The mode flag comes from the relative button, so absolute mode stores false.
		p.setUseRelativeValues(m_relativeRB.isSelected());
		
		if (m_relativeRB.isSelected()) {
			
			Integer value;
			// A field that fails X_getInteger leaves its setter uncalled, so that property keeps
			// the new object's own default.
			if ((value = X_getInteger(m_secondsBeforeField)) != null) {
				p.setNumSecondsBefore(value.intValue());
			}
			if ((value = X_getInteger(m_secondsAfterField)) != null) {
				p.setNumSecondsAfter(value.intValue());
			}
		} else {
			
			// Only the date field is tested for blank; a filled date with a blank time gives text
			// ending in a space that does not match comboFormat, and the catch leaves NotBefore
			// unset without notice.
			if (m_beforeDateField.getText().trim().length() > 0) {
				try {
					p.setNotBefore(comboFormat.parse(m_beforeDateField.getText() + " " + m_beforeTimeField.getText())); //$NON-NLS-1$
				} catch (ParseException e) {
					// ignore
				}
			}
			if (m_afterDateField.getText().trim().length() > 0) {
				try {
					p.setNotOnOrAfter(comboFormat.parse(m_afterDateField.getText() + " " + m_afterTimeField.getText())); //$NON-NLS-1$
				} catch (ParseException e) {
					// ignore
				}
			}
		}
		
		return p;
	}

	public void setValidityPeriod(ConditionValidityPeriod valPeriod) {
		
		if (valPeriod == null) {
			// No values selected
			m_noneRB.setSelected(true);
			// Called directly rather than left to the listener, because selecting an
			// already-selected button changes no state and fires no event.
			X_setEnabledComponents(false, false);
		}
		else if (valPeriod.isUseRelativeValues()) {
			
			// Relative values selected
			m_relativeRB.setSelected(true);
			// Fields of the other modes keep their old text; they are only disabled.
			X_setEnabledComponents(true, false);
			
			// A negative count is shown as a blank field, so negatives read as not set: -1 shows
			// "" while 0 shows "0".
			if (valPeriod.getNumSecondsBefore() < 0) 
				m_secondsBeforeField.setText(""); //$NON-NLS-1$
			else
				m_secondsBeforeField.setText(String.valueOf(valPeriod.getNumSecondsBefore()));
			
			if (valPeriod.getNumSecondsAfter() < 0)
				m_secondsAfterField.setText(""); //$NON-NLS-1$
			else
				m_secondsAfterField.setText(String.valueOf(valPeriod.getNumSecondsAfter()));
		}
		else {
			// Absolute values selected
			m_absoluteRB.setSelected(true);
			X_setEnabledComponents(false, true);
			
			if (valPeriod.getNotBefore() == null) {
				m_beforeDateField.setText(""); //$NON-NLS-1$
				m_beforeTimeField.setText(""); //$NON-NLS-1$
			}
			else {
				// The date and time halves of one instant go to separate fields, formatted with
				// the same patterns comboFormat uses to read them back.
				m_beforeDateField.setText(dateFormat.format(valPeriod.getNotBefore()));
				m_beforeTimeField.setText(timeFormat.format(valPeriod.getNotBefore()));
			}
			if (valPeriod.getNotOnOrAfter() == null) {
				m_afterDateField.setText(""); //$NON-NLS-1$
				m_afterTimeField.setText(""); //$NON-NLS-1$
			}
			else {
				m_afterDateField.setText(dateFormat.format(valPeriod.getNotOnOrAfter()));
				m_afterTimeField.setText(timeFormat.format(valPeriod.getNotOnOrAfter()));
			}
		}
	}

	/**
	 * @param model the problems model for action assertions
	 */
	public void validateUI(ProblemsModel model) {
		
		// No problems are added in none mode, since it has no fields to check.
		if (m_noneRB.isSelected()) {
			return;
		}
		
		// Scratch object that only holds parsed values for the checks below; it is neither
		// returned nor kept.
		ConditionValidityPeriod p = new ConditionValidityPeriod();
		p.setUseRelativeValues(m_relativeRB.isSelected());
		
		if (m_relativeRB.isSelected()) {
			
			// Validate seconds before and after as integers
			if (m_secondsBeforeField.getText().trim().length() > 0) {
				// For each seconds field, blank, non-integer and negative input each add a
				// different problem: "-1" parses but fails the below-zero test, while "abc" ends
				// in the catch.
				try {
					// The trim is applied to both the emptiness check and the parse, so " 5" is
					// accepted as it is by the getter.
					int i = Integer.parseInt(m_secondsBeforeField.getText().trim());
					p.setNumSecondsBefore(i);
					if (p.getNumSecondsBefore() < 0) {
						model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_valMustGreater1,
								0, GHMessages.ValidityPeriodPanel_samAssert1, GHMessages.ValidityPeriodPanel_validPeriod1)); 
					}
				} catch (NumberFormatException e) {
					model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_notValidInteger1,
							0, GHMessages.ValidityPeriodPanel_samlAssert2, GHMessages.ValidityPeriodPanel_validPeriod2)); 
				}
			} else {
				model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_mustHaveValue,
						0, GHMessages.ValidityPeriodPanel_samlAssert3, GHMessages.ValidityPeriodPanel_validPeriod3)); 
			}
			
			if (m_secondsAfterField.getText().trim().length() > 0) {
				try {
					int i = Integer.parseInt(m_secondsAfterField.getText().trim());
					p.setNumSecondsAfter(i);
					if (p.getNumSecondsAfter() < 0) {
						model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_valMustGreater2,
								0, GHMessages.ValidityPeriodPanel_samlAssert4, GHMessages.ValidityPeriodPanel_validPeriod4)); 
					}
				} catch (NumberFormatException e) {
					model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_notValidInteger2,
							0, GHMessages.ValidityPeriodPanel_samlAssert5, GHMessages.ValidityPeriodPanel_validPeriod5)); 
				}
			} else {
				model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_mustContainValue,
						0, GHMessages.ValidityPeriodPanel_samlAssert6, GHMessages.ValidityPeriodPanel_validPeriod6)); 
			}
		} else {
			
			// Validate before and after date-time values
			if ((m_beforeDateField.getText().trim().length() > 0 && m_beforeTimeField.getText().trim().length() == 0) ||
					(m_beforeDateField.getText().trim().length() == 0 && m_beforeTimeField.getText().trim().length() > 0)) {
				// Date and time must be both filled or both blank; exactly one filled adds a
				// problem and skips parsing that bound, while both blank skips it silently.
				model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_mustEnterDateTime,
						0, GHMessages.ValidityPeriodPanel_samlAssert7, GHMessages.ValidityPeriodPanel_validPeriod7)); 
			} else if (m_beforeDateField.getText().trim().length() > 0) {
				try {
					p.setNotBefore(comboFormat.parse(m_beforeDateField.getText() + " " + m_beforeTimeField.getText())); //$NON-NLS-1$
				} catch (ParseException e) {
					model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_inCorrectFormat,
							0, GHMessages.ValidityPeriodPanel_samlAssert8, GHMessages.ValidityPeriodPanel_validPeriod8)); 
				}
			}
			if ((m_afterDateField.getText().trim().length() > 0 && m_afterTimeField.getText().trim().length() == 0) ||
					(m_afterDateField.getText().trim().length() == 0 && m_afterTimeField.getText().trim().length() > 0)) {
				model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_mustEnterDataTime2,
						0, GHMessages.ValidityPeriodPanel_samlAssert9, GHMessages.ValidityPeriodPanel_samlPeriod9));  
			} else if (m_afterDateField.getText().trim().length() > 0) {
				try {
					p.setNotOnOrAfter(comboFormat.parse(m_afterDateField.getText() + " " + m_afterTimeField.getText())); //$NON-NLS-1$
				} catch (ParseException e) {
					model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_inCorrectFormat2,
							0, GHMessages.ValidityPeriodPanel_samlAssert10, GHMessages.ValidityPeriodPanel_validPeriod10)); 
				}
			}

			// Compared only when both bounds parsed; a NotBefore equal to NotOnOrAfter passes
			// because after() is strict.
			if (p.getNotBefore() != null && p.getNotOnOrAfter() != null) {
				if (p.getNotBefore().after(p.getNotOnOrAfter())) {
					model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_inCorrectOrderDataTime,
							0, GHMessages.ValidityPeriodPanel_samlAsert11, GHMessages.ValidityPeriodPanel_validPeriod11)); 
				}
			}
			
			// At least one date is required, so a time-only entry adds both the pair problem above
			// and this one.
			if (m_beforeDateField.getText().trim().length() == 0 && m_afterDateField.getText().trim().length() == 0) {
				model.addProblem(new SimpleProblem(GHMessages.ValidityPeriodPanel_noValueDateTime,
						0, GHMessages.ValidityPeriodPanel_samlAsert12, GHMessages.ValidityPeriodPanel_validPeriod12)); 
			}
		}
	}

	/**
	 * Clear the UI
	 */
	public void clear() {
		
		// Resets to none mode and blanks all six text fields, so a later switch of mode starts
		// from empty fields.
		m_noneRB.setSelected(true);
		m_afterDateField.setText(""); //$NON-NLS-1$
		m_afterTimeField.setText(""); //$NON-NLS-1$
		m_beforeDateField.setText(""); //$NON-NLS-1$
		m_beforeTimeField.setText(""); //$NON-NLS-1$
		m_secondsBeforeField.setText(""); //$NON-NLS-1$
		m_secondsAfterField.setText(""); //$NON-NLS-1$
		
		// Needed because setSelected fires no change event when none is already selected.
		X_setEnabledComponents(false, false);
	}
}
