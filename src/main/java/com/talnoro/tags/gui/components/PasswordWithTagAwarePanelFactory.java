/*
 * Creates a PasswordWithTagAwarePanel wired to one TagDataStore. The panel gets a provider that
 * builds its text components and a validator that checks tag names against the same store.
 */
package com.talnoro.tags.gui.components;

import com.talnoro.lang.ProviderWithParam;
import com.talnoro.tags.TagDataStore;
import com.talnoro.utils.genericGUI.GHTextComponent;
import com.talnoro.utils.genericGUI.PasswordWithTagAwarePanel;

public class PasswordWithTagAwarePanelFactory {

	public static  PasswordWithTagAwarePanel create(final TagDataStore tds) {

		return new PasswordWithTagAwarePanel(new ProviderWithParam<GHTextComponent>() {

			@Override
			public GHTextComponent get(boolean isPassword, Object param) {
				// For a password component, param is cast to the panel, so the panel must pass
				// itself; any other object causes a ClassCastException. Non-password requests
				// ignore param.
				if (isPassword) {
					return new PasswordTagAwareTextField(tds, (PasswordWithTagAwarePanel) param);
				} else {
					return new ScrollingTagAwareTextField(tds);
				}
			}

			@Override
			public GHTextComponent get() {
				return new ScrollingTagAwareTextField(tds);
			}

		}, new PasswordWithTagAwarePanel.TagNameValidator() {

			@Override
			public boolean tagExists(String tagName) {
				return tds.contains(tagName);
			}
		});
	}

}
