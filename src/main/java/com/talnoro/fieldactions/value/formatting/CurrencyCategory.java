/*
 * Formats a field value as currency using a locale and a number of fraction digits, two by
 * default. It passes formatted text back unchanged when reversing, and stores both settings in a
 * Config.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigUtils;
import com.talnoro.tags.TagDataStore;

import java.util.Locale;

import org.apache.commons.lang.StringUtils;

final class CurrencyCategory implements Category{
	private static final String FRACTION_DIGITS = "fractionDigits"; //$NON-NLS-1$
	private static final String LOCALE = "locale"; //$NON-NLS-1$
	
	private int m_fractionDigits = 2;
	/**
	 * Null until set or restored. It is passed as-is to FormattingUtils.
	 */
	private Locale m_locale;
	
	public int getFractionDigits() {
		return m_fractionDigits;
	}

	public void setFractionDigits(int fractionDigits) {
		this.m_fractionDigits = fractionDigits;
	}

	public Locale getLocale() {
		return m_locale;
	}

	public void setLocale(Locale locale) {
		this.m_locale = locale;
	}
	
	@Override
	public boolean formatText(StringBuilder b, String fieldValue, TagDataStore tds) {
		// A null value yields false and leaves b untouched.
		if(fieldValue!=null){
			return FormattingUtils.applyCurrencyFormat(b, fieldValue, m_locale, m_fractionDigits);
		}
		return false;
	}
	
	@Override
	public boolean reverseFormatText(StringBuilder b, String formattedText, TagDataStore tds) {
		// Appends the text unchanged, with null becoming "", and always reports success.
		b.append(StringUtils.defaultString(formattedText));
		return true;
	}

	@Override
	public PatternTypeProperties getDefaultPatternTypeProperties(){
		PatternTypeProperties ret = new PatternTypeProperties();
		ret.setType(PatternType.DECIMAL);
		ret.setOutLocale(m_locale);
		// Built from the same locale and digit count as formatText, so the pattern editor starts
		// in step with this category.
		ret.setOutPattern(FormattingUtils.getCurrencyFormatPattern(m_locale, m_fractionDigits));
		return ret;
	}
	
	@Override
	public void saveState(Config config) {
		config.set(FRACTION_DIGITS, m_fractionDigits);
		ConfigUtils.saveLocaleState(LOCALE, m_locale, config);
	}
	
	@Override
	public void restoreState(Config config) {
		// A missing key falls back to 2, matching the field default.
		m_fractionDigits = config.getInt(FRACTION_DIGITS, 2);
		m_locale = ConfigUtils.createLocale(LOCALE, config);
	}

}
