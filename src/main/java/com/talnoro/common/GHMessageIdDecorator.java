package com.talnoro.common;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Puts message identifiers in front of the texts of a messages class. The identifiers come from a
 * resource bundle whose keys are the names of the class's public static String fields; a field
 * whose name the bundle holds gets {@code "<identifier> <text>"}. Fields the bundle does not name
 * stay as they are, and without the bundle nothing changes.
 */
public final class GHMessageIdDecorator {

    private GHMessageIdDecorator() {
    }

    /**
     * Prefixes the loaded texts of a messages class with their identifiers.
     *
     * @param bundleName base name of the identifier bundle, e.g. "com.x.nls.MessageIdentifiers"
     * @param messagesClass the class whose public static String fields hold the texts
     */
    public static void decorate(String bundleName, Class<?> messagesClass) {
        ResourceBundle ids;
        try {
            ids = ResourceBundle.getBundle(bundleName, Locale.getDefault(), messagesClass.getClassLoader());
        } catch (MissingResourceException e) {
            return;
        }
        for (Field field : messagesClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isPublic(modifiers) || !Modifier.isStatic(modifiers) || Modifier.isFinal(modifiers)
                    || field.getType() != String.class || !ids.containsKey(field.getName())) {
                continue;
            }
            try {
                String text = (String) field.get(null);
                String id = ids.getString(field.getName()).trim();
                if (text != null && id.length() > 0 && !text.startsWith(id)) {
                    field.set(null, id + " " + text); //$NON-NLS-1$
                }
            } catch (IllegalAccessException e) {
                // a field that cannot be written keeps its text
            }
        }
    }
}
