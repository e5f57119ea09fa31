/*
 * Builds a provider that keeps at most one tag display frame per provider. The frame is created
 * when first needed, brought to the front while it stays open, and forgotten when the window
 * closes. A frame is shown only when the caller forces it or the workspace preference is the
 * string "true".
 */
package com.talnoro.tags;

import com.talnoro.preferences.WorkspacePreferences;
import com.talnoro.tags.gui.TagDataStoreFrame;
import com.talnoro.user.ConfigurationStore;

import java.awt.Component;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class TagFrameProviders {
	public static TagFrameProvider create(final Component parent, final TagDataStore store, final ConfigurationStore userConfiguration) {
		return new TagFrameProvider() {
			TagDataStoreFrame m_tagDataStoreDialog = null;
			
			@Override
			public void showFrame(boolean alwaysShow) {
				// Any preference value other than exactly "true", including an unset one,
				// suppresses the frame unless alwaysShow is set.
				if (alwaysShow || "true".equals(WorkspacePreferences.getInstance().getPreference("Workspace.showTagDataWithEditor"))) {
		            if (m_tagDataStoreDialog == null) {
		            	m_tagDataStoreDialog = new TagDataStoreFrame(store, userConfiguration, parent);
		            	// Clearing the field when the window closes lets the next showFrame build
		            	// a new frame instead of reusing a disposed one.
		            	m_tagDataStoreDialog.addWindowListener(new WindowAdapter() {
		            		@Override
		            		public void windowClosed(WindowEvent e) {
		            			m_tagDataStoreDialog = null;
		            		}
		            	});
		            	m_tagDataStoreDialog.setVisible(true);
		            } else {
		            	m_tagDataStoreDialog.toFront();
		            }
		            // Focus goes to the tag table on both paths, whether the frame is new or
		            // already open.
		            m_tagDataStoreDialog.setTagTableFocus();
				}
			}
			
			@Override
			public void dispose() {
				// The field is cleared before dispose runs, so the close handler's own clearing
				// does no harm and a second call does nothing.
				TagDataStoreFrame dialog = m_tagDataStoreDialog;
				if (dialog != null) {
					m_tagDataStoreDialog = null;
					dialog.dispose();
				}
			}
		};
	}

}
