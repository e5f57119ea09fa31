/*
 * Offers a combo box of every installed locale that names a country, sorted by display name and
 * shown with that locale's currency symbol in front. A static array of LocaleValue wrappers is
 * built once when the class loads and seeds every instance's model. The custom renderer changes
 * only the text shown. getValue and setValue convert between Locale and the wrapper, and selection
 * matching relies on LocaleValue equality, which compares both display name and locale.
 */
package com.talnoro.fieldactions.formatting;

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

/**
 * A locale selector.
 * 
 */
final class LocaleComboBox extends JComboBox {
	/**
	 * Wraps a Locale together with its display name, captured once at construction, so sorting and
	 * rendering always use that same string.
	 */
	private static final class LocaleValue implements Comparable<LocaleValue> {
		private final Locale locale;
		private final String displayName;
		
		public LocaleValue(final Locale locale) {
			this.locale = locale;
			this.displayName = locale.getDisplayName();
		}

		public Locale getLocale() {
			return this.locale;
		}
		
		public String getDisplayName() {
			return this.displayName;
		}

		/**
		 * Orders by display name alone, so a TreeSet treats two locales with the same display name
		 * as duplicates and keeps only the first one added.
		 */
		@Override
		public int compareTo(final LocaleValue l) {
			return getDisplayName().compareTo(l.getDisplayName());
		}

		@Override
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((this.displayName == null) ? 0 : this.displayName.hashCode());
			result = prime * result + ((this.locale == null) ? 0 : this.locale.hashCode());
			return result;
		}

		@Override
		public boolean equals(final Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final LocaleValue other = (LocaleValue) obj;
			if (this.displayName == null) {
				if (other.displayName != null)
					return false;
			} else if (!this.displayName.equals(other.displayName))
				return false;
			if (this.locale == null) {
				if (other.locale != null)
					return false;
			} else if (!this.locale.equals(other.locale))
				return false;
			return true;
		}
	}
	
	/**
	 * Computed once when the class loads and reused by every combo box created afterwards.
	 */
	private static final LocaleValue[] AVAILABLE_LOCALES = getAvailableLocales();
	
    /**
     * Constructor.
     */
    public LocaleComboBox() {
        super(new DefaultComboBoxModel(AVAILABLE_LOCALES));
        setRenderer(new CurrencyLocaleRenderer());
        // If the default locale has no country, or its display name was taken by another locale,
        // it is not in the model; JComboBox then keeps the model's initial selection, the first
        // entry.
        setValue(Locale.getDefault());
    }
    
    public Locale getValue() {
        // The model holds only LocaleValue entries, so the cast always matches the stored type.
        return ((LocaleValue) getSelectedItem()).getLocale();
    }
    
    public void setValue(final Locale value) {
        // Builds a new wrapper so the combo box can find the equal entry; a locale equal to no
        // entry leaves the selection unchanged.
        setSelectedItem(new LocaleValue(value));
    }
    
    private static LocaleValue[] getAvailableLocales() {
    	final Locale[] availableLocales = Locale.getAvailableLocales();
    	final Set<LocaleValue> set = new TreeSet<LocaleValue>();
    	for (final Locale l : availableLocales) {
    		// Locales with a blank country are left out; the TreeSet then sorts the rest by
    		// display name and drops name duplicates.
    		if (StringUtils.isNotBlank(l.getCountry())) {
    			set.add(new LocaleValue(l));
    		}
    	}
    	return set.toArray(new LocaleValue[set.size()]);
    }
    
    private static class CurrencyLocaleRenderer extends DefaultListCellRenderer {
        /* (non-Javadoc)
         * @see javax.swing.DefaultListCellRenderer#getListCellRendererComponent(javax.swing.JList, java.lang.Object, int, boolean, boolean)
         */
        @Override
        public Component getListCellRendererComponent(final JList list, final Object value, final int index, final boolean isSelected, final boolean cellHasFocus) {
            // Calls super first to get the list's colours, selection state and border, then
            // replaces only the text.
            super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
            if (value instanceof LocaleValue) {
                final LocaleValue l = (LocaleValue) value;
                // Takes the currency from the locale's currency number format, so the symbol shown
                // is the one that locale would print.
                final Currency currency = NumberFormat.getCurrencyInstance(l.getLocale()).getCurrency();
                final StringBuilder sb = new StringBuilder();
                sb.append(currency.getSymbol());
                sb.append(" ");
                sb.append(l.getDisplayName());
                setText(sb.toString());
            }
            return this;
        }
    }

}
