/*
 * Checks that a field value's length lies between a configurable minimum and maximum, adding PASS
 * or WARNING results to the collection given to process. Length depends on the value: a raw byte
 * array counts its elements, a byte-array-typed value counts the bytes fromHex returns for its
 * text, float and double values count the characters of a plain decimal rendering, and anything
 * else counts its string length. saveState and restoreState keep the bounds under a "fieldAction"
 * config child, cloneAction copies them, and validate reports a minimum above the maximum. A
 * result is added only when the collection says its level is supported.
 */
package com.talnoro.fieldactions.validate.length;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.config.Config;
import com.talnoro.fieldactions.ActionResultCollection;
import com.talnoro.fieldactions.ActionResultImpl;
import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.FieldActionObject;
import com.talnoro.fieldactions.FieldActionObjectAttribute;
import com.talnoro.fieldactions.FieldActionProcessingContext;
import com.talnoro.fieldactions.ValidateFieldAction;
import com.talnoro.fieldactions.validate.ValidateAction;
import com.talnoro.type.NativeTypes;
import com.talnoro.type.Type;
import com.talnoro.utils.GeneralUtils;

import java.text.DecimalFormat;
import java.text.MessageFormat;

public class LengthAction extends ValidateFieldAction {

	public final static String NAME = GHMessages.ValidateAction_length;
	private final static String MIN_LENGTH_STRING = "minL"; //$NON-NLS-1$
	private final static String MAX_LENGTH_STRING = "maxL"; //$NON-NLS-1$

	/**
	 * Default minimum; with 0 a null value passes instead of warning.
	 */
	static final int MIN_LENGTH = 0;

	/**
	 * Default maximum, equal to the upper limit of the editor's spinners.
	 */
	static final int MAX_LENGTH = 1000000;

	/**
	 * The setters accept any int without range checks; validate is what reports a minimum greater
	 * than this value.
	 */
	private int m_maxLength = MAX_LENGTH;

	private int m_minLength = MIN_LENGTH;

	/**
	 * @return the m_maxLength
	 */
	public int getMaxLength() {
		return m_maxLength;
	}

	/**
	 * @param maxLength
	 *            the m_maxLength to set
	 */
	public void setMaxLength(final int maxLength) {
		m_maxLength = maxLength;
	}

	/**
	 * @return the m_minLength
	 */
	public int getMinLength() {
		return m_minLength;
	}

	/**
	 * @param minLength
	 *            the m_minLength to set
	 */
	public void setMinLength(final int minLength) {
		m_minLength = minLength;
	}

	@Override
	public String getActionName() {
		return NAME;
	}

	@Override
	public int getActionType() {
		return ValidateAction.LENGTH_TYPE;
	}

	@Override
	public void process(final FieldActionProcessingContext p_context, final ActionResultCollection p_result, final FieldActionObject p_sourceNode, final FieldActionObject p_inputNode) {
		try {
			// The value may be null; that case is handled after the length is worked out and
			// leaves inputLength at 0.
			final Object s = p_inputNode.getAttribute(FieldActionObjectAttribute.VALUE);

			// A TYPE attribute that is not a Type throws ClassCastException here, which the catch
			// turns into a COMPILE result.
			final Type inputType = (Type) p_inputNode.getAttribute(FieldActionObjectAttribute.TYPE);
			int inputLength = 0;

			// Raw byte arrays are tested first, so their length comes from the array itself
			// whatever the TYPE attribute says.
			if (s instanceof byte[]) {
				inputLength = ((byte[]) s).length;
			} else if (s != null && inputType.getType() == NativeTypes.BYTE_ARRAY.getType()) {
				// For hex text the length is that of the array fromHex returns, not the number of
				// characters in the text.
				inputLength = GeneralUtils.fromHex(s.toString()).length;
			} else if (s != null && (inputType.getType() == NativeTypes.FLOAT.getType() || inputType.getType() == NativeTypes.DOUBLE.getType())) {
				// The pattern has no grouping and up to 16 fraction digits with trailing zeros
				// dropped, so "1.50" gives "1.5" (length 3), "100.0" gives "100" (length 3) and
				// "-2.5" gives "-2.5" (length 4); text that is not a number makes parseDouble
				// throw NumberFormatException.
				final DecimalFormat decFormat = new DecimalFormat("#.################"); //$NON-NLS-1$
				inputLength = decFormat.format(Double.parseDouble(s.toString())).length();
			} else if (s != null) {
				inputLength = s.toString().length();
			}

			// A null value is judged only against the minimum: it passes when the minimum is 0 and
			// warns otherwise, whatever the maximum is.
			if (s == null) {
				if (getMinLength() == 0) {
					if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
						p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.PASS, ""));//$NON-NLS-1$
					}
				} else {
					if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
						p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.WARNING,
								MessageFormat.format(GHMessages.LengthAction_foundNullFieldValue, getMinLength())));
					}
				}
			} else {

				// The minimum is tested before the maximum, so only one warning is ever added;
				// with min 3 and max 5, "ab" warns on the minimum, "abcdef" (6) warns on the
				// maximum and "abcd" passes.
				if (inputLength < getMinLength()) {
					if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
						p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(
								GHMessages.LengthAction_expectMinValueLength, getMinLength(), s, inputLength)));
					}
				} else if (inputLength > getMaxLength()) {
					if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
						p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.WARNING, MessageFormat.format(
								GHMessages.LengthAction_expectMaxValueLength, getMaxLength(), s, inputLength)));
					}
				} else {
					if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.PASS)) {
						p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.PASS, ""));//$NON-NLS-1$
					}
				}
			}
			return;

		} catch (final ClassCastException | NumberFormatException e) {

			// A failed TYPE cast or an unparseable number yields a COMPILE result saying the
			// length check could not be applied, instead of a PASS or WARNING.
			if (p_result.isStatusSupportted(ActionResultCollection.ResultLevel.COMPILE)) {
				p_result.add(new ActionResultImpl(p_sourceNode, p_inputNode, this, ActionResultCollection.ResultLevel.COMPILE,
						GHMessages.LengthAction_notAppliedLengthValid));
			}
			return;
		}
	}

	@Override
	public void validate(final FieldActionObject contextObject, final ActionResultCollection resultSet) {

		// Checks only the configured bounds, not any value, so the result carries null source and
		// input nodes.
		if (getMinLength() > getMaxLength()) {
			if (resultSet.isStatusSupportted(ActionResultCollection.ResultLevel.WARNING)) {
				resultSet.add(new ActionResultImpl(null, null, this, ActionResultCollection.ResultLevel.WARNING,
						GHMessages.LengthAction_maxLengthErroMsg));
			}
		}
	}

	@Override
	public void saveState(final Config config) {
		super.saveState(config);

		// When the config has no "fieldAction" child nothing is written for the bounds.
		final Config child = config.getChild("fieldAction"); //$NON-NLS-1$
		if (child != null) {
			child.set(MIN_LENGTH_STRING, getMinLength());
			child.set(MAX_LENGTH_STRING, getMaxLength());
		}
	}

	@Override
	public void restoreState(final Config config) {
		super.restoreState(config);

		final Config child = config.getChild("fieldAction"); //$NON-NLS-1$

		if (child != null) {
			// Missing keys fall back to the defaults, so a config without them restores 0 and
			// 1000000.
			setMinLength(child.getInt(MIN_LENGTH_STRING, MIN_LENGTH));
			setMaxLength(child.getInt(MAX_LENGTH_STRING, MAX_LENGTH));
		}
	}

	@Override
	public boolean equals(final Object obj) {
		// Equality needs the base class to agree and both bounds to match; an object that is not a
		// LengthAction makes the cast throw and yields false.
		final boolean eq = super.equals(obj);

		try {
			if (!eq || (getMinLength() != ((LengthAction) obj).getMinLength()) || (getMaxLength() != ((LengthAction) obj).getMaxLength())) {
				return false;
			}
		} catch (final ClassCastException e) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int result = super.hashCode();

		// Mixes in the same two bounds that equals compares, so equal actions get equal hash
		// codes.
		result = 37 * result + getMaxLength();
		result = 37 * result + getMinLength();

		return result;
	}

	@Override
	public String toString() {
		return MessageFormat.format(GHMessages.LengthAction_minMaxLength, getMinLength(), getMaxLength());
	}
	
	@Override
	public FieldAction cloneAction() {
		// copyTo copies base state first through super.copyTo and then both bounds onto the fresh
		// instance.
		return copyTo(new LengthAction());
	}

	private LengthAction copyTo(LengthAction target) {
		super.copyTo(target);
		target.setMaxLength(getMaxLength());
		target.setMinLength(getMinLength());
		return target;
	}

	@Override
	public String getDescription() {
		// The description is the same min/max text as toString.
		return toString();
	}
}
