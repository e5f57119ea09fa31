/*
 * Source of one A3Plugin: a name and a way to instantiate it.
 */
package com.talnoro.a3.plugins;

import org.eclipse.core.runtime.CoreException;

public interface A3PluginExtensionItem {
	A3Plugin getPluginInstance() throws CoreException;
	String getName();
}
