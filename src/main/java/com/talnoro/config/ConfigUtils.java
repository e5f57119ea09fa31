package com.talnoro.config;

import java.util.Locale;

/**
 * Helpers that save common values into a Config and read them back.
 */
public final class ConfigUtils {

    private static final String LANGUAGE = "language"; //$NON-NLS-1$
    private static final String COUNTRY = "country"; //$NON-NLS-1$
    private static final String VARIANT = "variant"; //$NON-NLS-1$

    private ConfigUtils() {
    }

    /**
     * Saves a locale as a child called name holding its language, country and variant; a null
     * locale saves nothing.
     */
    public static void saveLocaleState(String name, Locale locale, Config config) {
        if (locale == null) {
            return;
        }
        Config child = config.createNew(name);
        child.set(LANGUAGE, locale.getLanguage());
        child.set(COUNTRY, locale.getCountry());
        child.set(VARIANT, locale.getVariant());
        config.addChild(child);
    }

    /**
     * The locale saved by saveLocaleState under name, or null when there is none.
     */
    public static Locale createLocale(String name, Config config) {
        Config child = config.getChild(name);
        if (child == null) {
            return null;
        }
        return new Locale(child.getString(LANGUAGE, ""), child.getString(COUNTRY, ""), //$NON-NLS-1$ //$NON-NLS-2$
                child.getString(VARIANT, "")); //$NON-NLS-1$
    }
}
