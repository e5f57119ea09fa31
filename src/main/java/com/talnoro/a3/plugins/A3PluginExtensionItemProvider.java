package com.talnoro.a3.plugins;

import java.util.Collection;

/**
 * Used to provide support for Eclipse 
 *
 */
public interface A3PluginExtensionItemProvider {
    Collection<A3PluginExtensionItem> get();
}
