/*
 * A scrolling tag-aware field whose inner pane is a PasswordTagAwareTextPane, so its right-click
 * tag menu can switch the given panel's password field off and on.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel;

public class PasswordTagAwareTextField extends ScrollingTagAwareTextField {

	public PasswordTagAwareTextField(TagDataStore tds, PasswordWithTagAwarePanel passwordPanel) {
		super(new PasswordTagAwareTextPane(tds, passwordPanel));
	}

}
