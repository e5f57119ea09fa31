/*
 * Editable combo box that checks each typed or chosen value against a given collection of
 * algorithm names, switches the error state on or off from that check, and shows a tooltip naming
 * the value.
 */
package com.talnoro.a3.a3utils.security;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.gui.ErrorComboBox;

import java.text.MessageFormat;
import java.util.Collection;

public class AlgorithmComboBox<E> extends ErrorComboBox<E> {

	private static final long serialVersionUID = -8058862957754381420L;
	private final Collection<String> algorithms;

	public AlgorithmComboBox(Collection<String> algorithms) {
		super();
		setEditable(true);
		this.algorithms = algorithms;
	}

	@Override
	protected boolean isValid(Object selection) {
		// With no collection or no selection there is nothing to check. The value counts as valid
		// and the error state is left as it was.
		if (algorithms == null || selection == null){
			return true;
		}
		
		setInErrorState(!algorithms.contains(selection));
		return algorithms.contains(selection);
	}

	@Override
	protected String getValidToolTipText() {
		return null;
	}

	@Override
	protected String getErrorToolTipText(Object selection) {
		return MessageFormat.format(GHMessages.AlgorithmComboBox_fieldValidationToolTip, selection);
	}
}
