/*
 * A panel that shows a message in a label filling its centre, either with an etched border or with
 * none. Its constructor is private, so instances come only from the two static factories.
 */
package com.talnoro.schema.roots;

import com.talnoro.utils.genericGUI.MinimumWidthLabel;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A widget that displays an error message.
 */
public class ErrorPanel extends JPanel {

	public static ErrorPanel createEtched(final String errorMessage) {
		return new ErrorPanel(errorMessage, BorderFactory.createEtchedBorder());
	}

	public static ErrorPanel createPlain(final String errorMessage) {
		return new ErrorPanel(errorMessage, null);
	}

	private ErrorPanel(final String errorMessage, final Border border) {
	
		buildPanel(errorMessage, border);
	}

	private void buildPanel(final String message, final Border b) {
		setLayout(new BorderLayout());
		// A null border leaves the panel's default border unchanged.
		if (b != null) {
			setBorder(b);
		}
		add(new MinimumWidthLabel(message), BorderLayout.CENTER);
	}
}
