package com.talnoro.fieldactions.masking;

import com.talnoro.fieldactions.masking.exceptions.ValueProviderException;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;

import java.io.Closeable;
import java.util.Collection;

/**
 * Closeable, so whoever creates a provider must close it to free its resources.
 */
public interface DataMaskValueProvider extends Closeable {

	/**
	 * Get a masked value for the given fieldValue, using the settings of the given action.
	 * 
	 * @param action the masking action requesting the value
	 * @param fieldValue the unmasked field value
	 * @return the masked value
	 */
	String get(DataMaskFieldAction<? extends IntegrityProperties> action, String fieldValue) throws ValueProviderException;
	
	/**
	 * Get a masked value for the given collection of values, using the settings of the given action.
	 * 
	 * @param action the masking action requesting the value
	 * @param valuesToBeMasked the unmasked values
	 * @return the masked value
	 */
	public String get(DataMaskFieldAction<? extends IntegrityProperties> action, Collection<String> valuesToBeMasked);
	
	/**
	 * Release all resources associated with this DataMaskValueProvider.
	 */
	void close();
}
