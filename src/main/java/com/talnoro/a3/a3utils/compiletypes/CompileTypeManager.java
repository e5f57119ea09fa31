/*
 * An eagerly created singleton that maps compile-type IDs to ICompileType instances, and integer
 * primitive type IDs to compile-type IDs. The constructor registers four built-in types with fixed
 * primitive IDs, then every CompileTypePlugin extension, so an extension can replace a built-in
 * entry. getCompileTypeMapping resolves a primitive ID in two steps, through both maps in turn.
 */
package com.talnoro.a3.a3utils.compiletypes;

import com.talnoro.a3.a3core.A3Core;
import com.talnoro.a3.plugins.A3Extension;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CompileTypeManager {

	private final static CompileTypeManager INSTANCE = new CompileTypeManager();

	public static CompileTypeManager getInstance() {
		return INSTANCE;
	}

	private final Map<String, ICompileType> m_compileTypes;
	private final Map<Integer, String> m_typeMappings;

	private CompileTypeManager() {
		m_compileTypes = new HashMap<String, ICompileType>();
		m_typeMappings = new HashMap<Integer, String>();

		// Register local plugins, keyed by primitive type id
		registerCompileTypePlugin(new CompileTypePlugin(new TextCompileType(), 7));
		registerCompileTypePlugin(new CompileTypePlugin(new ByteArrayCompileType(), 14));
		registerCompileTypePlugin(new CompileTypePlugin(new ObjectCompileType(), 16));
		registerCompileTypePlugin(new CompileTypePlugin(new XMLCompileType(), 15));

		// Register extensions or plugins
		for (final Iterator<A3Extension> i = A3Core.getExtensions(CompileTypePlugin.EXTENSION_POINT_ID).iterator(); i.hasNext();) {

			final A3Extension extension = i.next();

			// A null instance makes registerCompileTypePlugin throw, and the Exception handler
			// logs it. Failed extensions are skipped without stopping construction.
			try {
				final CompileTypePlugin plugin = (CompileTypePlugin) A3Core.getInstance(extension.getUniqueIdentifier());
				registerCompileTypePlugin(plugin);
			} catch (final NoClassDefFoundError ncde) {
				Logger.getLogger(CompileTypeManager.class.getName()).log(Level.INFO, "Plugin unable to load Compile Type object for " + extension.getUniqueIdentifier() + " as missing JARs");

			} catch (final Exception ex) {
				Logger.getLogger(CompileTypeManager.class.getName()).log(Level.INFO, "Unable to load the " + extension.getUniqueIdentifier() + " plugin: " + ex.getMessage());

			}

		}

	}

	private void registerCompileTypePlugin(final CompileTypePlugin compileTypePlugin) {
		m_compileTypes.put(compileTypePlugin.getCompileType().getID(), compileTypePlugin.getCompileType());
		m_typeMappings.put(compileTypePlugin.getPrimitiveTypeID(), compileTypePlugin.getCompileType().getID());
	}

	public ICompileType getCompileTypeMapping(final int primitiveTypeID) {
		// For example, 14 maps to "byte[]", which resolves to the ByteArrayCompileType. An
		// unmapped ID, such as the -1 that CompileTypeUtils returns for an untyped node, yields
		// null.
		final String compileTypeID = m_typeMappings.get(primitiveTypeID);
		if (compileTypeID != null) {
			return getCompileType(compileTypeID);
		}

		return null;
	}

	public ICompileType getCompileType(final String compileTypeID) {
		return m_compileTypes.get(compileTypeID);
	}
}
