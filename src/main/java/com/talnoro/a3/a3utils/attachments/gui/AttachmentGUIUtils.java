/*
 * Shows the two attachment dialogs: one to choose a file attachment and one to choose a conversion
 * processor. Each method wraps a panel in a CompletenessDialog with a shared width, shows it, and
 * reads the panel's result right after setVisible(true), so it relies on that call returning only
 * once the dialog is closed. Both return null when the dialog is cancelled.
 */
package com.talnoro.a3.a3utils.attachments.gui;

import com.talnoro.a3.a3utils.MessageFieldNode;
import com.talnoro.a3.a3utils.attachments.AttachmentData;
import com.talnoro.a3.messagetype.MessageTypeModel;
import com.talnoro.a3.nls.GHMessages;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.CompletenessDialog;
import com.talnoro.utils.genericGUI.DefaultCompletenessContribution;
import com.talnoro.utils.genericGUI.GeneralGUIUtils;
import com.talnoro.utils.throwable.GHException;

import java.awt.Toolkit;
import java.awt.Window;

import javax.swing.BorderFactory;

public class AttachmentGUIUtils {
	/**
	 * Computed once at class load as a third of the screen width, e.g. a 1920-pixel-wide screen
	 * gives dialogs 640 pixels wide.
	 */
	private static final int s_dialogWidth = Toolkit.getDefaultToolkit().getScreenSize().width / 3;

	public static AttachmentData showAttachmentDialog(Window m_frame, TagDataStore store, MessageFieldNode node) {
		AttachmentPanel panel = new AttachmentPanel(store, node);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

		CompletenessDialog dialog = new CompletenessDialog(m_frame, GHMessages.AttachmentUtils_addAttach);
		dialog.setBannerBuilder(AttachmentPanel.BANNER_BUILDER);
		// Completion is gated by the panel's text contribution, so OK stays blocked until the path
		// text passes AttachmentPanel's checks.
		dialog.registerCompleteableComponent(panel.getCompletenessContribution(), true);
		dialog.setWidth(s_dialogWidth);
		dialog.setContentComponent(panel);

		dialog.setVisible(true);

		if (!dialog.wasCancelled()) {
			// Preferences are saved before the data is read, so the chosen options persist even if
			// reading the file fails below.
			panel.savePreferences();
			try {
				return panel.getAttachmentData();
			} catch (GHException e1) {
				// After the error is shown, control falls through to return null, which the caller
				// cannot tell apart from a cancel.
				GeneralGUIUtils.showError(GHMessages.AttachmentUtils_errorWhileAddAttach + e1.toString(), m_frame);
			}
		}

		return null;
	}
	public static String showConversionDialog(Window m_frame, MessageFieldNode conversionNode, MessageTypeModel messageTypeModel) {
		ConversionPanel panel = new ConversionPanel(conversionNode,messageTypeModel);
		panel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		
		CompletenessDialog dialog = new CompletenessDialog(m_frame, GHMessages.AttachmentUtils_convertFormat);
		dialog.setBannerBuilder(ConversionPanel.BANNER_BUILDER);
		// A default contribution is registered here, so this dialog's completion does not depend
		// on any input from the panel.
		dialog.registerCompleteableComponent(new DefaultCompletenessContribution(), true);
		dialog.setWidth(s_dialogWidth);
		dialog.setContentComponent(panel);
		
		dialog.setVisible(true);
		
		if (!dialog.wasCancelled()) {
			// This can still be null when the panel offered no processors to select.
			return panel.getProcessorID();
		}
		return null;
	}

}
