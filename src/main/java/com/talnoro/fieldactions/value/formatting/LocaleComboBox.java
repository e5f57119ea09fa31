/*
 * Swing combo box for choosing a Locale. It lists each JDK locale that has a country, sorted by
 * display name and shown with its currency symbol. Entries are LocaleValue wrappers, and getValue
 * and setValue convert between them and plain Locale objects. The list is built once per class
 * load and shared by every instance.
 */
package com.talnoro.fieldactions.value.formatting;

import java.awt.Component;
import java.text.NumberFormat;
import java.util.Currency;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

import org.apache.commons.lang.StringUtils;

final class LocaleComboBox extends JComboBox<LocaleComboBox.LocaleValue> {

    /**
     * Ordering uses only the display name, while equals and hashCode use both the name and the
     * locale.
     */
    static final class LocaleValue implements Comparable<LocaleValue> {

        private final Locale locale;

        private final String displayName;

        public LocaleValue(Locale locale) {
            this.locale = locale;
            this.displayName = locale.getDisplayName();
        }

        public Locale getLocale() {
            return locale;
        }

        public String getDisplayName() {
            return displayName;
        }

        @Override
        public int compareTo(LocaleValue l) {
            return getDisplayName().compareTo(l.getDisplayName());
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            result = prime * result + (displayName == null ? 0 : displayName.hashCode());
            result = prime * result + (locale == null ? 0 : locale.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            LocaleValue other = (LocaleValue) obj;
            if (displayName == null) {
                if (other.displayName != null) {
                    return false;
                }
            } else if (!displayName.equals(other.displayName)) {
                return false;
            }
            if (locale == null) {
                if (other.locale != null) {
                    return false;
                }
            } else if (!locale.equals(other.locale)) {
                return false;
            }
            return true;
        }
    }

    /**
     * Built once when the class loads. The TreeSet keeps one entry per distinct display name, so
     * two locales that share a name appear only once.
     */
    private static final LocaleValue[] AVAILABLE_LOCALES = getAvailableLocales();

    public LocaleComboBox() {
        super(new DefaultComboBoxModel<LocaleValue>(AVAILABLE_LOCALES));
        setRenderer(new CurrencyLocaleRenderer());
        // Selects the JVM default locale. If that locale has no country it is not in the list, and
        // the first entry, which the model selects on creation, stays selected.
        setValue(Locale.getDefault());
    }

    public Locale getValue() {
        return ((LocaleValue) getSelectedItem()).getLocale();
    }

    public void setValue(Locale value) {
        // The new wrapper is matched against the list through equals; if no entry is equal,
        // JComboBox leaves the current selection unchanged.
        setSelectedItem(new LocaleValue(value));
    }

    @SuppressWarnings("boxing")
    private static LocaleValue[] getAvailableLocales() {
        Locale[] availableLocales = Locale.getAvailableLocales();
        Set<LocaleValue> set = new TreeSet<>();
        for (Locale l : availableLocales) {
            // Locales without a country, such as a language on its own, are left out.
            if (StringUtils.isNotBlank(l.getCountry())) {
                set.add(new LocaleValue(l));
            }
        }
        return set.toArray(new LocaleValue[set.size()]);
    }

    private static class CurrencyLocaleRenderer extends DefaultListCellRenderer {

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

            if (value instanceof LocaleValue) {
                LocaleValue l = (LocaleValue) value;
                // The label is the currency symbol, a space and the display name; the superclass
                // call still sets colours and selection state.
                Currency currency = NumberFormat.getCurrencyInstance(l.getLocale()).getCurrency();
                StringBuilder sb = new StringBuilder();
                sb.append(currency.getSymbol());
                sb.append(" "). //$NON-NLS-1$
                    append(l.getDisplayName());
                setText(sb.toString());
            }

            return this;
        }
    }
}
