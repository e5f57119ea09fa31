/*
 * Implements TagEditor by building a new BasicTagDialog on each getEditor call and wiring its
 * buttons. Cancel disposes the dialog. OK checks the name and takes a tag from the factory when
 * the store lacks that name, or the stored tag in edit mode. It then applies the enabled state and
 * description, adds the tag to the store only in add mode, and disposes the dialog.
 */
package com.talnoro.tags.ui.tagEditor;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.Tag;
import com.talnoro.tags.TagDataStore;
import com.talnoro.tags.TagDescriptor;
import com.talnoro.tags.TagFactory;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;

@Deprecated
public class BasicTagEditor implements TagEditor
{
	private final TagFactory          m_factory;
	private final TagDescriptor       m_descriptor;

	/**
	 * Holds the most recent dialog; listeners read this field, so closeEditor disposes whichever
	 * dialog is current.
	 */
	private BasicTagDialog m_tagDialog                 = null;

	public BasicTagEditor(TagFactory p_factory , TagDescriptor p_descriptor)
	{
		m_factory    = p_factory;
		m_descriptor = p_descriptor;
	}//end BasicTagEditor

	public void closeEditor()
	{
		if(m_tagDialog != null)
		{
			m_tagDialog.dispose();
		}
	}//end closeEditor

	/**
	 * Returns the dialog unshown, and the caller shows it; a null store throws
	 * IllegalArgumentException.
	 */
	public JDialog getEditor(int mode , TagDataStore p_tagModel, Component parent, Tag value)
	{
		m_tagDialog = new BasicTagDialog(m_descriptor, mode);
		m_tagDialog.setValue(value);
		if ( p_tagModel == null )
		{
			throw new IllegalArgumentException( TagDataStore.class.getSimpleName() + " can not be null" );
		}
		X_setOKAction(p_tagModel);
		X_setCancelAction();

		m_tagDialog.setLocationRelativeTo(parent);

		return m_tagDialog;
	}//end getEditor

	private void X_setCancelAction()
	{
		JButton cancel = m_tagDialog.getCancelButton();

		cancel.addActionListener(new AbstractAction()
				{
					public void actionPerformed(final ActionEvent e)
					{
						closeEditor();
					}
				});
	}
	private void X_setOKAction( final TagDataStore p_tagModel )
	{
		if (m_tagDialog != null)
		{
			JButton ok = m_tagDialog.getOKButton();

			ok.addActionListener(new AbstractAction()
					{
						public void actionPerformed(final ActionEvent e)
						{
							String name  = m_tagDialog.getTagName();
							boolean enabled = m_tagDialog.getEnabledState();
							String description = m_tagDialog.getTagDescription();

							// An empty name keeps the dialog open with an error; the name is not
							// trimmed, so a name made of spaces passes.
							if (name.equals(""))
							{
								GeneralGUIUtils.showError(GHMessages.BasicTagEditor_specifyTagName, m_tagDialog);
								return;
							}

							Tag tag = null;

							if (p_tagModel.contains(name) == false)
							{
								tag = m_factory.createTag(name);
							}
							else
							{
								// For example, adding "a" when the store holds "a" shows an error
								// and keeps the dialog open, while editing "a" updates the stored
								// tag in place.
								if (m_tagDialog.getMode() != TagEditor.EDIT_MODE)
								{
									GeneralGUIUtils.showError(GHMessages.BasicTagEditor_existTagName, m_tagDialog);
									return;
								}
								tag = p_tagModel.getTag(name);
							}

							tag.setEnabled(enabled);
							tag.setDescription(description);

							// Edits change the stored object directly, so only a new tag needs
							// adding.
							if (m_tagDialog.getMode() == TagEditor.ADD_MODE)
							{
								p_tagModel.add(tag);
							}

							closeEditor();
						}
					});
		}
	}//end X_setOKAction
}//end BasicTagEditor
