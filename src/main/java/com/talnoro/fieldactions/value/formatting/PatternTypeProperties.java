/*
 * Holds the input and output pattern, locale and default flags, the pattern type and a use flag
 * for one category, and writes them to or reads them from a Config under fixed keys. A new
 * instance starts with the default locale on both sides and SIMPLE_DATE as its type. The output
 * locale and type setters reject null, so those two fields stay non-null unless restoreState
 * replaces them. saveState and restoreState use the same keys, so state written by one can be read
 * back by the other.
 */
package com.talnoro.fieldactions.value.formatting;

import com.talnoro.config.Config;
import com.talnoro.config.ConfigUtils;

import java.util.Locale;

/**
 * Properties that have to do with the {@link PatternType} on the a
 * {@link Category}.
 */
class PatternTypeProperties   {

    /**
     * Config key for the use flag; restoreState reads it back as false when it is missing.
     */
    private static final String USE = "use";

    /** The Config key */
    private static final String IN_PATTERN = "inpattern";

    /** The Config key */
    private static final String IN_LOCALE = "inlocale";

    /** The Config key */
    private static final String IN_USE_DEFAULT = "indefault";

    /** The Config key */
    private static final String OUT_PATTERN = "outpattern";

    /** The Config key */
    private static final String OUT_LOCALE = "outlocale";

    /** The Config key */
    private static final String OUT_USE_DEFAULT = "outdefault";

    /** The Config key */
    private static final String TYPE = "type";

    private String m_inPattern;
    private Locale m_inLocale;
    private boolean m_inDefault;
    private String m_outPattern;
    private Locale m_outLocale;
    private boolean m_outDefault;
    private PatternType m_type;
    private boolean m_use;

    PatternTypeProperties() {
        m_inLocale = Locale.getDefault();
        m_outLocale = Locale.getDefault();
        m_type = PatternType.SIMPLE_DATE;
    }

    public String getInPattern() {
        return m_inPattern;
    }

    public String getOutPattern() {
        return m_outPattern;
    }

    public void setOutPattern( final String value ) {
        m_outPattern = value;
    }

    public Locale getOutLocale() {
        return m_outLocale;
    }

    public void setOutLocale( final Locale locale ) {
        if ( locale == null )
            throw new IllegalArgumentException( "Cannot set a null Locale on a PatternTypeProperties." );
        m_outLocale = locale;
    }

    public PatternType getType() {
        return m_type;
    }

    public void setType( final PatternType type ) {
        if ( type == null )
            throw new IllegalArgumentException( "Cannot set a null PatternType on a PatternTypeProperties." );
        m_type = type;
    }

    void saveState( final Config config ) {
        config.set( USE, m_use );
        config.set( IN_PATTERN, m_inPattern );
        ConfigUtils.saveLocaleState( IN_LOCALE, m_inLocale, config );
        config.set( IN_USE_DEFAULT, m_inDefault );
        config.set( OUT_PATTERN, m_outPattern );
        ConfigUtils.saveLocaleState( OUT_LOCALE, m_outLocale, config );
        config.set( OUT_USE_DEFAULT, m_outDefault );
        // The type is stored as its enum constant name, which restoreState turns back into a
        // constant with valueOf.
        config.set( TYPE, m_type.name() );
    }

    void restoreState( final Config config ) {
        // Missing boolean keys read as false, which matches the field values of a newly built
        // instance.
        m_use = config.getBoolean( USE, false );
        m_inPattern = config.getString( IN_PATTERN );
        m_inLocale = ConfigUtils.createLocale( IN_LOCALE, config );
        m_inDefault = config.getBoolean( IN_USE_DEFAULT, false );
        m_outPattern = config.getString( OUT_PATTERN );
        m_outLocale = ConfigUtils.createLocale( OUT_LOCALE, config );
        m_outDefault = config.getBoolean( OUT_USE_DEFAULT, false );
        // A missing type key falls back to SIMPLE_DATE. A stored name that matches no constant
        // makes valueOf throw IllegalArgumentException.
        m_type = PatternType.valueOf( config.getString( TYPE, PatternType.SIMPLE_DATE.name() ) );
    }

    public void setUse( final boolean use ) {
        m_use = use;
    }

    public boolean isUse() {
        return m_use;
    }
}
