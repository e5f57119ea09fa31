/*
 * Registers two extensions with the plugin framework, each pairing an extension point ID with an
 * implementation ID. getInstance then serves instances for those IDs on request.
 */
package com.talnoro.fieldactions.store;

import com.talnoro.a3.plugins.A3Extension;
import com.talnoro.a3.plugins.A3Plugin;
import com.talnoro.fieldactions.store.copy.CopyStoreAction;

import java.util.Arrays;

public class StoreActionPlugin extends A3Plugin {
	
	private final String PROVIDER = "Example Provider Ltd.";
	private final String VERSION = "1.0.0";
	private final A3Extension[] m_extensions = new A3Extension[] {
			new A3Extension("com.talnoro.ghTester.FieldActions.FieldAction", "com.talnoro.ghTester.FieldActions.storeAction.StoreAction"),
			new A3Extension("com.talnoro.a3.FieldActions.FieldActionComponent", "com.talnoro.a3.FieldActions.storeAction.StoreActionComponent"),
	};
	
	public String getProvider() {
		return PROVIDER;
	}

	public String getDescription() {
		// No description is supplied, so callers get null.
		return null;
	}

	public String getVersion() {
		return VERSION;
	}

	public String getUniqueIdentifier() {
		// The runtime class name serves as the identifier, so each subclass reports its own name.
		return getClass().getName();
	}

	public Iterable<A3Extension> getExtensions() {
		return Arrays.asList(m_extensions);
	}
	
	public Object getInstance(String extensionID) {
		if (extensionID.equals("com.talnoro.ghTester.FieldActions.storeAction.StoreAction")) {
			// StoreAction is abstract: the default store action, as the field action factory makes.
			return new CopyStoreAction();
		}
		// Any other ID yields null, including the component ID listed in m_extensions.
		return null;
	}

}
