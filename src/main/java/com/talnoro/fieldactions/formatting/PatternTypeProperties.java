/*
 * Holds the input and output pattern, locale and use-default settings, plus a pattern type and a
 * use flag. saveState and restoreState write and read all of these through Config under the fixed
 * keys below. Both locales start as the JVM default, and the type starts as SIMPLE_DATE.
 */
package com.talnoro.fieldactions.formatting;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigUtils;

import java.util.Locale;

/**
 * A holder of the properties describing a format/pattern type.
 * 
 */
public class PatternTypeProperties {
    /**
     * Config key names; renaming any of them means values saved under the old name are no longer
     * read back.
     */
    private static final String USE = "use";
    private static final String IN_PATTERN = "inpattern";
    private static final String IN_LOCALE = "inlocale";
    private static final String IN_USE_DEFAULT = "indefault";
    private static final String OUT_PATTERN = "outpattern";
    private static final String OUT_LOCALE = "outlocale";
    private static final String OUT_USE_DEFAULT = "outdefault";
    private static final String TYPE = "type";
    
    /**
     * Among this class's members, only restoreState assigns the input pattern, the input locale
     * and the two use-default flags.
     */
    private String m_inPattern;
    private Locale m_inLocale = Locale.getDefault();
    private boolean m_inDefault;
    private String m_outPattern;
    private Locale m_outLocale = Locale.getDefault();
    private boolean m_outDefault;
    private PatternType m_type = PatternType.SIMPLE_DATE;
    private boolean m_use;
    
    public String getInPattern() {
        return m_inPattern;
    }
    
    public String getOutPattern() {
        return m_outPattern;
    }

    public void setOutPattern(final String value) {
        m_outPattern = value;
    }

    public Locale getOutLocale() {
        return m_outLocale;
    }
    
    public void setOutLocale(final Locale locale) {
    	// Rejects null so that saveState always has a locale to write.
    	if (locale == null) {
    		throw new IllegalArgumentException("Cannot set a null Locale on a PatternTypeProperties.");
    	}
        m_outLocale = locale;
    }
    
    public PatternType getType() {
        return m_type;
    }
    
    public void setType(final PatternType type) {
    	// Rejects null so that saveState can always call name() on the type.
    	if (type == null) {
    		throw new IllegalArgumentException("Cannot set a null PatternType on a PatternTypeProperties.");
    	}
        m_type = type;
    }
   
    
    public void saveState(final Config config) {
        config.set(USE, m_use);
        config.set(IN_PATTERN, m_inPattern);
        ConfigUtils.saveLocaleState(IN_LOCALE, m_inLocale, config);
        config.set(IN_USE_DEFAULT, m_inDefault);
        config.set(OUT_PATTERN, m_outPattern);
        ConfigUtils.saveLocaleState(OUT_LOCALE, m_outLocale, config);
        config.set(OUT_USE_DEFAULT, m_outDefault);
        // Stored by enum constant name, which restoreState turns back into a constant with
        // valueOf.
        config.set(TYPE, m_type.name());
    }

    public void restoreState(final Config config) {
        m_use = config.getBoolean(USE, false);
        m_inPattern = config.getString(IN_PATTERN);
        m_inLocale = ConfigUtils.createLocale(IN_LOCALE, config);
        m_inDefault = config.getBoolean(IN_USE_DEFAULT, false);
        m_outPattern = config.getString(OUT_PATTERN);
        m_outLocale = ConfigUtils.createLocale(OUT_LOCALE, config);
        m_outDefault = config.getBoolean(OUT_USE_DEFAULT, false);
        // SIMPLE_DATE's name is the default handed to Config; a stored name that matches no
        // PatternType constant makes valueOf throw IllegalArgumentException.
        m_type = PatternType.valueOf(config.getString(TYPE, PatternType.SIMPLE_DATE.name()));
    }
    
	/**
	 * @param use the use to set
	 */
	public void setUse(final boolean use) {
		// StringPatternTypeEditor sets this flag from its use check box, and saveState persists it
		// under the "use" key.
		m_use = use;
	}

	/**
	 * @return the use
	 */
	public boolean isUse() {
		return m_use;
	}

}
