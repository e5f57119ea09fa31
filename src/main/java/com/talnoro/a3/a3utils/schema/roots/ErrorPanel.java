package com.talnoro.a3.a3utils.schema.roots;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * A panel which displays an error message to the user.
 */
public class ErrorPanel extends JPanel {

	/** The label. */
    private JLabel m_label;

    /**
	 * Returns an instance of <code>ErrorPanel</code> that is constructed
	 * with an etched border.
	 *
	 * @param errorMessage
	 *            The error message to set on the panel.
	 * @return The panel.
	 */
	public static ErrorPanel createEtched(String errorMessage) {
		return new ErrorPanel(errorMessage, BorderFactory.createEtchedBorder());
    }

    /**
	 * Returns an instance of <code>ErrorPanel</code> that is constructed
	 * without a border.
	 *
	 * @param errorMessage
	 *            The error message to set on the panel.
	 * @return The panel.
	 */
	public static ErrorPanel createPlain(String errorMessage) {
    	// A null border leaves the panel's default border unchanged, since buildPanel only sets a
    	// non-null one.
    	return new ErrorPanel(errorMessage, null);
    }

    /**
     * Create an error panel that displays the given text in the middle.
     *
     * @param errorMessage     The error message to set on the panel.
     * @param border           The border to set around the panel. Can be null.
     */
    private ErrorPanel(String errorMessage, Border border) {
        super();
        this.buildPanel(errorMessage, border);
    }

    /**
     * Sets the error message to be the given String.
     *
     * @param errorMessage     The error message to set.
     */
    public void setErrorMessage(String errorMessage) {
    	// Revalidate so the layout resizes the label to the new text.
    	this.m_label.setText(errorMessage);
    	// we have to revalidate else the JLabel is set with the same size as
    	// the message
    	revalidate();
    }

    /**
     * Set up this panel.
     *
     * @param errorMessage     The error message to set on the panel.
     * @param border           Adds a border around the panel. Can be null.
     */
    protected void buildPanel(String errorMessage, Border border) {
        this.setLayout(new BorderLayout());
        if (border != null) {
        	this.setBorder(border);
        }

        // The label fills the centre region and is centred both ways, keeping the text in the
        // middle at any panel size.
        this.m_label = new JLabel(errorMessage);
        this.m_label.setHorizontalAlignment(JLabel.CENTER);
        this.m_label.setVerticalAlignment(JLabel.CENTER);
        this.add(this.m_label, BorderLayout.CENTER);
    }
}
