/*
 * Static factories that build a ScrollingTagAwareTextField around a tag-aware pane set up with
 * validators. Each method creates a fresh inner pane on the given TagDataStore, attaches zero or
 * more validators to it, and wraps it. The wrapper's updater then turns validation results into
 * the error border and tooltip on the returned field.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.gui.components.validation.DoubleValidation;
import com.talnoro.tags.gui.components.validation.IntegerValidation;
import com.talnoro.tags.gui.components.validation.LongValidator;
import com.talnoro.tags.gui.components.validation.MinMaxIntegerValidator;
import com.talnoro.tags.gui.components.validation.NonEmptyValidation;
import com.talnoro.tags.gui.components.validation.RegexValidation;
import com.talnoro.tags.gui.components.validation.ShortValidation;
import com.talnoro.tags.gui.components.validation.SysEnvTagValidation;

import java.util.regex.Pattern;

/**
 * This factory provides static constructors for styled {@link ScrollingTagAwareTextField}
 * instances.
 * <p>
 */
public class ScrollingTagAwareTextFields {

	/**
	 * Creates a new <code>TagAwareTextField</code> with no formatting of the inputed
	 * text.
	 *
	 * @param tds		The tag datastore from which tags will be looked up and validated against
	 * @return			The created text field
	 */
	public static ScrollingTagAwareTextField createTextField(TagDataStore tds) {
		// Unlike the other factories, this one goes through the single-argument constructor, whose
		// inner TagAwareTextField gets the extra true flag. It adds no validator.
		return new ScrollingTagAwareTextField(tds);
	}

	public static ScrollingTagAwareTextField createSysEnvTextField(TagDataStore tds) {
		TagAwareTextField tatf = new TagAwareTextField(tds);
		// The SysEnv validator is given the same store as the field itself.
		tatf.addValidator(new SysEnvTagValidation(tds));

		return new ScrollingTagAwareTextField(tatf);
	}

	/**
	 * Creates a new <code>TagAwareTextField</code> which validates that the field is not empty.
	 *
	 * @param tds		The tag datastore from which tags will be looked up and validated against
	 * @return			The created text field
	 */
	public static ScrollingTagAwareTextField createNonEmptyTextField(TagDataStore tds) {
		TagAwareTextField tatf = new TagAwareTextField(tds);
		tatf.addValidator(new NonEmptyValidation());

		return new ScrollingTagAwareTextField(tatf);
	}

	public static ScrollingTagAwareTextField createUnsignedNonZeroDoubleTextField(TagDataStore tds) {
		// The double pane is built with restrictKeyboard true and globalisation on. Numbers
		// therefore show in the default locale's format, while getText returns them in plain form.
		TagAwareDoubleTextField tadtf = new TagAwareDoubleTextField(tds, true);
		tadtf.setGlobalisation(true);
		// This factory and the next differ only in the last boolean passed to DoubleValidation:
		// false here, true there.
		tadtf.addValidator(new DoubleValidation(0.0, Double.MAX_VALUE, false, true, false));

		return new ScrollingTagAwareTextField(tadtf);
	}

	public static ScrollingTagAwareTextField createUnsignedNonZeroAndAllowEmptyDoubleTextField(TagDataStore tds) {
		TagAwareDoubleTextField tadtf = new TagAwareDoubleTextField(tds, true);
		tadtf.setGlobalisation(true);
		tadtf.addValidator(new DoubleValidation(0.0, Double.MAX_VALUE, false, true, true));

		return new ScrollingTagAwareTextField(tadtf);
	}

	/**
	 * Creates a new <code>TagAwareTextField</code> which validates its content as an integer.
	 *
	 * @param tds		The tag datastore from which tags will be looked up and validated against
	 * @return			The created text field
	 */
	public static ScrollingTagAwareTextField createIntegerTextField(TagDataStore tds) {
		TagAwareTextField tatf = new TagAwareTextField(tds);
		// Only the integer format is checked here; the overload taking min and max also applies a
		// range.
		tatf.addValidator(new IntegerValidation());

		return new ScrollingTagAwareTextField(tatf);
	}

	/**
	 * Creates a new <code>TagAwareTextField</code> which validates its content as a long.
	 *
	 * @param tds		The tag datastore from which tags will be looked up and validated against
	 * @return			The created text field
	 */
	public static ScrollingTagAwareTextField createLongTextField(TagDataStore tds) {
		TagAwareTextField tatf = new TagAwareTextField(tds);
		tatf.addValidator(new LongValidator());

		return new ScrollingTagAwareTextField(tatf);
	}

	/**
	 * Creates a new <code>TagAwareTextField</code> which validates its content as an integer
	 * within the given range.
	 *
	 * @param min		The minimum value of the field
	 * @param max		The maximum value of the field
	 * @param tds		The tag datastore from which tags will be looked up and validated against
	 * @return			The created text field
	 */
	public static ScrollingTagAwareTextField createIntegerTextField(int min, int max, TagDataStore tds) {
		TagAwareTextField tatf = new TagAwareTextField(tds);
		tatf.addValidator(new IntegerValidation());
		// Both validators sit on the same pane: the integer format check is added first, then the
		// min/max check with the caller's bounds.
		tatf.addValidator(new MinMaxIntegerValidator(min, max));

		return new ScrollingTagAwareTextField(tatf);
	}

	/**
	 * Creates a new <code>TagAwareTextField</code> which validates its content as a long
	 * within the given range.
	 *
	 * @param min		The minimum value of the field
	 * @param max		The maximum value of the field
	 * @param tds		The tag datastore from which tags will be looked up and validated against
	 * @return			The created text field
	 */
	public static ScrollingTagAwareTextField createLongTextField(long min, long max, TagDataStore tds) {
		TagAwareTextField tatf = new TagAwareTextField(tds);
		tatf.addValidator(new LongValidator());
		// The long bounds go to the same MinMaxIntegerValidator type that the int overload uses.
		tatf.addValidator(new MinMaxIntegerValidator(min, max));

		return new ScrollingTagAwareTextField(tatf);
	}

	/**
	 * Creates a new <code>TagAwareTextField</code> which validates its content as a short.
	 *
	 * @param tds		The tag datastore from which tags will be looked up and validated against
	 * @param isUnsigned Whether the short should be unsigned (i.e. &gt;= 0) 
	 * @return			The created text field
	 */
	public static ScrollingTagAwareTextField createShortTextField(TagDataStore tds, boolean isUnsigned) {
		TagAwareTextField tatf = new TagAwareTextField(tds);
		// The isUnsigned flag is passed straight to ShortValidation.
		tatf.addValidator(new ShortValidation(isUnsigned));

		return new ScrollingTagAwareTextField(tatf);
	}

	/**
	 * Returns a field that is restricted to a regex.
	 * 
	 * @param tds the data store used to locate any tags in the regex.
	 * @param regex the regex to use.
	 * @return the field.
	 */
	public static ScrollingTagAwareTextField createRegexTextField(TagDataStore tds, Pattern regex) {
		TagAwareTextField tatf = new TagAwareTextField(tds);
        // The validator receives both the compiled pattern and the store.
        tatf.addValidator(new RegexValidation(regex, tds));

		return new ScrollingTagAwareTextField(tatf);
	}
}
