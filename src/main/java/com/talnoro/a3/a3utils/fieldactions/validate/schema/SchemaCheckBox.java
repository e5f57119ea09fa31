/*
 * Check box that keeps the schema source ID it was built with, apart from its label text, which
 * can change.
 */
package com.talnoro.a3.a3utils.fieldactions.validate.schema;

import javax.swing.JCheckBox;

/**
 * A simple JCheckBox class that contains a reference to some schema source ID
 */
public class SchemaCheckBox extends JCheckBox {
	private String m_sourceID;

	public SchemaCheckBox(String sourcID) {
		super(sourcID);
		m_sourceID = sourcID;
	}

	public String getSourceID() {
		return m_sourceID;
	}
}
