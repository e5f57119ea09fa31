package com.talnoro.fieldactions.masking;

import com.talnoro.fieldactions.FieldAction;
import com.talnoro.fieldactions.masking.integrity.IntegrityProperties;

public interface DataMaskFieldAction<T extends IntegrityProperties> extends FieldAction {

	/**
	 * Get the associated DataMaskValueProvider key to which this action is
	 * associated. If null is returned, then there is no provider that this
	 * action is associated with.
	 */
	String getValueProviderKey();

	/**
	 * Each action type fixes its own properties class through T; the base implementation returns
	 * null.
	 */
	T getIntegrityProperties();
}
