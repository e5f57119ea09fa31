package com.talnoro.a3.a3utils.configurator.gui;

import com.talnoro.a3.nls.GHMessages;
import com.talnoro.utils.StringUtils;
import com.talnoro.utils.genericGUI.BannerPanel;
import com.talnoro.utils.genericGUI.GHGenericDialog;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;

import info.clearthought.layout.TableLayout;

import java.awt.Component;
import java.awt.HeadlessException;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 *  Dialog for renaming path sets.
 */
public class RenameDialog extends GHGenericDialog
{
	/**
	 *  Banner title and text.
	 */
	private final String bannerTitle;
	private final String bannerText;

	/**
	 *  Text field for new name.
	 */
	private JTextField newName;

	/**
	 *  Creates the dialog box.
	 *
	 *  @param parent       Parent frame.
	 *  @param title        Dialog title.
	 *  @param bannerTitle  Banner title.
	 *  @param bannerText   Banner text.
	 *  @throws HeadlessException if GUI unavailable.
	 */
	public RenameDialog(JFrame parent, String title, String bannerTitle, String bannerText) throws HeadlessException
	{
		// The 0 and true are passed straight to GHGenericDialog; their meaning is defined there.
		super(parent, title, 0, true);

		this.bannerTitle = bannerTitle;
		this.bannerText = bannerText;

		showHelpButton(false);
		// Building the main panel creates newName, so any use of the field must come after this
		// call.
		add(X_buildMainPanel());
		pack();
		GeneralGUIUtils.centreOnParent(this, parent);

		newName.requestFocus();
		// Selecting the whole default text lets typing replace it at once.
		newName.select(0, newName.getText().length());
	}

	/***************** CONSTRUCTION *******************************************/

	/**
	 *  Constructs all the GUI.
	 *
	 *  @return Main JPanel for the dialog.
	 */
	private JComponent X_buildMainPanel()
	{
		double[][] size =
		{
			{ TableLayout.FILL },
			{ TableLayout.PREFERRED, TableLayout.FILL }
		};
		JPanel contents = new JPanel(new TableLayout(size));
		contents.add(X_buildBannerPanel(), "0,0");
		contents.add(X_buildTextPanel(), "0,1");
		return contents;
	}

	/**
	 *  Creates the banner.
	 *
	 *  @return Banner UI.
	 */
	private Component X_buildBannerPanel()
	{
		BannerPanel bannerPanel = GeneralGUIUtils.createBannerPanel(bannerTitle, bannerText);
		return bannerPanel;
	}

	/**
	 *  Constructs the text entry fields.
	 *
	 *  @return Panel with the entry fields.
	 */
	private Component X_buildTextPanel()
	{
		JLabel label = new JLabel(GHMessages.RenameDialog_name);
		newName = new JTextField(40);

		X_addTextListener();

		double[][] size =
		{
			{ TableLayout.PREFERRED, 5, TableLayout.FILL },
			{ TableLayout.PREFERRED }
		};
		JPanel panel = new JPanel(new TableLayout(size));
		panel.add(label, "0,0");
		panel.add(newName, "2,0");
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		return panel;
	}

	/**
	 *  Disables the OK button if no text has been entered.
	 */
	private void X_addTextListener()
	{
		newName.getDocument().addDocumentListener(new DocumentListener()
					{
						public void changedUpdate(DocumentEvent event)
						{
							X_updateOkEnablement();
						}
						public void insertUpdate(DocumentEvent e)
						{
							X_updateOkEnablement();
						}
						public void removeUpdate(DocumentEvent e)
						{
							X_updateOkEnablement();
						}
						private void X_updateOkEnablement()
						{
							// OK is disabled while the name is blank or only whitespace, so
							// getNewName after OK never returns a blank name.
							getOKButton().setEnabled(!StringUtils.isBlankOrNull(newName.getText()));
						}
					});
	}

	/***************** BACK-END *******************************************/

	/**
	 *  Gets the new name of the path set.
	 *
	 *  @return New name.
	 */
	public String getNewName()
	{
		return newName.getText();
	}

	/**
	 *  Display the current name of the path set.
	 *
	 *  @param name Current name.
	 */
	public void setCurrentName(String name)
	{
		// setText fires the document listener, so OK enablement matches the supplied name before
		// the dialog is shown.
		newName.setText(name);
		newName.selectAll();
	}
}
