/*
 * Masking action that replaces a field's value and expression with one fixed string, without using
 * the processing context or a value provider. The string defaults to empty, persists under the
 * fixed_value config key, and cloneAction copies it by saving into a fresh SimpleXMLConfig and
 * restoring it into a new instance.
 */
package com.talnoro.fieldactions.masking;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.config.SimpleXMLConfig;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;
import com.talnoro.fieldactions.value.ModifyAction;
import com.talnoro.utils.StringUtils;

import java.io.IOException;

/**
 * Inherits a null provider key and null integrity properties from the base class, so no provider
 * is associated with this action.
 */
public class FixedValueSubstitutionFieldAction extends AbstractDataMaskFieldAction<IntegrityProperties>
{
	private static final String NAME = GHMessages.FixedValueSubstitutionFieldAction_fixedValueSubstitut;
	private static final String DESCRIPTION;

	static {
		String desc;
		try {
			desc = StringUtils.stringFromFile("com.talnoro.a3",
					"html/dataMasking/fieldAction/descriptions",
					"fixed_value_substitution_description.html", "UTF-8");
		} catch (IOException e) {
			desc = e.getMessage();
		}
		DESCRIPTION = desc;
	}

	private static final String FIXED_VALUE_CONFIG = "fixed_value";
	private static final String FIXED_VALUE_DEFAULT = "";

	private String m_fixedValue;

	public FixedValueSubstitutionFieldAction() {
		// The no-argument constructor masks with the empty string until restoreState or the
		// one-argument constructor supplies another value.
		this(FIXED_VALUE_DEFAULT);
	}

	public FixedValueSubstitutionFieldAction(String fixedValue) {
		m_fixedValue = fixedValue;
	}

	@Override
	public void process(FieldActionProcessingContext context,
			ActionResultCollection resultSet, FieldActionObject sourceObject,
			FieldActionObject inputNode) {
		// Mask is fixed so just apply it.
		sourceObject.setAttribute(FieldActionObjectAttribute.EXPRESSION,
				m_fixedValue);
		// Both attributes are written, as applyMask does, so whichever one is read later yields
		// the mask.
		sourceObject.setAttribute(FieldActionObjectAttribute.VALUE, m_fixedValue);
	}

	@Override
	public void saveState(Config config) {
		super.saveState(config);

		config.set(FIXED_VALUE_CONFIG, m_fixedValue);
	}

	@Override
	public void restoreState(Config config) {
		super.restoreState(config);

		// A missing entry restores the empty default rather than null.
		m_fixedValue = config.getString(FIXED_VALUE_CONFIG, FIXED_VALUE_DEFAULT);
	}

	@Override
	public int getActionType() {
		return ModifyAction.FIXED_VALUE_SUBSTITUTION_TYPE;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getOuterType() {
		return FieldAction.VALUE;
	}

	@Override
	public FieldAction cloneAction() {
		FixedValueSubstitutionFieldAction fa = new FixedValueSubstitutionFieldAction();

		SimpleXMLConfig config = new SimpleXMLConfig();
		saveState(config);
		fa.restoreState(config);

		return fa;
	}

	@Override
	public String getDescription() {
		return DESCRIPTION;
	}

	public String getFixedValue() {
		return m_fixedValue;
	}
}
