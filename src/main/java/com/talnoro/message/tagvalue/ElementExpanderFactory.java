/*
 * Builds ElementExpander instances from a name, a Type and a length through one shared singleton.
 * Each Type constant maps to the optional, fixed width and MDLIP flags of the created expander.
 * The create methods differ only in the expander class they build and in whether justification and
 * padding come from the caller or default to LEFT and a space.
 */
package com.talnoro.message.tagvalue;

import com.talnoro.fieldactions.value.formatting.Justification;

public class ElementExpanderFactory {

	/**
	 * Mandatory or Optional sets the optional flag, Fixed or Variable sets the fixed width flag,
	 * and the MDLIP suffix sets the MDLIP flag. When DefaultTagExpander collapses, a separator
	 * always follows a MandatoryVariable element, follows an Optional element only when its data
	 * is non-blank, and never follows a MandatoryFixed element.
	 */
	public enum Type {
		MandatoryFixed,
		MandatoryVariable,
		OptionalFixed,
		OptionalFixedMDLIP,
		OptionalVariable,
		OptionalVariableMDLIP;
	}

	/**
	 * This instance is created eagerly during class initialisation, and the private constructor
	 * keeps it the only one.
	 */
	private final static ElementExpanderFactory instance = new ElementExpanderFactory();

	private ElementExpanderFactory() {
		// singleton
	}

	public static ElementExpanderFactory getInstance() {
		return instance;
	}

	/**
	 * Builds plain string expanders, left justified and padded with spaces when fixed width.
	 */
	public ElementExpander create(final String name, final Type type, final int length) {
		switch (type) {
		case MandatoryFixed:
			return new DefaultElementExpander(name, false, true, length, Justification.LEFT, ' ');
		case MandatoryVariable:
			return new DefaultElementExpander(name, false, false, length, Justification.LEFT, ' ');
		case OptionalFixed:
			return new DefaultElementExpander(name, true, true, length, Justification.LEFT, ' ');
		case OptionalFixedMDLIP:
			return new DefaultElementExpander(name, true, true, true, length, Justification.LEFT, ' ');
		case OptionalVariable:
			return new DefaultElementExpander(name, true, false, length, Justification.LEFT, ' ');
		case OptionalVariableMDLIP:
			return new DefaultElementExpander(name, true, false, true, length, Justification.LEFT, ' ');
		default:
			// Reached only by a constant not listed above; a null type throws NullPointerException
			// at the switch instead.
			throw new IllegalArgumentException("Inavalid Type specified for Element Expander creation.");
		}
	}

	/**
	 * The MDLIP constants share a case with their non-MDLIP counterparts, so both build an
	 * OptionsElementExpander from identical arguments.
	 */
	public ElementExpander createEnum(final String name, final Type type, final int length, final String[] options) {

		switch (type) {
		case MandatoryFixed:
			return new OptionsElementExpander(name, false, true, length, options);
		case MandatoryVariable:
			return new OptionsElementExpander(name, false, false, length, options);
		case OptionalFixed:
		case OptionalFixedMDLIP:
			return new OptionsElementExpander(name, true, true, length, options);
		case OptionalVariable:
		case OptionalVariableMDLIP:
			return new OptionsElementExpander(name, true, false, length, options);
		default:
			throw new IllegalArgumentException("Inavalid Type specified for Element Expander creation.");
		}
	}

	/**
	 * Uses the same mapping as createEnum, but the result appends '*' to a collapsed value made
	 * only of spaces.
	 */
	public ElementExpander createSpecialEnum(final String name, final Type type, final int length, final String[] options) {

		switch (type) {
		case MandatoryFixed:
			return new OptionsSpecialElementExpander(name, false, true, length, options);
		case MandatoryVariable:
			return new OptionsSpecialElementExpander(name, false, false, length, options);
		case OptionalFixed:
		case OptionalFixedMDLIP:
			return new OptionsSpecialElementExpander(name, true, true, length, options);
		case OptionalVariable:
		case OptionalVariableMDLIP:
			return new OptionsSpecialElementExpander(name, true, false, length, options);
		default:
			throw new IllegalArgumentException("Inavalid Type specified for Element Expander creation.");
		}
	}

	/**
	 * Like create, but with a caller-chosen justification and pad character, which are applied
	 * when a fixed width value is shorter than its length.
	 */
	public ElementExpander createPadded(final String name, final Type type, final int length, Justification justification, final char padChar) {

		switch (type) {
		case MandatoryFixed:
			return new DefaultElementExpander(name, false, true, length, justification, padChar);
		case MandatoryVariable:
			return new DefaultElementExpander(name, false, false, length, justification, padChar);
		case OptionalFixed:
			return new DefaultElementExpander(name, true, true, length, justification, padChar);
		case OptionalFixedMDLIP:
			return new DefaultElementExpander(name, true, true, true, length, justification, padChar);
		case OptionalVariable:
			return new DefaultElementExpander(name, true, false, length, justification, padChar);
		case OptionalVariableMDLIP:
			return new DefaultElementExpander(name, true, false, true, length, justification, padChar);
		default:
			throw new IllegalArgumentException("Inavalid Type specified for Element Expander creation.");
		}
	}

	/**
	 * Builds IntegerElementExpander instances, which type child nodes as INT; the value 1 is
	 * passed as maxLines in every case.
	 */
	public ElementExpander createInt(final String name, final Type type, final int length) {
		switch (type) {
		case MandatoryFixed:
			return new IntegerElementExpander(name, false, true, length, 1, Justification.LEFT, ' ');
		case MandatoryVariable:
			return new IntegerElementExpander(name, false, false, length, 1, Justification.LEFT, ' ');
		case OptionalFixed:
			return new IntegerElementExpander(name, true, true, length, 1, Justification.LEFT, ' ');
		case OptionalFixedMDLIP:
			return new IntegerElementExpander(name, true, true, true, length, 1, Justification.LEFT, ' ');
		case OptionalVariable:
			return new IntegerElementExpander(name, true, false, length, 1, Justification.LEFT, ' ');
		case OptionalVariableMDLIP:
			return new IntegerElementExpander(name, true, false, true, length, 1, Justification.LEFT, ' ');
		default:
			throw new IllegalArgumentException("Inavalid Type specified for Element Expander creation.");
		}
	}

	/**
	 * Integer counterpart of createPadded, taking the justification and pad character from the
	 * caller.
	 */
	public ElementExpander createPaddedInt(final String name, final Type type, final int length, Justification justification, final char padChar) {
		switch (type) {
		case MandatoryFixed:
			return new IntegerElementExpander(name, false, true, length, 1, justification, padChar);
		case MandatoryVariable:
			return new IntegerElementExpander(name, false, false, length, 1, justification, padChar);
		case OptionalFixed:
			return new IntegerElementExpander(name, true, true, length, 1, justification, padChar);
		case OptionalFixedMDLIP:
			return new IntegerElementExpander(name, true, true, true, length, 1, justification, padChar);
		case OptionalVariable:
			return new IntegerElementExpander(name, true, false, length, 1, justification, padChar);
		case OptionalVariableMDLIP:
			return new IntegerElementExpander(name, true, false, true, length, 1, justification, padChar);
		default:
			throw new IllegalArgumentException("Inavalid Type specified for Element Expander creation.");
		}
	}
}
