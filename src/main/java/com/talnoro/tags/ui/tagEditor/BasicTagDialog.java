/*
 * Shows a modal, fixed 300x160 dialog with a BasicTagPanel above right-aligned OK and Cancel
 * buttons. It handles no button clicks itself: a controller gets the buttons through getOKButton
 * and getCancelButton, attaches listeners, and reads the entered name, enabled state and
 * description through the getters. setValue fills the fields from an existing tag, and the mode
 * goes to the panel and is kept for getMode.
 */
package com.talnoro.tags.ui.tagEditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDescriptor;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.text.MessageFormat;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.border.CompoundBorder;

public class BasicTagDialog extends JDialog
{
	/**
	 * Null until X_setupContentsPanel runs in the constructor; every field getter relies on it.
	 */
	private BasicTagPanel m_tagPanel                      = null;
	private final JButton m_jbOK                          = new JButton(GHMessages.BasicTagDialog_ok);
	private final JButton m_jbCancel                      = new JButton(GHMessages.BasicTagDialog_cancel);

	/**
	 * One of TagEditor.ADD_MODE or EDIT_MODE.
	 */
	private final int     m_mode;

	public BasicTagDialog(TagDescriptor descriptor , int mode)
	{
		super();

		m_mode = mode;
		// Must run before X_setupGUI, which adds m_tagPanel to the layout; adding a null component
		// throws NullPointerException.
		X_setupContentsPanel(m_mode);
		X_setupGUI();
		this.setSize(300, 160);
		setResizable(false);
		this.setModal(true);
		// The descriptor's display type fills the message pattern, so a null descriptor throws
		// here.
		this.setTitle( MessageFormat.format( GHMessages.BasicTagDialog_tagEditor, descriptor.getDisplayType() ) );
	}
	//---------------------------------------------------------------------------------------------
	public String getTagName()
	{
		return m_tagPanel.getNameField().getText();
	}
	//---------------------------------------------------------------------------------------------
	public boolean getEnabledState()
	{
		return m_tagPanel.getEnabledBox().isSelected();
	}
	//---------------------------------------------------------------------------------------------

	public String getTagDescription()
	{
		return m_tagPanel.getDescriptionField().getText();
	}
	//---------------------------------------------------------------------------------------------

	public int getMode()
	{
		return m_mode;
	}
	//---------------------------------------------------------------------------------------------
	public JButton getOKButton()
	{
		return m_jbOK;
	}
	//---------------------------------------------------------------------------------------------

	public JButton getCancelButton()
	{
		return m_jbCancel;
	}
	//---------------------------------------------------------------------------------------------
	private void X_setupGUI()
	{
		JPanel main = new JPanel(new BorderLayout());
		main.add(m_tagPanel, BorderLayout.CENTER);

		// Puts an outer 5 pixel margin around an etched line; the panel's own 5 pixel empty border
		// keeps the fields off that line.
		main.setBorder(new CompoundBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5), BorderFactory.createEtchedBorder()));

		this.getContentPane().setLayout(new BorderLayout());
		this.getContentPane().add(main, BorderLayout.CENTER);

		this.getContentPane().add(X_createButtonPanel(), BorderLayout.SOUTH);
	}
	//---------------------------------------------------------------------------------------------
	private JPanel X_createButtonPanel()
	{
		JPanel mainButtonPanel = new JPanel(new BorderLayout());
		JPanel childButtonPanel = new JPanel(new FlowLayout());
		childButtonPanel.add(m_jbOK);
		childButtonPanel.add(m_jbCancel);
		// Placing the FlowLayout panel in EAST pushes both buttons to the right edge at their
		// preferred sizes.
		mainButtonPanel.add(childButtonPanel, BorderLayout.EAST);

		return mainButtonPanel;
	}
	//---------------------------------------------------------------------------------------------
	private void X_setupContentsPanel(int mode)
	{
		m_tagPanel = new BasicTagPanel(mode);
		m_tagPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
	}
	//---------------------------------------------------------------------------------------------

	public void setValue(Tag value)
	{
		// A null tag leaves the fields empty and the box unchecked, as when adding a new tag.
		if (value != null)
		{
			m_tagPanel.getNameField().setText(value.getName());

			m_tagPanel.getEnabledBox().setSelected(value.isEnabled());

			m_tagPanel.getDescriptionField().setText(value.getDescription());
		}
	}
}//end class BasicTagDialog
