/*
 * A checkbox that keeps the schema source id it was built with, apart from its label text, which
 * the list renderer overwrites.
 */
package com.talnoro.fieldactions.validate.schema;

import javax.swing.JCheckBox;

//////
// SchemaCheckBox - extends a default JCheckBox with a source ID
//////
class SchemaCheckBox extends JCheckBox
{
	private final String m_sourceID;


	/**
	 * @param sourcID
	 */
	public SchemaCheckBox(String sourcID)
	{
		super (sourcID);
		m_sourceID = sourcID;
	}

	/**
	 * @return m_sourceID
	 */
	public String getSourceID()
	{
		return m_sourceID;
	}
}
