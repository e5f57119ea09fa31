/*
 * Lays out a three-row form with TableLayout: a name field, an enabled checkbox and a description
 * field, each beside its label. The getters hand the fields to BasicTagDialog; in EDIT_MODE the
 * name field is disabled, so an edited tag keeps the name used to look it up.
 */
package com.talnoro.tags.ui.tagEditor;

import com.talnoro.a3.nls.GHMessages;

import info.clearthought.layout.TableLayout;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class BasicTagPanel extends JPanel
{
	private final JLabel m_jlName = new JLabel(GHMessages.BasicTagPanel_name);
	private final JLabel m_jlEnabled = new JLabel(GHMessages.BasicTagPanel_enabled);
	private final JLabel m_jlDescription = new JLabel(GHMessages.BasicTagPanel_descript);
	private final JTextField m_jtfName = new JTextField();
	private final JCheckBox m_jcbEnabled = new JCheckBox();
	private final JTextField m_jtfDescription = new JTextField();

	public BasicTagPanel(int mode)
	{
		X_setupGUI();

		if (mode == TagEditor.EDIT_MODE)
		{
			m_jtfName.setEnabled(false);
		}
	}

	public JTextField getNameField()
	{
		return m_jtfName;
	}

	public JCheckBox getEnabledBox()
	{
		return m_jcbEnabled;
	}

	public JTextField getDescriptionField()
	{
		return m_jtfDescription;
	}

	private void X_setupGUI()
	{
		double hg = 5;
		double vg = 5;

		// Columns are the label at preferred width, a 5 pixel gap and the field filling the rest;
		// rows are three preferred rows split by 5 pixel gaps, and constraints read "column,row",
		// so "2,4" is the field in the third row.
		double size[][] =
		{
				{ TableLayout.PREFERRED, hg, TableLayout.FILL },
				{ TableLayout.PREFERRED, vg, TableLayout.PREFERRED, vg, TableLayout.PREFERRED } };

		this.setLayout(new TableLayout(size));

		this.add(m_jlName, "0,0");
		this.add(m_jtfName, "2,0");

		this.add(m_jlEnabled, "0,2");
		this.add(m_jcbEnabled, "2,2");

		this.add(m_jlDescription, "0,4");
		this.add(m_jtfDescription, "2,4");
	}}//end class BasicTagPanel
