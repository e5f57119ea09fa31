/*
 * A tag-aware field that can show double values in the default locale's number format while
 * handing them to callers in plain Java form. With globalisation on, setText parses plain text
 * such as "12345.5" and displays it formatted. getText parses the displayed text back and returns
 * String.valueOf of the result. Text that does not parse passes through unchanged in either
 * direction.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Locale;

/**
 * A specialisation of <code>TagAwareTextField</code> for double values that can
 * optionally display them in the form of the default Locale.
 * <p>
 */
public class TagAwareDoubleTextField extends TagAwareTextField {

	/**
	 * Off by default; when off, text is stored and returned unchanged.
	 */
	private boolean globalise  = false;
	/**
	 * Default locale, captured on first use and reused afterwards.
	 */
	private Locale  locale = null;
	/**
	 * Creates a new <code>TagAwareDoubleTextField</code>.
	 *
	 * @param tagDataStore		The tag datastore from which tags will be looked up
	 * @param restrictKeyboard	Passed on to the <code>TagAwareTextField</code>
	 */
	TagAwareDoubleTextField(TagDataStore tagDataStore, boolean restrictKeyboard) {
		super(tagDataStore, restrictKeyboard);
	}

	/**
	 * Set whether to globalise the text field for this Locale.
	 * @param globaliseFlag
	 */
	public void setGlobalisation(boolean globaliseFlag)
	{
		this.globalise = globaliseFlag;
	}

	/**
	 * Get the Locale for this Globalisation
	 */
	private Locale getGlobalisationLocale()
	{
		// Because the locale is cached, a later change to the JVM default locale does not affect
		// this field.
		if (this.locale == null)
		{
			this.locale = Locale.getDefault();
		}
		return locale;
	}

	/**
	 * For the given input number (which must be in non-localised form) display the number based on the
	 * current localisation/globalisation context.
	 */
	private String globaliseNumber(double input)
	{
		if (this.globalise)
		{
			DecimalFormat formatter = (DecimalFormat)DecimalFormat.getInstance(getGlobalisationLocale());
			formatter.setMaximumFractionDigits(Integer.MAX_VALUE);
			// Example: with an English default locale 12345.5 shows as "12,345.5"; with a German
			// one, as "12.345,5".
			return formatter.format(input);
		}
		else
		{
			return String.valueOf(input);
		}
	}

	/**
	 * For the given localised/globalised input, convert it to a normal non-globalised double number.
	 * That is a plain old 12345.0
	 */
	private double deGlobaliseString(String input) throws ParseException
	{
		// Ordinary spaces become no-break spaces so input typed with spaces can match a locale
		// whose grouping separator is a no-break space.
		String spacesCorrected = input.replaceAll(" ", "\u00a0");
		DecimalFormat formatter = (DecimalFormat)DecimalFormat.getInstance(getGlobalisationLocale());
		// DecimalFormat.parse reads the longest numeric prefix and throws ParseException only when
		// the text does not start with a number, so "12abc" yields 12.
		Number n = formatter.parse(spacesCorrected);
		return n.doubleValue();
	}

	/**
	 * Override the method to which returns the text in the field.  If we are globalising
	 * to a Locale then we need to convert the double string from globalised back to
	 * non-globalised form.
	 */
	@Override
	public String getText()
	{
		if (this.globalise)
		{
			String result = super.getText();
			double content = 0;

			try
			{
				content = deGlobaliseString(super.getText());
			}
			catch (ParseException e)
			{
				// Text that does not parse, including an empty field, is returned exactly as
				// displayed.
				return result;
			}
			// Example: the German display "12.345,5" comes back as "12345.5".
			return String.valueOf(content);
		}
		else
		{
			return super.getText();
		}
	}

	/**
	 * Override the method that sets the text in the field.  If we are globalising
	 * the field then we need to ensure that we set the globalised double.  If we are
	 * not globalising then we just set the text unchanged.
	 */
	@Override
	public void setText(String t)
	{
		double number = 0;
		// Null text, or any text when globalisation is off, goes to the superclass untouched.
		if ((t != null) && this.globalise)
		{
			try
			{
				number = Double.parseDouble(t);
			}
			catch (NumberFormatException e)
			{
				// Text that Double.parseDouble rejects is stored as given rather than formatted.
				super.setText(t);
				return;
			}
			super.setText(globaliseNumber(number));
		}
		else
		{
			super.setText(t);
		}
	}
}
